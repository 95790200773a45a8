package com.dorlezo.android.newswhip;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String PREFERENCES_FILE = "apprater";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
	private static final String KEY_DONT_SHOW = "dontshowagain";

	/**
	 * Called on every launch. Counts the launch, keeps the first launch time, and shows the dialog
	 * when both thresholds are reached, unless the user has rated or declined.
	 */
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, launchCount);

		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch
						+ DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			showRateDialog(context, editor);
		}
	}

	private static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(context)
				.setTitle("Rate NewsWhip")
				.setMessage("If you enjoy using NewsWhip, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rating ends the prompts even if no store app can open the page.
						editor.putBoolean(KEY_DONT_SHOW, true).commit();
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + context.getPackageName())));
						} catch (ActivityNotFoundException e) {
						}
					}
				})
				// With no listener, "Remind me later" only dismisses, so the dialog comes back on
				// the next launch.
				.setNeutralButton("Remind me later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean(KEY_DONT_SHOW, true).commit();
					}
				})
				.show();
	}
}
