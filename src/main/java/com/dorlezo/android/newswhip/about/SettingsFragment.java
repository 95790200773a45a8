/*
 * Builds the settings screen and fills it from the network. onCreateView inflates the layout, sets
 * the rounded typeface on the header, subheader, content and empty-text views, and updates the
 * menu rows. It then starts LoadSettingsTask, or shows the no-connection text when offline. The
 * task fetches the JSON at url and parses it with Gson off the main thread. onPostExecute then
 * puts the HTML content into settingsContent, or shows NO_SETTINGS. onDestroyView clears
 * settingsContent, and the task checks for that before touching any view.
 */
package com.dorlezo.android.newswhip.about;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorlezo.android.newswhip.AppStatus;
import com.dorlezo.android.newswhip.BaseSubFragment;
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.Utils;
import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.model.SettingsResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the settings page, an HTML string loaded from R.string.settings_url.
 */
public class SettingsFragment extends BaseSubFragment {

	/**
	 * Shown in the empty-text view when the download fails, the body cannot be parsed, or the
	 * parsed content is null; tests compare against it, so it is public.
	 */
	public static final String NO_SETTINGS = "Settings could not be loaded. Please check you have an active connection and try again.";

	private View settingsFragmentView;
	private TextView settingsContent;
	/**
	 * One view carries both failure messages, the no-connection text and NO_SETTINGS.
	 */
	TextView empty_text;
	private Activity mActivity;
	/**
	 * Read by doInBackground on the worker thread, so it must be set before execute is called.
	 */
	private String url;
	Tracker myTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		settingsFragmentView = inflater.inflate(R.layout.fragment_settings, null);
		mActivity = getActivity();
		Typeface ej_rounded_book = Typeface.createFromAsset(
				mActivity.getAssets(), "ej_rounded_book-webfont.ttf");
		// This assignment has to come before the execute call below, or the task would fetch a
		// null url.
		url = getString(R.string.settings_url);
		TextView section_header_text = (TextView) settingsFragmentView
				.findViewById(R.id.section_header_text);
		section_header_text.setTypeface(ej_rounded_book);
		TextView section_subheader_text = (TextView) settingsFragmentView
				.findViewById(R.id.section_subheader_text);
		section_subheader_text.setTypeface(ej_rounded_book);
		settingsContent = (TextView) settingsFragmentView
				.findViewById(R.id.settings_content);
		settingsContent.setTypeface(ej_rounded_book);
		empty_text = (TextView) settingsFragmentView
				.findViewById(R.id.list_empty_item);
		empty_text.setTypeface(ej_rounded_book);
		// setRightTabs casts the activity to HomeActivity, so this fragment only works inside that
		// activity.
		Utils.setRightTabs(mActivity);
		// Without a connection the download is skipped and the empty text explains why.
		if (networkStatus()) {
			// No parameters are passed; doInBackground ignores params and reads the url field
			// instead.
			new LoadSettingsTask().execute();
		} else {
			setEmptyText(HomeActivity.NO_CONNECTION);
		}
		myTracker = EasyTracker.getTracker();
		myTracker.trackView("Settings Section");
		return settingsFragmentView;
	}

	private void setEmptyText(String text) {
		empty_text.setText(text);
		empty_text.setVisibility(View.VISIBLE);
	}

	public boolean networkStatus() {
		// False when getActiveNetworkInfo returns null, as when tests clear the active network.
		return AppStatus.getInstance(getActivity()).isOnline(getActivity());
	}

	class LoadSettingsTask extends AsyncTask<String, Void, SettingsResponse> {

		/**
		 * Returns null when the stream is missing or cannot be read as a SettingsResponse.
		 */
		@Override
		protected SettingsResponse doInBackground(String... params) {
			// Null here covers both a status other than 200 and an IOException, and both end as
			// NO_SETTINGS.
			InputStream source = Utils.retrieveStream(url);
			if (source == null) {
				return null;
			}
			try {
				// A read failure inside Gson arrives as JsonIOException, a subclass of
				// JsonParseException. A truncated body also fails to parse. Both are caught below.
				return new Gson().fromJson(new InputStreamReader(source),
						SettingsResponse.class);
			} catch (JsonParseException e) {
				return null;
			} finally {
				// The stream is closed whether parsing returned or threw; a failure to close is
				// ignored.
				try {
					source.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected void onPostExecute(SettingsResponse settings) {
			// settingsContent is cleared in onDestroyView, so a task that finishes after the view
			// is gone changes nothing.
			if (settingsContent == null) {
				return;
			}
			// A body that parses but has no content field gives a null content, which counts as a
			// failed load.
			if (settings == null || settings.content == null) {
				setEmptyText(NO_SETTINGS);
			} else {
				// Html.fromHtml turns the served HTML into styled text, so the tags become spans
				// rather than showing literally.
				settingsContent.setText(Html.fromHtml(settings.content));
			}
		}
	}

	@Override
	public void onDestroyView() {
		settingsContent = null;
		super.onDestroyView();
	}
}
