package com.dorlezo.android.newswhip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network. One shared instance serves every screen.
 */
public class AppStatus {

	private static final AppStatus instance = new AppStatus();

	/**
	 * The context is not kept; each isOnline call takes its own.
	 */
	public static AppStatus getInstance(Context context) {
		return instance;
	}

	/**
	 * True only when there is an active network and it is connected.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
