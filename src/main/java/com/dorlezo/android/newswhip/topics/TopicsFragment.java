/*
 * Shows the list of topic categories. When AppStatus reports the device online, onCreateView
 * starts LoadJsonTask; offline, it shows the no-connection empty view instead. The task parses a
 * JSON array of topics, either from a copy cached in shared preferences that is under ten days old
 * or from the stream at R.string.cat_url, which it then caches with a timestamp. Entries whose
 * cat_type is "category" become PlacesResponse items, and onPostExecute hands them to
 * TopicsListAdapter, or shows the no-topics text when the task returns null. onDestroyView clears
 * topicsList, so a task that finishes later skips setting the adapter.
 */
package com.dorlezo.android.newswhip.topics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.Utils;
import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.model.PlacesResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class TopicsFragment extends BaseSubFragment {
	
	private View topicsFragmentView;
    public Activity mActivity;
    
    public ListView topicsList;
	
	ArrayList<PlacesResponse> topics;
	TextView empty_text;
	
	Tracker myTracker;
	
	private LoadJsonTask loadJsonTask;
	
    /**
     * Set from R.string.cat_url in onCreateView before the task starts; the background task reads
     * this field.
     */
    public String url;
	
	/**
	 * The preference file shared with the adapters, plus keys for the cached topics JSON and the
	 * time it was saved, in epoch milliseconds.
	 */
	public static final String PREFERENCES_FILE = "NewsWhipPrefs";
	public static final String PREF_TOPICS_FEED = "topics_cache";
	public static final String PREF_TOPICS_FEED_TIME = "cache_time";
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		topicsFragmentView = inflater.inflate(R.layout.activity_topics, null);
        mActivity = getActivity();
      
        //Typefaces for ui
        Typeface ej_rounded_book = Typeface.createFromAsset(mActivity.getAssets(), "ej_rounded_book-webfont.ttf");
         
        url = getString(R.string.cat_url);
        topicsList = (ListView) topicsFragmentView.findViewById(R.id.placeslist);
     
        TextView section_header_text = (TextView) topicsFragmentView.findViewById(R.id.section_header_text);
        section_header_text.setTypeface(ej_rounded_book);
        
        TextView section_subheader_text = (TextView) topicsFragmentView.findViewById(R.id.section_subheader_text);
        section_subheader_text.setTypeface(ej_rounded_book);
        
        Utils.setRightTabs(mActivity);
        
        empty_text = (TextView)topicsFragmentView.findViewById(R.id.list_empty_item);
        
        // When offline, no task is started, so the list shows only the no-connection empty view.
        if(networkStatus())
        {
        	// Fetch from online.
        	loadJsonTask = new LoadJsonTask();
        	loadJsonTask.execute();
        }
        else
        {
        	setEmptyListConnection();
        }
        
        // Reports a view of this section to analytics each time the fragment's view is created.
        myTracker = EasyTracker.getTracker();
        myTracker.trackView("Topics Section");
        
    	return topicsFragmentView;
    }
	
	 class LoadJsonTask extends AsyncTask<String, Void, ArrayList <PlacesResponse>> {

	     @Override
	     protected void onPreExecute(){ 
	     }

	     @SuppressWarnings("resource")
		@Override
	     protected ArrayList<PlacesResponse> doInBackground(String... params){
	         
	         // Only the branch without a usable cached copy reads from this stream.
	         InputStream source = Utils.retrieveStream(url);

	         ArrayList<PlacesResponse> list = null;
	         JsonArray Jarray = null;
	         Gson gson = new Gson();   
	         JsonParser parser = new JsonParser();
	         
	         // null means there is no stored JSON, the stored value is empty, or it is ten days
	         // old or more.
	         String cache = getTopicsfromPrefs();
	         if (cache == null){
		         // The reader is closed by try-with-resources. A null stream throws
		         // NullPointerException in the InputStreamReader constructor, and a JSON value
		         // that is not an array throws IllegalStateException. Either way the task returns
		         // null, which leads to the no-topics message.
		         try (Reader reader = new InputStreamReader(source)) {
		              Jarray = parser.parse(reader).getAsJsonArray();
		             } catch (NullPointerException | IllegalStateException | JsonSyntaxException
		            		 | JsonIOException | IOException e) {
		              return list;
		             }
		         
		         //Save topics list to Shared Preferences
		         cacheTopicsList(Jarray.toString());
	         }
	         else
	        	 Jarray = parser.parse(cache).getAsJsonArray();	
	         
	         // Assigned on the background thread; the returned list is what the UI thread receives
	         // in onPostExecute.
	         topics = new ArrayList<PlacesResponse>();
	         
	         for(JsonElement obj: Jarray){
	             PlacesResponse topic = gson.fromJson(obj, PlacesResponse.class);
	             // Entries of any other cat_type are dropped from the list.
	             if(topic.cat_type.equals("category"))
	            	 topics.add(topic);
	         }

	         list = topics;
	         
	         return list;
	     }

	     @Override
	     protected void onPostExecute(ArrayList<PlacesResponse> topicsResp) {

	        	// A null result comes only from the failed-download-or-parse branch; an empty list
	        	// still gets an adapter.
	        	if(topicsResp == null) {
	        		setEmptyList();
	        	}else {
	      	        TopicsListAdapter adapter = new TopicsListAdapter(mActivity, topicsResp);
	      	        
	      	        if(topicsList!=null){
		      	        topicsList.setAdapter(adapter);
		      	        topicsList.setItemsCanFocus(true);
		      	        // A transparent cache colour hint stops the list drawing a solid colour
		      	        // behind rows while scrolling.
		      	        topicsList.setCacheColorHint(Color.TRANSPARENT);
	      	        }	      	        
	        	}
	     }
	 }
	 
	 /**
	  * Unlike the offline path, this can run after onDestroyView has nulled topicsList, so the
	  * list is checked before the empty view is attached.
	  */
	 private void setEmptyList(){
		 if (topicsList != null)
			 topicsList.setEmptyView(topicsFragmentView.findViewById(R.id.list_empty_item));
   	 	 empty_text.setText(HomeActivity.NO_TOPICS);
	 }
	 
	 private void setEmptyListConnection(){
		 topicsList.setEmptyView(topicsFragmentView.findViewById(R.id.list_empty_item));
	 	 empty_text.setText(HomeActivity.NO_CONNECTION);
	 }
	 
	 public boolean networkStatus(){
		 return AppStatus.getInstance(getActivity()).isOnline(getActivity());
	 }

	/**
	 * commit writes synchronously and returns whether it succeeded. The saved timestamp is what
	 * getTopicsfromPrefs compares against to decide whether the cache is fresh.
	 */
	public boolean cacheTopicsList(String cachedJSON)
	{
			SharedPreferences p = mActivity.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		    
			SharedPreferences.Editor e = p.edit();
			e.putString(PREF_TOPICS_FEED, cachedJSON);
			
			long cacheTime = System.currentTimeMillis();
			e.putLong(PREF_TOPICS_FEED_TIME, cacheTime);
			
			return e.commit();
	}
		
	public String getTopicsfromPrefs()
	{
		SharedPreferences p = mActivity.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		String strTopics = p.getString(PREF_TOPICS_FEED, "");
		Long cacheTime = p.getLong(PREF_TOPICS_FEED_TIME, 0);
		
		// A timestamp of 0 is the default when none has been stored, so it counts as no cache.
		if (cacheTime.compareTo(0L) != 0){
			Log.v("app", "" + Math.abs(cacheTime - System.currentTimeMillis()));
			// 10 * 24 * 60 * 60 * 1000 = 864000000 ms, which fits in an int. Math.abs means a
			// timestamp up to ten days in the future is also accepted.
			if (Math.abs(cacheTime - System.currentTimeMillis()) < 10 * 24 * 60 * 60 * 1000){  //converting days since cache to millisecs
				if (strTopics != null && strTopics.length() != 0)
					return strTopics;
			}
		}
		return null;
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
		super.onDestroyView();
		// Nulled so that a LoadJsonTask finishing after the view is gone skips setAdapter.
		this.topicsList = null;
	}
}
