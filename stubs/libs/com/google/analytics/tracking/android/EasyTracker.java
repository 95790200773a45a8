// Stand-in for Google Analytics v2 EasyTracker: a small plain replacement, not the original.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Hands out one shared Tracker. Nothing is sent anywhere.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/** The tracker needs no context, so this is accepted and ignored. */
	public void setContext(Context context) {
	}

	public static Tracker getTracker() {
		return TRACKER;
	}
}
