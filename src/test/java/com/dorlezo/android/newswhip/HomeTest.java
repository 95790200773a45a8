/*
 * Robolectric checks of the home screen, driven through AppTest's launch, wait, click and row
 * helpers against the shared news server. They cover the feed rows under the menu, the empty texts
 * with no network and with the server stopped, pull-to-refresh, the Home row reset, back
 * navigation, recreation, the tutorial, the menu toggle and the rating prompt's thresholds. Tests
 * that stop the static server set it to null and restart it in finally, so later tests still get
 * one.
 */
package com.dorlezo.android.newswhip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.home.HomeFragment;
import com.dorlezo.android.newswhip.places.PlacesFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

	/**
	 * Mode 0 is MODE_PRIVATE; these are the preferences whose Selection_Place, Selection_Topic and
	 * firstRun keys the tests check.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("NewsWhipPrefs", 0);
	}

	@Test
	public void homeFeedListsTheStoriesUnderTheMenu() throws Exception {
		HomeActivity home = launch();
		// The four menu row labels joined by spaces, so both their texts and their order are
		// checked.
		assertEquals("Places Topics MyWhips Settings", home.placesText.getText() + " " + home.topicsText.getText()
				+ " " + home.mywhipsText.getText() + " " + home.settingsText.getText());
		assertEquals("WORLDWIDE", text(home, R.id.section_header_text));
		assertTrue(text(home, R.id.pull_to_refresh_sub_text).startsWith("Last Updated:"));
		List<String> rows = rows(home, android.R.id.list);
		// rows is one flat list of every TextView in every row, so a story's fields follow its
		// title. subList(top + 1, top + 8) takes the seven texts after the title: summary, age,
		// site, score, window label and two counts.
		int top = rows.indexOf("Senate passes budget bill after long night");
		assertEquals(List.of("The vote came shortly before dawn after hours of debate.", "1h ago", "capitol.example",
				"96", "last 1 hr:", "9100", "6400"), rows.subList(top + 1, top + 8));
		// The derby story's title comes later in the list, so the feed keeps the served order.
		assertTrue(rows.indexOf("Late winner settles the derby") > top);
		// The window label changes with each story, for example "last 2 hrs:" or "last 45 min:".
		assertTrue(rows.contains("last 2 hrs:"));
		assertTrue(rows.contains("last 45 min:"));
	}

	@Test
	public void withoutNetworkTheConnectionTextShows() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomeActivity home = launch();
		assertEquals(HomeActivity.NO_CONNECTION, text(home, R.id.list_empty_item));
	}

	@Test
	public void whenTheServerIsDownNoStoriesShow() throws Exception {
		// stop(0) closes at once. Setting server to null matters because startServer only builds a
		// new server when the field is null.
		server.stop(0);
		server = null;
		try {
			HomeActivity home = launch();
			assertEquals(HomeActivity.NO_STORIES, text(home, R.id.list_empty_item));
		} finally {
			// Restarted in finally so later tests, which share the static server, can still load
			// feeds.
			startServer();
		}
	}

	@Test
	public void pullingTheListLoadsTheFeedAgain() throws Exception {
		HomeActivity home = launch();
		final ListView list = (ListView) home.findViewById(android.R.id.list);
		// Kept so a reload can be detected: the test passes only when the list gets a different
		// adapter object.
		final Object before = list.getAdapter();
		View pull = home.findViewById(R.id.storylist);
		// A finger drags the list down from its top and lets go.
		for (int y = 0; y <= 400; y += 20) {
			int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
		}
		waitFor(() -> list.getAdapter() != before);
		assertNotSame(before, list.getAdapter());
	}

	@Test
	public void homeRowResetsTheSelection() throws Exception {
		HomeActivity home = launch();
		click(home, R.id.menu_places);
		// After choosing U.K. the budget story is gone, so the Home row must be what brings it
		// back.
		tap(home, R.id.placeslist, "U.K.");
		assertFalse(rows(home, android.R.id.list).contains("Senate passes budget bill after long night"));
		click(home, R.id.menu_newswhip);
		// The reset writes the default names themselves instead of removing the keys.
		assertEquals("WorldWide", prefs().getString("Selection_Place", null));
		assertEquals("All Topics", prefs().getString("Selection_Topic", null));
		assertTrue(rows(home, android.R.id.list).contains("Senate passes budget bill after long night"));
		// The header shows the place in upper case.
		assertEquals("WORLDWIDE", text(home, R.id.section_header_text));
	}

	@Test
	public void backReturnsHomeThenCloses() throws Exception {
		HomeActivity home = launch();
		click(home, R.id.menu_places);
		assertTrue(home.mContent instanceof PlacesFragment);
		// The first back press from a menu screen swaps HomeFragment back in without finishing;
		// only the second one finishes.
		home.onBackPressed();
		assertTrue(home.mContent instanceof HomeFragment);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuRowsStillWorkAfterTheScreenIsRecreated() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		waitForFeed(controller.get());
		click(controller.get(), R.id.menu_places);
		// recreate destroys and rebuilds the activity. Places must survive as mContent, and the
		// new instance's rows must still swap fragments when clicked.
		HomeActivity home = controller.recreate().get();
		assertTrue(home.mContent instanceof PlacesFragment);
		click(home, R.id.menu_newswhip);
		click(home, R.id.menu_places);
		assertTrue(home.mContent instanceof PlacesFragment);
	}

	@Test
	public void tutorialShowsOnceUntilClosed() throws Exception {
		HomeActivity home = launch();
		// Shown on the first launch because firstRun has not yet been stored as false.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tutorial_layout).getVisibility());
		click(home, R.id.close_help_img);
		assertEquals(View.GONE, home.findViewById(R.id.tutorial_layout).getVisibility());
		assertFalse(prefs().getBoolean("firstRun", true));
		// A new launch reads firstRun as false and keeps the tutorial hidden.
		assertEquals(View.GONE, launch().findViewById(R.id.tutorial_layout).getVisibility());
	}

	@Test
	public void menuToggleOpensAndClosesTheMenu() throws Exception {
		HomeActivity home = launch();
		View places = home.findViewById(R.id.menu_places);
		// isShown is false while the menu is closed, because the row or one of its ancestors is
		// not visible.
		assertFalse(places.isShown());
		click(home, R.id.rel_menu_toggle);
		assertTrue(places.isShown());
		click(home, R.id.rel_menu_toggle);
		assertFalse(places.isShown());
		// Opening the menu and then choosing a row must close it again.
		click(home, R.id.rel_menu_toggle);
		click(home, R.id.menu_topics);
		assertFalse(places.isShown());
	}

	@Test
	public void ratingPromptComesAfterEnoughLaunchesAndDays() throws Exception {
		// The same file and keys AppRater uses; writing them directly sets the counters without
		// real launches or waiting days.
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		long now = System.currentTimeMillis(), day = 24 * 60 * 60 * 1000L;
		// 10 launches but only 2 days: the launch raises the count to 11, yet 2 days is under the
		// 3-day threshold, so no dialog.
		rater.edit().putLong("date_firstlaunch", now - 2 * day).putLong("launch_count", 10).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 4 days but a count of 5. The first launch makes 6, still under 7. The next makes 7, and
		// then both thresholds hold.
		rater.edit().putLong("date_firstlaunch", now - 4 * day).putLong("launch_count", 5).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The neutral button has no listener, so dontshowagain stays unset; the next launch, count
		// 8, prompts again.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		HomeActivity home = launch();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Rate stores dontshowagain and opens the store page for the app's package name.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.dorlezo.android.newswhip",
				shadowOf(home).getNextStartedActivity().getDataString());
		// Clears the shadow's record of the latest dialog, so the null check below can only see a
		// dialog from the next launch.
		ShadowAlertDialog.reset();
		launch();
		// With dontshowagain set, app_launched returns before counting or prompting.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
