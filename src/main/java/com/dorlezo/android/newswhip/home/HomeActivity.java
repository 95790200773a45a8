/*
 * Hosts the app's main screen: a sliding left-hand menu behind a content frame that shows one
 * fragment at a time. onCreate resets the saved place and topic selection in shared preferences,
 * restores or creates the content fragment, then wires the menu rows through setMenus and
 * highlights one with setTabCol. A menu row click goes through switchFragment to switchContent,
 * which swaps the fragment in with a back-stack entry and slides the menu closed, and then
 * setTabCol recolours the rows. mContent holds the shown fragment; it is saved with the instance
 * state and decides whether Back exits or returns to the home fragment.
 */
package com.dorlezo.android.newswhip.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorlezo.android.newswhip.AppRater;
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.about.SettingsFragment;
import com.dorlezo.android.newswhip.mywhips.MyWhipsFragment;
import com.dorlezo.android.newswhip.places.PlacesFragment;
import com.dorlezo.android.newswhip.topics.TopicsFragment;

public class HomeActivity extends SlidingFragmentActivity {

	/**
	 * Shared-preferences file holding the selected place, topic and topic colour under the three
	 * keys below, plus the firstRun flag written by showTutorial.
	 */
	public static final String PREFERENCES_FILE = "NewsWhipPrefs";
	public static final String SELECTION_PLACE_KEY = "Selection_Place";
	public static final String SELECTION_TOPIC_KEY = "Selection_Topic";
	public static final String SELECTION_TOPIC_COLOR_KEY = "Cat_Color";

	/**
	 * Values that writeInstanceState writes back whenever the selection is reset.
	 */
	public static final String DEFAULT_PLACE = "WorldWide";
	public static final String DEFAULT_TOPIC = "All Topics";
	
	/**
	 * User-facing messages kept as public constants; none of them is shown by this class itself.
	 */
	public static final String NO_PLACES = "No places could be loaded. Please check you have an active connection and try again.";
	public static final String NO_TOPICS = "No topics could be loaded. Please check you have an active connection and try again.";
	public static final String NO_STORIES = "No stories could be found for selected topic/place.";
	public static final String NO_CONNECTION = "No connection could be found. This app will have limited functionality without an active network connection.";

	/**
	 * Fragment now placed in content_frame; compared by identity in switchContent and by class in
	 * onBackPressed, and saved under "mContent" in onSaveInstanceState.
	 */
	public Fragment mContent;

	RelativeLayout places, topics, mywhips, settings;
	
	TextView topicTab;
	TextView placeTab;
	public TextView placesText, topicsText, mywhipsText, settingsText;
	public ImageView placesImg, topicsImg, mywhipsImg, settingsImg;

	/**
	 * SDK level read once in onCreate; setMenus uses it to skip setClickable on API 15
	 * (ICE_CREAM_SANDWICH_MR1).
	 */
	int version;

	/**
	 * Static, so shared by every instance in the process; it starts true, switchFragment clears it
	 * on the first menu-driven switch, and nothing here sets it back.
	 */
	public static boolean firstShow = true;

	Typeface ej_rounded_demi;
	Typeface ej_rounded_book;
	public ImageView rel_icon;

	/**
	 * Makes the menu slide in from the left at the menu_drawer_width size, dims the content by
	 * 0.35 as it opens, and lets a swipe anywhere on the content open it.
	 */
	public void setUpSlidingMenu() {

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindWidthRes(R.dimen.menu_drawer_width);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setBehindContentView(R.layout.menu_bar);

		// Resets place and topic to their defaults on every create, recreation after a
		// configuration change included; the boolean result is ignored here, unlike in the home
		// row's handler.
		writeInstanceState(this);

		version = Build.VERSION.SDK_INT;

		ej_rounded_demi = Typeface.createFromAsset(getAssets(),
				"ej_rounded_demi-webfont.ttf");
		ej_rounded_book = Typeface.createFromAsset(getAssets(),
				"ej_rounded_book-webfont.ttf");

		// After recreation the fragment manager hands back the fragment stored by
		// onSaveInstanceState, so the shown screen survives instead of falling back to
		// HomeFragment.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}

		// Initialize fragment
		if (mContent == null) {
			mContent = new HomeFragment();
		}

		// Set content
		setContentView(R.layout.content_frame);

		// Set slidemenu config
		setUpSlidingMenu();

		// Load fragment into activity root
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		places = (RelativeLayout) findViewById(R.id.menu_places);
		topics = (RelativeLayout) findViewById(R.id.menu_topics);
		mywhips = (RelativeLayout) findViewById(R.id.menu_mywhips);
		settings = (RelativeLayout) findViewById(R.id.menu_settings);

		placesImg = (ImageView) findViewById(R.id.iv_menu_places);
		topicsImg = (ImageView) findViewById(R.id.iv_menu_topics);
		mywhipsImg = (ImageView) findViewById(R.id.iv_menu_mywhips);
		settingsImg = (ImageView) findViewById(R.id.iv_menu_settings);

		placesText = (TextView) findViewById(R.id.menu_places_text);
		placesText.setTypeface(ej_rounded_demi);
		topicsText = (TextView) findViewById(R.id.menu_topics_text);
		topicsText.setTypeface(ej_rounded_demi);
		mywhipsText = (TextView) findViewById(R.id.menu_mywhips_text);
		mywhipsText.setTypeface(ej_rounded_demi);
		settingsText = (TextView) findViewById(R.id.menu_settings_text);
		settingsText.setTypeface(ej_rounded_demi);

		// Every row is wired here, the restored screen's too, since this runs only once and the
		// user may leave that screen and come back to it.
		setMenus(null);

		// Tab 0 marks the places row as selected at start, even though the content is
		// HomeFragment.
		setTabCol(0);

		EasyTracker.getInstance().setContext(this);

		AppRater.app_launched(this);
	}

	/**
	 * Entry point for the menu rows; it differs from switchContent only by clearing firstShow, so
	 * onBackPressed, which calls switchContent directly, leaves the flag as it is.
	 */
	public void switchFragment(Fragment fragment,String backstackTag) {
		
		firstShow = false;
		switchContent(fragment,backstackTag);
	}

	/**
	 * Shows fragment unless it is already the current one (the same object, not the same class),
	 * then slides the menu closed and rewires the menu toggle. Each real switch adds a back-stack
	 * entry named by backstackTag, which is also the fragment's tag.
	 */
	public void switchContent(Fragment fragment,String backstackTag) {
		if (mContent != fragment) {
			mContent = fragment;
			
			// Re-inflates content_frame, replacing the whole content view before the new fragment
			// is placed in it.
			setContentView(R.layout.content_frame);
			
			//adding to backstack
			getSupportFragmentManager().beginTransaction().addToBackStack(backstackTag)
					.replace(R.id.content_frame, mContent,backstackTag).commit();
		}
		getSlidingMenu().showContent();

		RelativeLayout menuToggle = (RelativeLayout) findViewById(R.id.rel_menu_toggle);

		// findViewById returns null when the current view hierarchy has no rel_menu_toggle, and
		// then the toggle is not wired here.
		if (menuToggle != null) {
			menuToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getSlidingMenu().toggle();
				}
			});
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores a reference that onCreate reads back under the same "mContent" key.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Looks the view up again rather than using topicsText; both come from menu_topics_text, so
	 * this replaces the topics row's label.
	 */
	public void setTopicTabText(String topic) {

		topicTab = (TextView) findViewById(R.id.menu_topics_text);
		topicTab.setText(topic);

	}

	/**
	 * Same lookup as setTopicTabText, for the places row's label.
	 */
	public void setPlaceTabText(String place) {

		placeTab = (TextView) findViewById(R.id.menu_places_text);
		placeTab.setText(place);

	}

	/**
	 * Wires click handlers on the menu rows. A row whose fragment class matches the fragment
	 * passed in gets no new listener and keeps whatever listener it already had. Passing null, as
	 * onCreate does, wires every row, and the home and settings rows are wired on every call.
	 */
	public void setMenus(final Fragment fragment) {

		RelativeLayout home = (RelativeLayout) findViewById(R.id.menu_newswhip);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//reset selection variables
				if (!writeInstanceState(HomeActivity.this)) {
					Toast.makeText(HomeActivity.this, "Failed to write state!",
							Toast.LENGTH_LONG).show();
				}

				switchFragment(new HomeFragment(), "home_bg");
				// Tab 4 gives the same highlight as tab 0, so the places row looks selected on the
				// home screen.
				setTabCol(4);
			}
		});

		places = (RelativeLayout) findViewById(R.id.menu_places);
		if (!(fragment instanceof PlacesFragment)) {
			places.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFragment(new PlacesFragment(),"places");
					setTabCol(0);
				}
			});
		}
		// On API 15 the row's clickable flag is left as it is, and on every other level it is
		// forced on; setOnClickListener already makes a view clickable, so this matters mostly for
		// rows skipped above.
		if (version != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			places.setClickable(true);
		}

		topics = (RelativeLayout) findViewById(R.id.menu_topics);
		if (!(fragment instanceof TopicsFragment)) {
			topics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFragment(new TopicsFragment(),"topics");
					setTabCol(1);
				}
			});
		}
		if (version != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			topics.setClickable(true);
		}

		mywhips = (RelativeLayout) findViewById(R.id.menu_mywhips);
		if (!(fragment instanceof MyWhipsFragment)) {
			mywhips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFragment(new MyWhipsFragment(),"mywhips");
					setTabCol(2);
				}
			});
		}
		if (version != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			mywhips.setClickable(true);
		}

		settings = (RelativeLayout) findViewById(R.id.menu_settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(new SettingsFragment(),"about");
				setTabCol(3);
			}
		});
		if (version != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			settings.setClickable(true);
		}

	}

	/**
	 * Rewires the menu toggle, then paints one row as selected (white background, dark grey text,
	 * _selected icon) and the other three dark grey with white text and plain icons. Tabs 0 to 3
	 * select places, topics, my whips and settings, and 4 repeats 0; any other value changes only
	 * the toggle listener.
	 */
	public void setTabCol(int tab) {

		RelativeLayout menuToggle = (RelativeLayout) findViewById(R.id.rel_menu_toggle);
		menuToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSlidingMenu().toggle();
			}
		});

		// Colours are ARGB ints: 0xffffffff is opaque white and 0xff333333 is opaque dark grey.
		switch (tab) {
		case 0:
			places.setBackgroundColor(0xffffffff);
			placesImg.setImageResource(R.drawable.globe_selected);
			topicsImg.setImageResource(R.drawable.topics_logo);
			mywhipsImg.setImageResource(R.drawable.mywhips_logo);
			settingsImg.setImageResource(R.drawable.settings_logo);
			placesText.setTextColor(0xff333333);
			topicsText.setTextColor(0xffffffff);
			mywhipsText.setTextColor(0xffffffff);
			settingsText.setTextColor(0xffffffff);
			topics.setBackgroundColor(0xff333333);
			mywhips.setBackgroundColor(0xff333333);
			settings.setBackgroundColor(0xff333333);
			break;

		case 1:
			topics.setBackgroundColor(0xffffffff);
			topicsImg.setImageResource(R.drawable.topics_logo_selected);
			placesImg.setImageResource(R.drawable.globe);
			mywhipsImg.setImageResource(R.drawable.mywhips_logo);
			settingsImg.setImageResource(R.drawable.settings_logo);
			topicsText.setTextColor(0xff333333);
			placesText.setTextColor(0xffffffff);
			mywhipsText.setTextColor(0xffffffff);
			settingsText.setTextColor(0xffffffff);
			places.setBackgroundColor(0xff333333);
			mywhips.setBackgroundColor(0xff333333);
			settings.setBackgroundColor(0xff333333);
			break;

		case 2:
			mywhips.setBackgroundColor(0xffffffff);
			mywhipsImg.setImageResource(R.drawable.mywhips_logo_selected);
			topicsImg.setImageResource(R.drawable.topics_logo);
			placesImg.setImageResource(R.drawable.globe);
			settingsImg.setImageResource(R.drawable.settings_logo);
			mywhipsText.setTextColor(0xff333333);
			placesText.setTextColor(0xffffffff);
			topicsText.setTextColor(0xffffffff);
			settingsText.setTextColor(0xffffffff);
			places.setBackgroundColor(0xff333333);
			topics.setBackgroundColor(0xff333333);
			settings.setBackgroundColor(0xff333333);
			break;

		case 3:
			settings.setBackgroundColor(0xffffffff);
			settingsImg.setImageResource(R.drawable.settings_logo_selected);
			topicsImg.setImageResource(R.drawable.topics_logo);
			placesImg.setImageResource(R.drawable.globe);
			mywhipsImg.setImageResource(R.drawable.mywhips_logo);
			settingsText.setTextColor(0xff333333);
			placesText.setTextColor(0xffffffff);
			topicsText.setTextColor(0xffffffff);
			mywhipsText.setTextColor(0xffffffff);
			places.setBackgroundColor(0xff333333);
			topics.setBackgroundColor(0xff333333);
			mywhips.setBackgroundColor(0xff333333);
			break;

		case 4:
			places.setBackgroundColor(0xffffffff);
			placesImg.setImageResource(R.drawable.globe_selected);
			topicsImg.setImageResource(R.drawable.topics_logo);
			mywhipsImg.setImageResource(R.drawable.mywhips_logo);
			settingsImg.setImageResource(R.drawable.settings_logo);
			placesText.setTextColor(0xff333333);
			topicsText.setTextColor(0xffffffff);
			mywhipsText.setTextColor(0xffffffff);
			settingsText.setTextColor(0xffffffff);
			topics.setBackgroundColor(0xff333333);
			mywhips.setBackgroundColor(0xff333333);
			settings.setBackgroundColor(0xff333333);
			break;
		}
	}

	/**
	 * Overwrites the selected place and topic with the defaults and the topic colour with an empty
	 * string. commit writes synchronously and returns false if the write to storage fails, which
	 * the home row's handler reports with a toast.
	 */
	public boolean writeInstanceState(Context c) {
		SharedPreferences p = c.getSharedPreferences(PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();

		e.putString(SELECTION_PLACE_KEY, DEFAULT_PLACE);
		e.putString(SELECTION_TOPIC_KEY, DEFAULT_TOPIC);
		e.putString(SELECTION_TOPIC_COLOR_KEY, "");

		return e.commit();
	}

	@Override
	public void onBackPressed() {

		Boolean exit = false;

		// isAssignableFrom is true when mContent's class is HomeFragment itself or a superclass of
		// it; a subclass of HomeFragment does not count as home.
		if (mContent.getClass().isAssignableFrom(HomeFragment.class)) {
			exit = true;
		}

		// From any other screen Back shows a fresh HomeFragment through switchContent, which adds
		// one more back-stack entry instead of popping the stack, and leaves firstShow and the
		// menu highlight unchanged.
		if (!exit) {
			switchContent(new HomeFragment(), "home_bg");
		} else {
			finish();
		}

	}

	/**
	 * Shows the tutorial overlay; only closing it records firstRun as false, and nothing in this
	 * class reads that flag.
	 */
	public void showTutorial() {

		final FrameLayout tutorial_layout = (FrameLayout) findViewById(R.id.tutorial_layout);
		tutorial_layout.setVisibility(View.VISIBLE);

		ImageView close_help_img = (ImageView) findViewById(R.id.close_help_img);
		close_help_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorial_layout.setVisibility(View.GONE);
				// commit writes on the UI thread before returning, and its result is ignored.
				getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
						.edit().putBoolean("firstRun", false).commit();

			}
		});
	}

}
