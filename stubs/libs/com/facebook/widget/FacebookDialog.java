// Stand-in for the Facebook SDK 3 FacebookDialog: a small plain replacement, not the original.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Shares a link through an ACTION_SEND intent instead of the Facebook app.
 */
public class FacebookDialog {

	// Fits in the lower 16 bits, as FragmentActivity requires of request codes.
	private static final int REQUEST_CODE = 0xface;

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	/** A started dialog whose result is still to come. */
	public static class PendingCall implements Serializable {
		private static final long serialVersionUID = 1L;

		private final int requestCode;

		private PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link;
		private String name;
		private String description;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public FacebookDialog build() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, link);
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			intent.putExtra("description", description);
			return new FacebookDialog(activity, intent);
		}
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}
}
