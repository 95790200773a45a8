package com.dorlezo.android.newswhip;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlezo.android.newswhip.home.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Shared steps of the app's tests: the stand-in news server, the start, waits and clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = NewsServer.start(8765, new File("stubs/newsserver/data"));
		}
	}

	/** Starts the app as its launcher does and waits for the first feed. */
	protected static HomeActivity launch() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitForFeed(home);
		return home;
	}

	/** Waits until the home feed on screen has loaded, or has shown why it could not. */
	protected static void waitForFeed(Activity a) throws Exception {
		waitFor(() -> a.findViewById(R.id.layout_image_cover).getVisibility() == View.GONE);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the list has rows, then returns every text shown in its rows. */
	protected static List<String> rows(Activity a, int listId) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (TextView t : rowTexts(a, listId)) {
			texts.add(t.getText().toString());
		}
		return texts;
	}

	/** Taps the row text: through its own click listener, or else the list's item click. */
	protected static void tap(Activity a, int listId, String label) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		for (TextView t : rowTexts(a, listId)) {
			if (t.getText().toString().equals(label)) {
				if (t.hasOnClickListeners()) {
					t.performClick();
				} else {
					int i = (Integer) t.getTag(R.id.place);
					list.performItemClick(t, i, i);
				}
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + label);
	}

	private static List<TextView> rowTexts(Activity a, int listId) throws Exception {
		waitFor(() -> {
			ListView list = (ListView) a.findViewById(listId);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
		ListView list = (ListView) a.findViewById(listId);
		List<TextView> texts = new ArrayList<TextView>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), i, texts);
		}
		return texts;
	}

	private static void collect(View v, int row, List<TextView> texts) {
		if (v instanceof TextView) {
			v.setTag(R.id.place, row);
			texts.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), row, texts);
			}
		}
	}
}
