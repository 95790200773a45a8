package com.dorlezo.android.newswhip.story;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.dorlezo.android.newswhip.R;

/**
 * The share overlay of StoryActivity. It holds the Facebook sign-in button and a share button
 * that is shown only while the Facebook session is open. The story comes in the arguments
 * "url", "title" and "desc".
 */
public class ShareFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View shareView = inflater.inflate(R.layout.fragment_share, container, false);
		final Bundle args = getArguments();

		// Signs in, or signs out when already signed in. StoryActivity hears the change through
		// its lifecycle helper and shows or hides the share button.
		Button btnLoginFacebook = (Button) shareView.findViewById(R.id.btnLoginFacebook);
		btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
				} else {
					Session.openActiveSession(getActivity(), true, null);
				}
			}
		});

		Button btnShareFacebook = (Button) shareView.findViewById(R.id.btnShareFacebook);
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			btnShareFacebook.setVisibility(View.VISIBLE);
		} else {
			btnShareFacebook.setVisibility(View.GONE);
		}

		// The pending call is tracked by StoryActivity's helper, so the result comes back through
		// StoryActivity.onActivityResult.
		btnShareFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoryActivity activity = (StoryActivity) getActivity();
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
						.setLink(args.getString("url"))
						.setName(args.getString("title"))
						.setDescription(args.getString("desc"))
						.build();
				activity.uiHelper.trackPendingDialogCall(shareDialog.present());
			}
		});

		return shareView;
	}
}
