package com.dorlezo.android.newswhip;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorlezo.android.newswhip.home.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * Makes an HTTP GET to url and returns the body stream. Any status other than 200, and any
	 * IOException, gives null, which the callers treat as a failed load.
	 */
	public static InputStream retrieveStream(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
			connection.disconnect();
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Writes the stored place and topic into the menu rows. Empty values show as "WorldWide" and
	 * "All Topics". The activity must be a HomeActivity.
	 */
	public static void setRightTabs(Activity activity) {
		SharedPreferences p = activity.getSharedPreferences(
				HomeActivity.PREFERENCES_FILE, Context.MODE_PRIVATE);
		String place = p.getString(HomeActivity.SELECTION_PLACE_KEY, "");
		String topic = p.getString(HomeActivity.SELECTION_TOPIC_KEY, "");
		if (place.length() == 0) {
			place = HomeActivity.DEFAULT_PLACE;
		}
		if (topic.length() == 0) {
			topic = HomeActivity.DEFAULT_TOPIC;
		}
		((HomeActivity) activity).setPlaceTabText(place);
		((HomeActivity) activity).setTopicTabText(topic);
	}
}
