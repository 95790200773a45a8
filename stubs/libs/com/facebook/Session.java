// Stand-in for the Facebook SDK 3 Session: a small plain replacement, not the original.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A local sign-in with no network: opening succeeds at once. Every state change is told to the
 * callback given when the session was opened and to the callbacks of live UiLifecycleHelpers.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	// Callbacks of live UiLifecycleHelpers, added in their onCreate and removed in onDestroy.
	static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

	private static Session activeSession;

	private final StatusCallback callback;
	private SessionState state;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Makes a new open session the active one; allowLoginUI makes no difference here. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		activeSession = new Session(callback);
		activeSession.setState(SessionState.OPENED);
		return activeSession;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/** Closes the session; it stays the active session until another one is opened. */
	public void closeAndClearTokenInformation() {
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		// A copy, so a callback may add or remove helper callbacks while being told.
		List<StatusCallback> targets = new ArrayList<StatusCallback>(helperCallbacks);
		if (callback != null) {
			targets.add(callback);
		}
		for (StatusCallback target : targets) {
			target.call(this, newState, null);
		}
	}
}
