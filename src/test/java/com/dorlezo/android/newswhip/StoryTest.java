/*
 * Tests StoryActivity through Robolectric, each opening the top story of the home feed with
 * openTopStory and then driving the activity directly. The web view's client and chrome client
 * callbacks are called by hand through ShadowWebView, and the tests check loaded URLs, view
 * visibility, started intents and the fragment back stack. Everything depends on AppTest having
 * started the news server on port 8765 and on launch waiting for the first feed.
 */
package com.dorlezo.android.newswhip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorlezo.android.newswhip.model.Story;
import com.dorlezo.android.newswhip.story.StoryActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class StoryTest extends AppTest {

	/**
	 * The link every test expects the top story to load, as the assertions check it.
	 */
	static final String LINK = "http://localhost:8765/story/3";

	/** Taps the top story of the home feed and opens the activity that the tap starts. */
	static StoryActivity openTopStory() throws Exception {
		Activity home = launch();
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Rows before the first story may be non-Story items, so the index walks forward to the
		// first Story; the loop has no bound, so the feed must hold at least one story.
		int i = 0;
		while (!(list.getAdapter().getItem(i) instanceof Story)) {
			i++;
		}
		// The click goes to a freshly built row view, not one on screen; Robolectric records the
		// StoryActivity start instead of launching it.
		list.getAdapter().getView(i, null, list).findViewById(R.id.story_main_parent).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent hands StoryActivity whatever extras the home screen
		// put in.
		return Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
	}

	static ShadowWebView web(Activity story) {
		return shadowOf((WebView) story.findViewById(R.id.story_webview));
	}

	@Test
	public void storyOpensItsLinkAndReloads() throws Exception {
		StoryActivity story = openTopStory();
		assertEquals(LINK, web(story).getLastLoadedUrl());
		WebChromeClient chrome = web(story).getWebChromeClient();
		// At progress 90 the cover must already be gone; the status view is checked only after
		// 100.
		chrome.onProgressChanged(null, 90);
		assertEquals(View.GONE, story.findViewById(R.id.layout_image_cover).getVisibility());
		chrome.onProgressChanged(null, 100);
		assertEquals(View.GONE, story.findViewById(R.id.status).getVisibility());
		((WebView) story.findViewById(R.id.story_webview)).loadUrl("about:blank");
		click(story, R.id.story_refresh_button);
		assertEquals(LINK, web(story).getLastLoadedUrl());
	}

	@Test
	public void loadErrorRetriesOnceThenOffersReload() throws Exception {
		StoryActivity story = openTopStory();
		WebView view = (WebView) story.findViewById(R.id.story_webview);
		// The first error silently reloads LINK with pageStatus still hidden; only the second
		// error shows the message and the reload button.
		web(story).getWebViewClient().onReceivedError(view, -2, "down", LINK);
		assertEquals(LINK, web(story).getLastLoadedUrl());
		assertEquals(View.GONE, story.findViewById(R.id.pageStatus).getVisibility());
		web(story).getWebViewClient().onReceivedError(view, -2, "down", LINK);
		assertEquals(View.VISIBLE, story.findViewById(R.id.pageStatus).getVisibility());
		assertEquals(story.getString(R.string.error_webview_text), text(story, R.id.progressMessage));
		click(story, R.id.progressReload);
		assertEquals(View.GONE, story.findViewById(R.id.pageStatus).getVisibility());
		assertEquals(LINK, web(story).getLastLoadedUrl());
	}

	@Test
	public void backLeavesVideoThenHistoryThenStory() throws Exception {
		StoryActivity story = openTopStory();
		// A do-nothing callback, since only the view swap is checked.
		WebChromeClient.CustomViewCallback hidden = () -> { };
		web(story).getWebChromeClient().onShowCustomView(new View(story), hidden);
		assertEquals(View.VISIBLE, story.findViewById(R.id.webViewPlaceholder).getVisibility());
		assertEquals(View.INVISIBLE, story.findViewById(R.id.activity_story_view).getVisibility());
		story.onBackPressed();
		assertEquals(View.VISIBLE, story.findViewById(R.id.activity_story_view).getVisibility());
		web(story).setCanGoBack(true);
		// With the share overlay open, back pops its entry and leaves page history alone, even
		// though the web view can go back.
		click(story, R.id.shareButton);
		story.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, story.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(0, web(story).getGoBackInvocations());
		click(story, R.id.shareButton);
		assertEquals(1, story.getSupportFragmentManager().getBackStackEntryCount());
		// One back closes the overlay, the next goes back in page history exactly once.
		story.onBackPressed();
		story.onBackPressed();
		assertEquals(1, web(story).getGoBackInvocations());
		assertFalse(story.isFinishing());
		web(story).setCanGoBack(false);
		// With no history left, back finishes the activity.
		story.onBackPressed();
		assertTrue(story.isFinishing());
	}

	@Test
	public void videoLinksOpenOutsideTheApp() throws Exception {
		StoryActivity story = openTopStory();
		WebView view = (WebView) story.findViewById(R.id.story_webview);
		// True means the web view does not load the video; it leaves as an ACTION_VIEW intent and
		// LINK stays the last loaded URL.
		assertTrue(web(story).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8765/clip.mp4"));
		Intent video = shadowOf(story).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://localhost:8765/clip.mp4", video.getDataString());
		assertEquals(LINK, web(story).getLastLoadedUrl());
		// Other links load inside the web view and start no activity.
		web(story).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8765/story/1");
		assertEquals("http://localhost:8765/story/1", web(story).getLastLoadedUrl());
		assertEquals(null, shadowOf(story).getNextStartedActivity());
	}

	@Test
	public void twitterButtonOffersTheTweet() throws Exception {
		StoryActivity story = openTopStory();
		click(story, R.id.authButtonTwitter);
		Intent chooser = shadowOf(story).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The link is URL-encoded, while the trailing " @NewsWhip" is appended as is.
		assertEquals("https://twitter.com/intent/tweet?source=webclient&text=" + URLEncoder.encode(LINK, "UTF-8")
				+ " @NewsWhip", tweet.getDataString());
	}

	@Test
	public void facebookShareClosesTheOverlayWhenDone() throws Exception {
		StoryActivity story = openTopStory();
		click(story, R.id.shareButton);
		assertEquals(1, story.getSupportFragmentManager().getBackStackEntryCount());
		View share = story.findViewById(R.id.btnShareFacebook);
		// The active session is static in Session, so one opened by an earlier test in the same
		// process can still be open here.
		if (share.getVisibility() == View.VISIBLE) {
			click(story, R.id.btnLoginFacebook); // signs out a session left open
		}
		assertEquals(View.GONE, share.getVisibility());
		click(story, R.id.btnLoginFacebook);
		assertEquals(View.VISIBLE, share.getVisibility());
		click(story, R.id.btnShareFacebook);
		// The share leaves as an intent for result; feeding back RESULT_OK reaches
		// StoryActivity.onActivityResult, which should close the overlay and show the toast.
		ShadowActivity.IntentForResult sent = shadowOf(story).getNextStartedActivityForResult();
		assertEquals(LINK, sent.intent.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(story).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, story.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("Story successfully shared.", ShadowToast.getTextOfLatestToast());

		// A second tap on the share button while the overlay is open closes it again.
		click(story, R.id.shareButton);
		click(story, R.id.shareButton);
		assertEquals(0, story.getSupportFragmentManager().getBackStackEntryCount());
	}
}
