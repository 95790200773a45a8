// Stand-in for the Google Analytics v2 Tracker: a small plain replacement, not the original.
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Writes each screen view to the log instead of sending it.
 */
public class Tracker {

	Tracker() {
	}

	public void trackView(String screenName) {
		Log.i("Tracker", "View: " + screenName);
	}
}
