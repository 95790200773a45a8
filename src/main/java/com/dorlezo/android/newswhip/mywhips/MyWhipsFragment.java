/*
 * Builds the saved-entries screen by reading every entry from DatabaseHandler and listing them
 * through MyWhipsAdapter, or by showing a no-entries message when there are none. A tap hands over
 * to a new HomeFragment. A title containing a slash is passed in as a combined_url argument.
 * Country and category entries are first saved to the NewsWhipPrefs preferences, and then
 * HomeActivity switches fragments. The host activity must be a HomeActivity, or the cast fails.
 */
package com.dorlezo.android.newswhip.mywhips;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.dorlezo.android.newswhip.BaseSubFragment;
import com.dorlezo.android.newswhip.DatabaseHandler;
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.Utils;
import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.home.HomeFragment;
import com.dorlezo.android.newswhip.model.MyWhip;

import java.util.ArrayList;

public class MyWhipsFragment extends BaseSubFragment
{
	private View myWhipsFragmentView;
	public ListView myWhipsList;
	private ArrayList<MyWhip> myWhips;
	/**
	 * Static, and replaced with a new handler each time the view is created.
	 */
	public static DatabaseHandler db;
	public Activity mActivity;
	Tracker myTracker;
	protected String mSelectionTopic;
	protected String mSelectionPlace;
	public static final String SELECTION_TOPIC_KEY = "Selection_Topic";
	public static final String SELECTION_PLACE_KEY = "Selection_Place";
	public static final String PREFERENCES_FILE = "NewsWhipPrefs";
	public static final String DEFAULT_PLACE = "WorldWide";
	public static final String DEFAULT_TOPIC = "All Topics";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Inflated with a null root, so layout_ attributes on the layout's root element are
		// ignored.
		myWhipsFragmentView = inflater.inflate(R.layout.activity_mywhips, null);
		mActivity = getActivity();

        Typeface ej_rounded_book = Typeface.createFromAsset(mActivity.getAssets(), "ej_rounded_book-webfont.ttf");

		myWhipsList = (ListView) myWhipsFragmentView.findViewById(R.id.mywhipslist);

        TextView section_header_text = (TextView) myWhipsFragmentView.findViewById(R.id.section_header_text);
        section_header_text.setTypeface(ej_rounded_book);

        TextView section_subheader_text = (TextView) myWhipsFragmentView.findViewById(R.id.section_subheader_text);
        section_subheader_text.setTypeface(ej_rounded_book);

		Utils.setRightTabs(mActivity);

		db = new DatabaseHandler(mActivity);

		myWhips = db.getAllMyWhips();

		// With no entries, no adapter or click listener is set, and the empty message is shown
		// instead.
		if (!(myWhips.size()==0))
		{
			MyWhipsAdapter adapter = new MyWhipsAdapter(mActivity, myWhips);
			myWhipsList.setAdapter(adapter);
			myWhipsList.setCacheColorHint(Color.TRANSPARENT);
			myWhipsList.setOnItemClickListener(new ListView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Position indexes myWhips directly, which works because the adapter shows
					// that same list in the same order.
					MyWhip whip = myWhips.get(position);
					String title = whip.getTitle();
					String cat = whip.getCategory();
					Fragment HomeFrag = new HomeFragment();

					// A slash in the title takes precedence over the category; a category that is
					// neither country nor category matches no branch, so the tap does nothing.
					if(title.contains("/"))
					{
						Bundle bundle = new Bundle();
						bundle.putString("combined_url", title);
						HomeFrag.setArguments(bundle);
						((HomeActivity) mActivity).switchFragment(HomeFrag, "home_bg");
					}
					else if (cat.compareTo("country") == 0)
					{
						mSelectionPlace = title;
						// Saved with commit before the switch, so the new place is already stored
						// when HomeFragment is created; the stored topic stays as it was.
						writeInstanceStatePlace(mActivity);
						((HomeActivity) mActivity).switchFragment(HomeFrag, "home_bg");

					} else if (cat.compareTo("category") == 0)
					{
						mSelectionTopic = title;
						// Choosing a topic also resets the place to WorldWide, unlike choosing a
						// place, which keeps the topic.
						writeInstanceStateTopic(mActivity);
						((HomeActivity) mActivity).switchFragment(HomeFrag, "home_bg");

					}

				}
			});
		}
		else
		{
			TextView empty = (TextView) myWhipsFragmentView.findViewById(R.id.tv_no_mywhips);
			empty.setVisibility(View.VISIBLE);
            empty.setTypeface(ej_rounded_book);
		}

		// A screen view is tracked every time onCreateView runs, including when the user returns
		// to this fragment.
		myTracker = EasyTracker.getTracker();
		myTracker.trackView("MyWhips Section");

		return myWhipsFragmentView;
	}


	public boolean writeInstanceStateTopic(Context c)
	{
		SharedPreferences p = c.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putString(SELECTION_TOPIC_KEY, mSelectionTopic);
		e.putString(SELECTION_PLACE_KEY, DEFAULT_PLACE);
		// commit writes synchronously and returns whether it succeeded; the click handler ignores
		// that result.
		return e.commit();
	}

	public boolean writeInstanceStatePlace(Context c)
	{
		SharedPreferences p = c.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putString(SELECTION_PLACE_KEY, mSelectionPlace);
		return e.commit();
	}


	@Override
	public void onStart()
	{
		super.onStart();
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onDestroyView()
	{
		// Drops the list reference so the fragment does not keep the destroyed view hierarchy
		// alive.
		myWhipsList = null;
		super.onDestroyView();

	}
}
