package com.dorlezo.android.newswhip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view StoryActivity's layout holds; full-screen video is handled by
 * VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
