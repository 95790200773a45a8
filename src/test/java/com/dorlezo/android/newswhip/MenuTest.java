/*
 * Robolectric checks of the Places, Topics, MyWhips and Settings menu screens against the shared
 * news server. They cover each screen's rows, the feed and header after a tap, the stored
 * selection and topics cache, and the whips that DatabaseHandler saves, including its eight-entry
 * limit. Two tests add handlers to the shared server to delay or break answers and remove them in
 * finally. One stops and restarts the server, so later tests find it as before.
 */
package com.dorlezo.android.newswhip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.dorlezo.android.newswhip.about.SettingsFragment;
import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.model.MyWhip;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {

	/**
	 * Reads through a new DatabaseHandler on the application context, the same database the app
	 * writes. Each whip becomes category:title:parent:count in id order; an empty parent gives
	 * "country:U.K.::1".
	 */
	static List<String> whips() {
		List<String> whips = new ArrayList<String>();
		for (MyWhip w : new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllMyWhips()) {
			whips.add(w.getCategory() + ":" + w.getTitle() + ":" + w.getParent() + ":" + w.getQueryCount());
		}
		return whips;
	}

	/**
	 * Waits for the cover view to go before reading rows, since the tap starts a new load.
	 */
	static List<String> feed(HomeActivity home) throws Exception {
		waitForFeed(home);
		return rows(home, android.R.id.list);
	}

	@Test
	public void placeOpensItsFeedAndIsSaved() throws Exception {
		HomeActivity home = launch();
		click(home, R.id.menu_places);
		List<String> places = rows(home, R.id.placeslist);
		// Places come in the served order.
		assertEquals(List.of("U.S.", "U.K.", "New York", "Africa"), places);
		tap(home, R.id.placeslist, "U.K.");
		List<String> feed = feed(home);
		assertTrue(feed.contains("Late winner settles the derby"));
		assertFalse(feed.contains("Senate passes budget bill after long night"));
		assertEquals("U.K.", text(home, R.id.section_header_text));
		assertEquals("U.K.", home.placesText.getText().toString());
		assertEquals("U.K.", HomeTest.prefs().getString("Selection_Place", null));
		// One tap saves one whip: category "country", no parent, count 1.
		assertEquals(List.of("country:U.K.::1"), whips());
	}

	@Test
	public void subtopicOpensItsFeedAndIsSaved() throws Exception {
		HomeActivity home = launch();
		click(home, R.id.menu_topics);
		List<String> topics = rows(home, R.id.placeslist);
		// Top topics and their subtopics share one flat list, each parent followed by its
		// children, for example Science Tech, Space, Gadgets.
		assertEquals(List.of("World", "Politics", "Business", "Science Tech", "Space", "Gadgets", "Sport", "Football",
				"Tennis"), topics);
		tap(home, R.id.placeslist, "Space");
		List<String> feed = feed(home);
		assertTrue(feed.contains("Probe sends first close images of a comet"));
		assertFalse(feed.contains("New battery charges in five minutes"));
		assertEquals("SPACE", text(home, R.id.section_header_text));
		assertEquals("Space", home.topicsText.getText().toString());
		// The subtopic is saved with its parent topic as the parent field.
		assertEquals(List.of("category:Space:Science Tech:1"), whips());
		// Opening Topics stores the downloaded list in topics_cache.
		assertTrue(HomeTest.prefs().getString("topics_cache", "").contains("Gadgets"));
	}

	@Test
	public void placeThenTopicOpensThePairAndSavesIt() throws Exception {
		HomeActivity home = launch();
		click(home, R.id.menu_places);
		tap(home, R.id.placeslist, "New York");
		feed(home);
		click(home, R.id.menu_topics);
		tap(home, R.id.placeslist, "Science Tech");
		List<String> feed = feed(home);
		assertTrue(feed.contains("City tests sensors to map street heat"));
		assertTrue(feed.contains("Folding phone goes on sale in Manhattan"));
		assertFalse(feed.contains("New battery charges in five minutes"));
		assertEquals("SCIENCE TECH", text(home, R.id.section_header_text));
		// With a place chosen, the topic is also saved as a "place/topic" pair titled "New
		// York/Science Tech" with the topic as parent. contains is used because the place was
		// saved earlier too.
		assertTrue(whips().contains("place/topic:New York/Science Tech:Science Tech:1"));
	}

	@Test
	public void topicsComeFromTheCacheForTenDays() throws Exception {
		String cached = "[{\"cat\":\"Cached\",\"cat_type\":\"category\",\"catColor\":\"#123456\"}]";
		long day = 24 * 60 * 60 * 1000L;
		// Written 9 days ago, inside the ten-day limit, so the screen shows only the cached
		// "Cached" topic.
		HomeTest.prefs().edit().putString("topics_cache", cached)
				.putLong("cache_time", System.currentTimeMillis() - 9 * day).commit();
		HomeActivity home = launch();
		click(home, R.id.menu_topics);
		assertEquals(List.of("Cached"), rows(home, R.id.placeslist));

		// At 11 days the cache is too old; leaving and reopening Topics downloads the list again,
		// starting with "World".
		HomeTest.prefs().edit().putLong("cache_time", System.currentTimeMillis() - 11 * day).commit();
		click(home, R.id.menu_places);
		click(home, R.id.menu_topics);
		assertEquals("World", rows(home, R.id.placeslist).get(0));
	}

	@Test
	public void myWhipOpensItsFeed() throws Exception {
		// As on Android 7 and later, where a world-readable preferences file throws.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		HomeActivity home = launch();
		click(home, R.id.menu_mywhips);
		// With no saved whips the screen shows the no-whips view.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_mywhips).getVisibility());

		click(home, R.id.menu_topics);
		tap(home, R.id.placeslist, "Sport");
		feed(home);
		click(home, R.id.menu_places);
		tap(home, R.id.placeslist, "U.K.");
		feed(home);
		click(home, R.id.menu_topics);
		tap(home, R.id.placeslist, "Tennis");
		feed(home);
		click(home, R.id.menu_mywhips);
		// Four saves from three taps. Sport is tapped with no place chosen, so it is saved alone.
		// Tennis is tapped after U.K., so it is saved both alone and as the pair.
		assertEquals(List.of("Sport", "U.K.", "Tennis", "U.K./Tennis"), rows(home, R.id.mywhipslist));
		tap(home, R.id.mywhipslist, "Sport");
		assertTrue(feed(home).contains("Marathon record falls in high-altitude race"));
		assertEquals("SPORT", text(home, R.id.section_header_text));

		click(home, R.id.menu_mywhips);
		tap(home, R.id.mywhipslist, "U.K.");
		List<String> feed = feed(home);
		assertTrue(feed.contains("Late winner settles the derby"));
		assertFalse(feed.contains("Marathon record falls in high-altitude race"));

		click(home, R.id.menu_mywhips);
		tap(home, R.id.mywhipslist, "U.K./Tennis");
		feed = feed(home);
		assertTrue(feed.contains("Teenager reaches first grass-court final"));
		assertFalse(feed.contains("Marathon record falls in high-altitude race"));
	}

	@Test
	public void myWhipsKeepEightReplacingTheLeastUsed() throws Exception {
		// Eight whips at count 1. Raising all but Topic 3 to 2 leaves Topic 3 as the only
		// least-used entry.
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 8; i++) {
			db.addMyWhip(new MyWhip("category", "Topic " + i, ""), true);
		}
		for (MyWhip w : db.getAllMyWhips()) {
			if (!w.getTitle().equals("Topic 3")) {
				db.updateMyWhip(w);
			}
		}
		HomeActivity home = launch();
		click(home, R.id.menu_places);
		tap(home, R.id.placeslist, "U.S.");
		feed(home);
		// A ninth whip replaces Topic 3, the one at count 1, and the new row is last, at index 7.
		assertFalse(whips().contains("category:Topic 3::1"));
		assertEquals("country:U.S.::1", whips().get(7));

		// A repeat raises its use count instead of adding it again.
		click(home, R.id.menu_places);
		tap(home, R.id.placeslist, "U.S.");
		feed(home);
		// Choosing U.S. again goes through updateMyWhip, so the same row goes from 1 to 2.
		assertEquals("country:U.S.::2", whips().get(7));

		// The topic replaces the least used (the oldest of equals), then the new place/topic pair
		// replaces the oldest entry.
		click(home, R.id.menu_topics);
		tap(home, R.id.placeslist, "Space");
		feed(home);
		// Before Space, all eight rows are at count 2, so ties break on age: Topic 1 gives way to
		// Space and Topic 2 to the U.S./Space pair.
		assertEquals(List.of("category:Topic 4::2", "category:Topic 5::2", "category:Topic 6::2",
				"category:Topic 7::2", "category:Topic 8::2", "country:U.S.::2", "category:Space:Science Tech:1",
				"place/topic:U.S./Space:Science Tech:1"), whips());
	}

	@Test
	public void screensLeftWhileLoadingDropTheirResult() throws Exception {
		// One gate holds back both delayed answers until all three screens have been opened.
		CountDownLatch gate = new CountDownLatch(1);
		// The feed answers an empty story list and the categories answer is a 500, but neither is
		// sent until the gate opens.
		server.createContext("/json", ex -> answer(ex, gate, 200, "{\"newswhip\": []}"));
		server.createContext("/categories", ex -> answer(ex, gate, 500, "down"));
		try {
			// Built directly rather than through launch, which would wait for a feed the gate is
			// holding back.
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			click(home, R.id.menu_places);
			click(home, R.id.menu_topics);
			click(home, R.id.menu_settings);
			// Opened only after Settings is showing, so the feed and the places and topics results
			// arrive for screens already gone.
			gate.countDown();
			// Passes only if the late results leave the Settings screen intact.
			waitFor(() -> text(home, R.id.settings_content).startsWith("About NewsWhip"));
		} finally {
			gate.countDown(); // a failure above must not leave the shared server waiting
			server.removeContext("/json");
			server.removeContext("/categories");
		}
	}

	/** Holds the answer back until the gate opens. */
	static void answer(HttpExchange ex, CountDownLatch gate, int status, String body) throws IOException {
		// Each handler thread blocks here; an interrupt just lets the answer go out.
		try {
			gate.await();
		} catch (InterruptedException e) {
		}
		// A length of 0 makes the server send a chunked body, so the body's size need not be known
		// first.
		ex.sendResponseHeaders(status, 0);
		ex.getResponseBody().write(body.getBytes());
		ex.close();
	}

	@Test
	public void settingsShowTheServedContent() throws Exception {
		HomeActivity home = launch();
		click(home, R.id.menu_settings);
		assertTrue(home.mContent instanceof SettingsFragment);
		waitFor(() -> text(home, R.id.settings_content).startsWith("About NewsWhip"));
	}

	@Test
	public void menuScreensShowWhyTheyAreEmpty() throws Exception {
		HomeActivity home = launch();
		// The connection drops partway through the answer.
		server.createContext("/categories", ex -> {
			// Sends a 200 and the start of a JSON array, then throws, so the client reads a
			// truncated body.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("[{\"cat\": \"U.S.\",".getBytes());
			ex.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		try {
			click(home, R.id.menu_places);
			// A broken body must end in NO_PLACES rather than a hang or crash.
			waitFor(() -> HomeActivity.NO_PLACES.equals(text(home, R.id.list_empty_item)));
			click(home, R.id.menu_topics);
			waitFor(() -> HomeActivity.NO_TOPICS.equals(text(home, R.id.list_empty_item)));
		} finally {
			server.removeContext("/categories");
		}
		// With the server stopped, every request fails to connect, so each screen must show its
		// own failure text, NO_SETTINGS for Settings.
		server.stop(0);
		server = null;
		try {
			click(home, R.id.menu_places);
			waitFor(() -> HomeActivity.NO_PLACES.equals(text(home, R.id.list_empty_item)));
			click(home, R.id.menu_topics);
			waitFor(() -> HomeActivity.NO_TOPICS.equals(text(home, R.id.list_empty_item)));
			click(home, R.id.menu_settings);
			waitFor(() -> SettingsFragment.NO_SETTINGS.equals(text(home, R.id.list_empty_item)));
		} finally {
			startServer();
		}
		// With no network, each screen shows NO_CONNECTION during the click itself, so no wait is
		// needed before the check.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int row : new int[] { R.id.menu_places, R.id.menu_topics, R.id.menu_settings }) {
			click(home, row);
			assertEquals(HomeActivity.NO_CONNECTION, text(home, R.id.list_empty_item));
		}
	}
}
