// Stand-in for the Facebook SDK 3 UiLifecycleHelper: a small plain replacement, not the original.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Passes session state changes to the activity's callback between onCreate and onDestroy, and
 * hands the result of a tracked share dialog to a FacebookDialog.Callback.
 */
public class UiLifecycleHelper {

	private static final String PENDING_CALL_KEY = "com.facebook.UiLifecycleHelper.pendingCall";

	private final Session.StatusCallback callback;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (callback != null) {
			Session.helperCallbacks.add(callback);
		}
		if (savedInstanceState != null) {
			pendingCall = (FacebookDialog.PendingCall) savedInstanceState
					.getSerializable(PENDING_CALL_KEY);
		}
	}

	/** Nothing to refresh: the session lives in memory only. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(PENDING_CALL_KEY, pendingCall);
	}

	public void onDestroy() {
		Session.helperCallbacks.remove(callback);
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/**
	 * Results for any request code other than the tracked call's are ignored. RESULT_OK
	 * completes the call; any other result is reported as an error.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback facebookDialogCallback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || call.getRequestCode() != requestCode) {
			return;
		}
		pendingCall = null;
		if (facebookDialogCallback == null) {
			return;
		}
		Bundle extras = data != null ? data.getExtras() : null;
		if (resultCode == Activity.RESULT_OK) {
			facebookDialogCallback.onComplete(call, extras);
		} else {
			facebookDialogCallback.onError(call, new Exception("Share dialog ended with result "
					+ resultCode), extras);
		}
	}
}
