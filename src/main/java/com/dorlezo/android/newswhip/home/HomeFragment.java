/*
 * Shows a news story feed in a pull-to-refresh list for a chosen place and topic. When the view is
 * created, the saved place/topic selection is read from shared preferences, or a "place/topic"
 * path is taken from the fragment arguments. The masthead and tab labels are set and the feed URL
 * is built, and a spinning cover is shown while LoadJsonTask downloads the JSON and parses it with
 * Gson on a background thread. When the load finishes, the update time is stamped and the result
 * goes to setFeed, which hides the cover and either fills the list through StoryListAdapter or
 * shows an empty message. Pulling the list runs RefreshListViewTask, which starts updateFeed
 * again, and a full place-plus-topic selection is also recorded as a saved entry in the database.
 */
package com.dorlezo.android.newswhip.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlezo.android.newswhip.AppStatus;
import com.dorlezo.android.newswhip.DatabaseHandler;
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.Utils;
import com.dorlezo.android.newswhip.model.MyWhip;
import com.dorlezo.android.newswhip.model.SearchResponse;
import com.dorlezo.android.newswhip.model.Story;
import com.dorlezo.android.newswhip.story.StoryListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

public class HomeFragment extends Fragment {

	public static final String PREFERENCES_FILE = "NewsWhipPrefs";
	/**
	 * Static, so it is shared by all instances. It is re-read from the "firstRun" preference,
	 * default true, on every updateFeed, and while it is true setFeed asks the activity to show
	 * its tutorial after each load.
	 */
	private static boolean firstRun;
	/**
	 * Starts at the epoch and is replaced with the current time after every load and every
	 * refresh.
	 */
	private Date lastUpdate=new Date(0);
	private Activity mActivity;
	/**
	 * Feed address built in onCreateView. It stays null when the arguments exist but carry no
	 * "combined_url", and LoadJsonTask then falls back to json_url.
	 */
	private String url;
	private View homeFragmentView;
	private DatabaseHandler db;
	private RelativeLayout sectionHeader,rel_menu_toggle;
	Typeface ej_rounded_demi, ej_rounded_book;
	TextView sectionHeaderText,empty_text;
	FrameLayout layout_image_cover;
	ImageView coverImage;

	public static final String SELECTION_TOPIC_PARENT_KEY = "Selection_Parent_Topic";
	public static final String SELECTION_TOPIC_KEY = "Selection_Topic";
	public static final String SELECTION_TOPIC_COLOR_KEY = "Cat_Color";
	public static final String SELECTION_PLACE_KEY = "Selection_Place";
	public static final String DEFAULT_PLACE = "WorldWide";
	public static final String DEFAULT_TOPIC = "All Topics";
	// Selection and Color Parameters
	protected String mSelectionPlace;
	protected String mSelectionTopic;
	protected String mSelectionColor;
	/**
	 * Only assigned when the parent key exists in preferences, so on a fresh fragment without that
	 * key it stays null.
	 */
	protected String mSelectionParent;

	private PullToRefreshListView storyList;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		homeFragmentView = inflater.inflate(R.layout.activity_home, null);

		mActivity = getActivity();
		// The header and menu toggle belong to the activity's layout, not this fragment's. They
		// are hidden during loading and made visible again by setFeed, setEmptyList and
		// setEmptyListConnection.
		sectionHeader = (RelativeLayout)getActivity().findViewById(R.id.newswhip_header);
		sectionHeader.setVisibility(View.GONE);
		rel_menu_toggle = (RelativeLayout)getActivity().findViewById(R.id.rel_menu_toggle);
		rel_menu_toggle.setVisibility(View.GONE);
		// Must run after mActivity is set and before the branches below, because they compare the
		// fields it fills.
		readInstanceState();
		
		ej_rounded_demi = Typeface.createFromAsset(mActivity.getAssets(),"ej_rounded_demi-webfont.ttf");
		ej_rounded_book = Typeface.createFromAsset(mActivity.getAssets(),"ej_rounded_book-webfont.ttf");
		sectionHeaderText = (TextView)getActivity().findViewById(R.id.section_header_text);
		sectionHeaderText.setTypeface(ej_rounded_book);
		
		final Bundle bundle = getArguments();
		String url_component = null;
		if (bundle != null) {
			url_component = bundle.getString("combined_url");
			if (url_component != null) {
				// The argument must contain at least one "/" so that temp[1] exists. For example,
				// "Ireland/Sports" gives place "Ireland" and topic "Sports", and the masthead
				// shows "SPORTS".
				String[] temp = url_component.split("/");

				UpdateMasthead(temp[0], temp[1],mSelectionParent);
				((HomeActivity)mActivity).setPlaceTabText(temp[0]);
				((HomeActivity)mActivity).setTopicTabText(temp[1]);
				
				// Encodes spaces for the URL, so "New York/All Topics" becomes
				// "New%20York/All%20Topics".
				url_component = url_component.replace(" ", "%20");
				url = mActivity.getString(R.string.newswhip_url) + url_component;
				writeInstanceState();
			}
		} else {
			// readInstanceState has already replaced empty stored values with DEFAULT_PLACE and
			// DEFAULT_TOPIC, so these comparisons see those defaults rather than empty strings.
			if (mSelectionPlace.compareTo(DEFAULT_PLACE) == 0
					&& mSelectionTopic.compareTo(DEFAULT_TOPIC) == 0) {
				// Scenario where neither a place nor a topic has been selected
				UpdateMasthead(DEFAULT_PLACE,"" ,"");

				// Despite its name, this only resets the stored topic color to an empty string.
				writeInstanceStateNoTheme();
				url = getString(R.string.json_url);
			} else if (mSelectionPlace.compareTo(DEFAULT_PLACE) == 0
					&& mSelectionTopic.compareTo(DEFAULT_TOPIC) != 0) {
				// Scenario where a topic has been made and no default place has
				// been set
				UpdateMasthead("", mSelectionTopic,mSelectionParent);
				((HomeActivity)mActivity).setTopicTabText(mSelectionTopic);
				mSelectionTopic = mSelectionTopic.replace(" ", "%20");
				url = mActivity.getString(R.string.newswhip_url)
						+ mSelectionTopic;

			} else if (mSelectionPlace.compareTo(DEFAULT_PLACE) != 0
					&& mSelectionTopic.compareTo(DEFAULT_TOPIC) == 0) {
				// Scenario where a place has been made and no default topic has
				// been set
				UpdateMasthead(mSelectionPlace, "","");
				((HomeActivity)mActivity).setPlaceTabText(mSelectionPlace);
				mSelectionPlace = mSelectionPlace.replace(" ", "%20");

				writeInstanceStateNoTheme();
				url = mActivity.getString(R.string.newswhip_url)
						+ mSelectionPlace;

			} else if (mSelectionPlace.compareTo(DEFAULT_PLACE) != 0
					&& mSelectionTopic.compareTo(DEFAULT_TOPIC) != 0) {
				// Scenario where a place and topic has been made and no default
				// values set
				if(mSelectionPlace.length() == 0 && mSelectionTopic.length() == 0){
					UpdateMasthead(DEFAULT_PLACE, DEFAULT_TOPIC,"");
					mSelectionPlace=DEFAULT_PLACE;
					mSelectionTopic=DEFAULT_TOPIC;
					url = getString(R.string.json_url);
				}else{
				UpdateMasthead(mSelectionPlace, mSelectionTopic,mSelectionParent);
				((HomeActivity)mActivity).setPlaceTabText(mSelectionPlace);
				((HomeActivity)mActivity).setTopicTabText(mSelectionTopic);
				// The database handler is opened only on this path, and addToMyWhips closes it.
				db = new DatabaseHandler(mActivity);
				// Called before the %20 encoding below, so the saved title uses the plain names
				// with spaces.
				addToMyWhips();
				mSelectionPlace = mSelectionPlace.replace(" ", "%20");
				mSelectionTopic = mSelectionTopic.replace(" ", "%20");
				 url = mActivity.getString(R.string.newswhip_url)
							+ mSelectionPlace + "/" + mSelectionTopic;
				}
			}

		}

		// Picks a random background from the first five entries of loading_images. nextInt(5)
		// yields 0 to 4, and getResourceId returns -1 when the chosen index holds no resource.
		TypedArray imgs = getResources().obtainTypedArray(
				R.array.loading_images);

		Random rand = new Random();

		int x = rand.nextInt(5);
		if (imgs != null) {
			RelativeLayout storyBgImage = (RelativeLayout) homeFragmentView
					.findViewById(R.id.storyBgImage);
			storyBgImage.setBackgroundResource(imgs.getResourceId(x, -1));
			// The TypedArray is released right after its single use.
			imgs.recycle();
		}

		layout_image_cover = (FrameLayout) homeFragmentView
				.findViewById(R.id.layout_image_cover);
		layout_image_cover.setVisibility(View.VISIBLE);

		TextView peoplePowered = (TextView) homeFragmentView
				.findViewById(R.id.peoplePowered);
		peoplePowered.setTypeface(ej_rounded_book);

		coverImage = (ImageView) homeFragmentView
				.findViewById(R.id.story_image_cover);

		// Spins around the view's own centre, one full turn every 6000 ms, repeating until the
		// cover is hidden by setFeed or an empty-list method.
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(6000);

		coverImage.startAnimation(anim);

		storyList = (PullToRefreshListView) homeFragmentView
				.findViewById(R.id.storylist);
		storyList.setShowIndicator(false);
		TextView pull_to_refresh_sub_text = (TextView) homeFragmentView
				.findViewById(R.id.pull_to_refresh_sub_text);
		pull_to_refresh_sub_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

		empty_text = (TextView) homeFragmentView
				.findViewById(R.id.list_empty_item);

		// Must come after all view fields are assigned, because when offline
		// setEmptyListConnection runs synchronously and touches coverImage, layout_image_cover and
		// empty_text.
		updateFeed();

		final Tracker myTracker = EasyTracker.getTracker();
		// Sends a screen-view hit to Google Analytics, named by the news_index string.
		myTracker.trackView(mActivity.getString(R.string.news_index));

		return homeFragmentView;
	}

	public String convertStreamToString(InputStream is) {

		// The "\\A" delimiter matches only the start of the input, so next() returns the whole
		// stream as one token, and an empty stream returns "".
		Scanner scanner = new Scanner(is).useDelimiter("\\A");

		return scanner.hasNext() ? scanner.next() : "";

	}

	/**
	 * Ends the loading state and shows the list's empty view with the no-stories message.
	 * setEmptyListConnection differs only in the text it shows.
	 */
	private void setEmptyList() {

		coverImage.setVisibility(View.GONE);
		layout_image_cover.setVisibility(View.GONE);
		sectionHeader.setVisibility(View.VISIBLE);
		rel_menu_toggle.setVisibility(View.VISIBLE);
		if (storyList != null)
			storyList.setEmptyView(homeFragmentView
					.findViewById(R.id.list_empty_item));
		empty_text
				.setText(HomeActivity.NO_STORIES);

	}

	private void setEmptyListConnection() {

		coverImage.setVisibility(View.GONE);
		layout_image_cover.setVisibility(View.GONE);
		sectionHeader.setVisibility(View.VISIBLE);
		rel_menu_toggle.setVisibility(View.VISIBLE);
		if (storyList != null)
			storyList.setEmptyView(homeFragmentView
					.findViewById(R.id.list_empty_item));
		empty_text
				.setText(HomeActivity.NO_CONNECTION);

	}

	/**
	 * Receives LoadJsonTask's result on the UI thread. The adapter and refresh listener are
	 * replaced on each successful load.
	 */
	private void setFeed(final SearchResponse response) {

		coverImage.setVisibility(View.GONE);
		layout_image_cover.setVisibility(View.GONE);
		sectionHeader.setVisibility(View.VISIBLE);
		rel_menu_toggle.setVisibility(View.VISIBLE);
		// A null response comes from a failed download or failed parse in LoadJsonTask. It is
		// shown as "no stories". A feed that arrives after the view is gone is dropped.
		if (response == null) {
			setEmptyList();
		} else if (storyList != null) {
			final List<Story> stories = response.newswhip;
	
			final StoryListAdapter adapter = new StoryListAdapter(mActivity,
					stories);

			storyList.setAdapter(adapter);
			TextView pull_to_refresh_text = (TextView) homeFragmentView
					.findViewById(R.id.pull_to_refresh_text);
			pull_to_refresh_text.setTextSize(14);

			// Add Listener to the ListView, so that it reloads the content when the list is scrolled to top
			storyList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
					// Do work to refresh the list here.
					new RefreshListViewTask().execute();
				}
			});
			if(firstRun){
			((HomeActivity) mActivity).showTutorial();
			}
	
		}

	}

	/**
	 * Uses 12-hour, zero-padded hours with an AM/PM marker and unpadded day and month. Nothing is
	 * done for a null date or once the view is destroyed.
	 */
	public void setUpdateTime(final Date date) {

		SimpleDateFormat df;

		if (date != null) {
			df = new SimpleDateFormat("'Last Updated:' d/M/yy hh:mm a");
			if (storyList != null) {
				storyList.setLastUpdatedLabel(df.format(date));
			}
		}

	}

	public boolean networkStatus() {

		return AppStatus.getInstance(mActivity).isOnline(mActivity);

	}

	/**
	 * commit writes synchronously. Only place and topic are stored here, not color or parent.
	 */
	public void writeInstanceState() {
		final SharedPreferences p = mActivity.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor e = p.edit();
		e.putString(SELECTION_PLACE_KEY, mSelectionPlace);
		e.putString(SELECTION_TOPIC_KEY, mSelectionTopic);
		e.commit();
	}

	public void writeInstanceStateNoTheme() {
		final SharedPreferences p = mActivity.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor e = p.edit();
		e.putString(SELECTION_TOPIC_COLOR_KEY, "");
		e.commit();
	}

	/**
	 * Keys that are missing read as "". The parent is only overwritten when its key exists, so
	 * otherwise it keeps its previous value.
	 */
	public void readInstanceState() {
		final SharedPreferences p = mActivity.getSharedPreferences(
				PREFERENCES_FILE, Context.MODE_PRIVATE);
		mSelectionPlace = p.getString(SELECTION_PLACE_KEY, "");
		mSelectionTopic = p.getString(SELECTION_TOPIC_KEY, "");
		mSelectionColor = p.getString(SELECTION_TOPIC_COLOR_KEY, "");
		if(p.contains(SELECTION_TOPIC_PARENT_KEY)){
		mSelectionParent = p.getString(SELECTION_TOPIC_PARENT_KEY, "");
		}
		// Empty stored values fall back to the defaults, so the rest of the class can compare
		// against DEFAULT_PLACE and DEFAULT_TOPIC.
		if(mSelectionPlace.length() == 0){mSelectionPlace=DEFAULT_PLACE;}
		if(mSelectionTopic.length() == 0){mSelectionTopic=DEFAULT_TOPIC;}


	}

	/**
	 * Requires db to be open and the selections not yet %20-encoded. A matching title is found by
	 * an exact string compare over all saved entries, and if one exists nothing is added. When the
	 * saved count is 7 or less a new entry is appended; otherwise the first entry returned by
	 * getAllMyWhips is deleted before the new one is added.
	 */
	public void addToMyWhips() {
		
		String cat = mSelectionPlace + "/" + mSelectionTopic;
		String cat_type = "place/topic";
		boolean isPresent = false;

		
		ArrayList<MyWhip> saves = db.getAllMyWhips();
		int saves_size = saves.size();

		
		for(int i=0;i<saves_size;i++){
			
			if(cat.compareTo(saves.get(i).getTitle()) == 0 ){
				isPresent = true; 
			}
		}

		if(isPresent == false){
		
		if(db.getSavedMyWhipCount() <= 7){
			
			db.addMyWhip(new MyWhip(cat_type,cat,mSelectionParent), true);
			
		
			saves = db.getAllMyWhips();
			saves_size = saves.size();
			
			
		}else
		{
			
			MyWhip pop_value = saves.get(0);
			
			db.deleteMyWhip(pop_value);
			db.addMyWhip(new MyWhip(cat_type,cat,mSelectionParent), true);

			saves = db.getAllMyWhips();
			saves_size = saves.size();
			
			
		}
		}
		// Closes the database on every path, including when nothing was added.
		db.close();
	}

	

	/**
	 * Updates the article feed.
	 */
	public void updateFeed() {

		SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		// Refreshed on each update, so a change to the preference takes effect at the next load or
		// pull.
		firstRun = prefs.getBoolean("firstRun", true);

		// When offline, no task starts and the no-connection message is shown instead.
		if (networkStatus()) {
			
			final LoadJsonTask loadJsonTask = new LoadJsonTask();
			loadJsonTask.execute();
		} else {
			setEmptyListConnection();
		}

	}

	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** Defines an AsyncTask object to load the JSON news feed in a background thread. */
	class LoadJsonTask extends AsyncTask<String, Void, SearchResponse> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SearchResponse doInBackground(final String... params) {
			SearchResponse response = null;
			final InputStream source;

			if (url == null) {
				// Falls back to the general feed when onCreateView built no URL.
				url = mActivity.getString(R.string.json_url);
			}
			source = Utils.retrieveStream(url);
			final Gson gson = new Gson();
			
			// try-with-resources closes the reader and its stream. A null stream makes the
			// InputStreamReader constructor throw NullPointerException, which is caught below, so
			// any download, read or parse failure leaves response null.
			try (final Reader reader = new InputStreamReader(source)) {

				response = gson.fromJson(reader, SearchResponse.class);
				
			} catch (final NullPointerException n) {
				
			} catch (final IllegalStateException i) {

			} catch (final JsonSyntaxException j) {

			} catch (final IOException e) {

			}
			return response;
		}

		@Override
		protected void onPostExecute(final SearchResponse jsonData) {

			// Runs on the UI thread, and the time is stamped even when jsonData is null.
			lastUpdate = new Date();
			setUpdateTime(lastUpdate);
			setFeed(jsonData);


		}

	}
	/**
	 * Picks the masthead text and background from which arguments are empty. When place and topic
	 * are both set, or only the topic is set, the topic is shown in upper case and the background
	 * is the drawable named after the parent, lower-cased with spaces removed, so "Science Tech"
	 * gives "sciencetech". When only the place is set, "U.S." and "U.K." (exact or contained) and
	 * "Africa" map to fixed drawables, and other places are looked up by name. When both are empty
	 * the text is blank and the background is worldwide. A lookup result of 0 means no drawable
	 * was found, and the current background is kept.
	 */
	public void UpdateMasthead(String header_text_place, String header_text_topic,String header_text_topic_parent) { 

		if (header_text_place.length() != 0 && header_text_topic.length() != 0) {
        sectionHeaderText.setText(header_text_topic.toUpperCase());
		int resID = getResources().getIdentifier(header_text_topic_parent.toLowerCase().replace(" ", ""), "drawable", getActivity().getPackageName());
			if (resID != 0) {
			sectionHeader.setBackgroundDrawable(getResources().getDrawable(resID));
			}
                }else if(header_text_place.length() != 0 && header_text_topic.length() == 0){
        sectionHeaderText.setText(header_text_place.toUpperCase());
			if (header_text_place.compareTo("U.S.") == 0) {
			sectionHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.us));
			} else if (header_text_place.contains("U.S.")) {
                        sectionHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.us));
			} else if (header_text_place.compareTo("U.K.") == 0) {
                        sectionHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.uk));
			} else if (header_text_place.contains("U.K.")) {
                        sectionHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.uk));
			} else if (header_text_place.compareTo("Africa") == 0) {
                        sectionHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.southafrica));
			} else {
			int resID = getResources().getIdentifier(header_text_place.toLowerCase().replace(" ", ""), "drawable", getActivity().getPackageName());
			if (resID != 0) {
			sectionHeader.setBackgroundDrawable(getResources().getDrawable(resID));
			}
			}
		}else if(header_text_place.length() == 0 && header_text_topic.length() != 0){
        sectionHeaderText.setText(header_text_topic.toUpperCase());
		int resID = getResources().getIdentifier(header_text_topic_parent.toLowerCase().replace(" ", ""), "drawable", getActivity().getPackageName());
			if (resID != 0) {
			sectionHeader.setBackgroundDrawable(getResources().getDrawable(resID));
			}
		}else{
        sectionHeaderText.setText(header_text_place.toUpperCase());
		sectionHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.worldwide));
		}
	}
	
	/** Tell the ListView to reload its content. */
	private class RefreshListViewTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Starts a new LoadJsonTask. The refresh indicator below is dismissed at once, before
			// that load finishes, and the update time is stamped again when the load completes.
			updateFeed();
	        lastUpdate = new Date();
	        setUpdateTime(lastUpdate);
	        if (storyList != null) {
	        	storyList.onRefreshComplete();
	        }
	        super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return true;
		}
	}

	@Override
	public void onDestroyView () {  
		// A task that finishes after the view is destroyed sees a null storyList, and setFeed and
		// setUpdateTime then skip their list updates.
		storyList = null;
		super.onDestroyView();         
	}
}
