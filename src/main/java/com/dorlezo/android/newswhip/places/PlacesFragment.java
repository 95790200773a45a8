/*
 * Shows a list of places fetched as JSON from a configured URL and records the one the user taps.
 * onCreateView builds the view and, when online, starts LoadJsonTask, which parses the array off
 * the main thread and keeps only entries whose cat_type is "country". onPostExecute hands a
 * non-empty result to setList and otherwise shows an empty message. A tap saves or refreshes the
 * place in the database-backed saved list, evicting the least-queried entry when the list is full.
 * It then writes the selection to shared preferences and has the host HomeActivity switch to a
 * HomeFragment.
 */
package com.dorlezo.android.newswhip.places;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dorlezo.android.newswhip.AppStatus;
import com.dorlezo.android.newswhip.BaseSubFragment;
import com.dorlezo.android.newswhip.DatabaseHandler;
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.Utils;
import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.home.HomeFragment;
import com.dorlezo.android.newswhip.model.MyWhip;
import com.dorlezo.android.newswhip.model.PlacesResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class PlacesFragment extends BaseSubFragment {

	private ListView placesList;
	private View placesFragmentView;
	/**
	 * Both saves_size and saves are re-read from the database on every tap, so they only mirror
	 * the database right after a click is handled.
	 */
	private int saves_size;
	private String url;
	private ArrayList<MyWhip> saves;
	private DatabaseHandler db;
	Tracker myTracker;
	/**
	 * Set during a tap to the saved whip whose title matches the tapped place; it is only used in
	 * that same tap.
	 */
	MyWhip existingWhip;
	TextView empty_text;
	private Activity mActivity;
	
	/**
	 * mPlace is only set by setInitialState, while mSelection is the value that writeInstanceState
	 * stores.
	 */
	protected String mPlace;
	protected String mSelection;

	public static final String SELECTION_PLACE_KEY = "Selection_Place";
	public static final String SELECTION_TOPIC_KEY = "Selection_Topic";
	public static final String PREFERENCES_FILE = "NewsWhipPrefs";
	public static final String DEFAULT_PLACE = "WorldWide";
	public static final String DEFAULT_TOPIC = "All Topics";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		placesFragmentView = inflater.inflate(R.layout.activity_places, null);
		mActivity = getActivity();
		Typeface ej_rounded_book = Typeface.createFromAsset(
				mActivity.getAssets(), "ej_rounded_book-webfont.ttf");
		// url must be set before the task starts, because doInBackground reads this field rather
		// than a task parameter.
		url = getString(R.string.cat_url);
		placesList = (ListView) placesFragmentView
				.findViewById(R.id.placeslist);
		TextView section_header_text = (TextView) placesFragmentView
				.findViewById(R.id.section_header_text);
		section_header_text.setTypeface(ej_rounded_book);
		TextView section_subheader_text = (TextView) placesFragmentView
				.findViewById(R.id.section_subheader_text);
		section_subheader_text.setTypeface(ej_rounded_book);
		Utils.setRightTabs(mActivity);
		empty_text = (TextView) placesFragmentView
				.findViewById(R.id.list_empty_item);
		// When offline, no task runs and the list's empty view shows the connection message
		// instead.
		if (networkStatus()) {
			LoadJsonTask loadJsonTask = new LoadJsonTask();
			loadJsonTask.execute();
		} else {
			setEmptyListConnection();
		}
		// Get a reference to the tracker object
		myTracker = EasyTracker.getTracker();
		myTracker.trackView("Places Section");
		return placesFragmentView;
	}

	/**
	 * The click listener closes over the same list the adapter shows, so a row's position indexes
	 * placesResp directly.
	 */
	public void setList(final ArrayList<PlacesResponse> placesResp) {

		PlacesListAdapter adapter = new PlacesListAdapter(mActivity, placesResp);
		placesList.setAdapter(adapter);
		placesList.setCacheColorHint(Color.TRANSPARENT);

		// This handler is shared by every tap on the list; each tap closes it at the end.
		db = new DatabaseHandler(mActivity);

		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PlacesResponse place = placesResp.get(position);
				saves = db.getAllMyWhips();
				saves_size = saves.size();
				boolean isPresent = false;
				// The loop does not stop at a match, so if several saved titles equal the place,
				// existingWhip ends up as the last one; the match is an exact string comparison.
				for (int i = 0; i < saves_size; i++)
				{
					if (place.cat.compareTo(saves.get(i).getTitle()) == 0)
					{
						existingWhip = saves.get(i);
						isPresent = true;
					}
				}
				// if the place has not been saved before
				if (!isPresent)
				{
					// if there are at most 7 saved whips, add the new one
					if (db.getSavedMyWhipCount() <= 7)
					{
						// The count is read before adding, so a count of 7 lets the list grow to
						// 8; from 8 on, each new place goes to the eviction branch instead, which
						// keeps the count steady.
						db.addMyWhip(new MyWhip(place.cat_type, place.cat, ""), true);
						saves = db.getAllMyWhips();
						saves_size = saves.size();
					}
					// otherwise replace the least used saved whip
					else
					{
						// delete the least frequently queried whip
						int frequency = saves.get(0).getQueryCount();
						// The strict less-than keeps the earliest entry on ties; for example,
						// query counts 3, 1, 1 delete the second entry.
						MyWhip placeToDelete = saves.get(0);

						for (MyWhip g : saves)
						{
							int f = g.getQueryCount();
							if (f < frequency)
							{
								frequency = f;
								placeToDelete = g;
							}
						}
						// The delete runs before the add, so the count never goes past its level
						// before this tap.
						db.deleteMyWhip(placeToDelete);
						db.addMyWhip(new MyWhip(place.cat_type, place.cat, ""), true);
						saves = db.getAllMyWhips();
						saves_size = saves.size();
					}	
				}
				else
				{
					db.updateMyWhip(existingWhip);					
				}
				
				db.close();
				
				// set new selection and write new preferences
				mSelection = place.cat;

				// commit returns false when the write fails; that only shows a toast, and the
				// switch to the home screen still happens.
				if (!writeInstanceState(mActivity)) {
					Toast.makeText(mActivity, "Failed to write state!",
							Toast.LENGTH_LONG).show();
				}
				
				// reload page with new selection
				((HomeActivity) mActivity).setPlaceTabText(place.cat);
				((HomeActivity) mActivity).switchFragment(new HomeFragment(), "home_bg");
			}

		});

	}

	/**
	 * Uses the same empty view as setEmptyListConnection and differs only in the message shown.
	 */
	private void setEmptyList() {
		placesList.setEmptyView(placesFragmentView
				.findViewById(R.id.list_empty_item));
		empty_text
				.setText(HomeActivity.NO_PLACES);
	}

	private void setEmptyListConnection() {
		placesList.setEmptyView(placesFragmentView
				.findViewById(R.id.list_empty_item));
		empty_text
				.setText(HomeActivity.NO_CONNECTION);
	}

	public boolean networkStatus() {
		return AppStatus.getInstance(getActivity()).isOnline(getActivity());
	}

	/**
	 * The String params are ignored; the task reads the fragment's url and, once it finishes, its
	 * placesList.
	 */
	class LoadJsonTask extends
			AsyncTask<String, Void, ArrayList<PlacesResponse>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<PlacesResponse> doInBackground(String... params) {

			ArrayList<PlacesResponse> places = null;

			// A null stream makes the InputStreamReader constructor throw NullPointerException,
			// which is caught below and turns into a null result.
			InputStream source = Utils.retrieveStream(url);
			Gson gson = new Gson();

			JsonArray Jarray;
			try (Reader reader = new InputStreamReader(source)) {
				JsonParser parser = new JsonParser();
				// getAsJsonArray throws IllegalStateException when the top-level JSON value is not
				// an array, which also leads to a null result.
				Jarray = parser.parse(reader).getAsJsonArray();
			} catch (NullPointerException e) {
				// Every failure returns null, and onPostExecute treats null the same as an empty
				// list.
				return places;
			} catch (IllegalStateException e) {
				return places;
			} catch (JsonSyntaxException e) {
				return places;
			} catch (JsonIOException e) {
				return places;
			} catch (IOException e) {
				return places;
			}

			places = new ArrayList<PlacesResponse>();
			for (JsonElement obj : Jarray) {
				PlacesResponse place = gson.fromJson(obj, PlacesResponse.class);
				// Only an exact "country" match is kept; for example, elements typed country,
				// topic, country give a two-item list.
				if (place.cat_type.equals("country")) {
					places.add(place);
				}
			}

			return places;

		}

		@Override
		protected void onPostExecute(ArrayList<PlacesResponse> placesResp) {

			// placesList is cleared in onDestroyView, so a task that finishes after the view is
			// gone changes nothing.
			if (placesList == null) {
				return;
			}
			// An empty list after filtering also shows the no-places message, not an empty
			// adapter.
			if (placesResp != null && placesResp.size() > 0) {
				setList(placesResp);
			} else {
				setEmptyList();
			}

		}

	}

	public void setInitialState() {
		mPlace = DEFAULT_PLACE;
	}
	
	/**
	 * Stores mSelection as the place and always resets the topic to DEFAULT_TOPIC; commit writes
	 * synchronously and reports whether it succeeded.
	 */
	public boolean writeInstanceState(Context c) {
		SharedPreferences p = c.getSharedPreferences(PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putString(SELECTION_PLACE_KEY, mSelection);
		e.putString(SELECTION_TOPIC_KEY, DEFAULT_TOPIC);
		return e.commit();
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

	    @Override
	    public void onDestroyView() {
	        // placesList is cleared before the view is torn down so that a late onPostExecute sees
	        // null and returns without touching the view.
	        placesList = null;

	        super.onDestroyView();
	    }
	
}
