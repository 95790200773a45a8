/*
 * Renders each category as a row of R.layout.place_list_item: a heading in the category's colour,
 * with one TextView per subcategory added below it at runtime. Clicking the heading or a
 * subcategory records the choice in the saved whips database through addToMyWhips, then
 * writeInstanceState stores the topic, parent and colour in shared preferences. The click then
 * sets the tab text and swaps in a new HomeFragment, which casts context to HomeActivity. In
 * addToMyWhips, a title not yet saved is added directly while getSavedMyWhipCount is at most 7;
 * otherwise the whip with the lowest query count is deleted first. A title that is already saved
 * is passed to updateMyWhip instead.
 */
package com.dorlezo.android.newswhip.topics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.android.newswhip.DatabaseHandler;
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.home.HomeFragment;
import com.dorlezo.android.newswhip.model.MyWhip;
import com.dorlezo.android.newswhip.model.PlacesResponse;
import com.dorlezo.android.newswhip.model.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class TopicsListAdapter extends ArrayAdapter<PlacesResponse> {
  private final Context context;
  private final List<PlacesResponse> values;
  
  Typeface ej_rounded_demi;
  Typeface ej_rounded_book;
  
  private DatabaseHandler db;
  
  /**
   * Set by addToMyWhips to the saved whip whose title matches the clicked text.
   */
  MyWhip existingWhip;
  private int saves_size;
  private ArrayList<MyWhip> saves;
  
  /**
   * Only setInitialState writes this field.
   */
  protected String mTopic;
  
  /**
   * These three are set by the click handlers just before writeInstanceState persists them.
   */
  protected String mSelection;
  protected String mSelectionParent;
  protected String mSelectionColor;
  
  public Resources res;
  
  public static final String PREFERENCES_FILE = "NewsWhipPrefs";
  public static final String SELECTION_TOPIC_KEY = "Selection_Topic";
  public static final String SELECTION_TOPIC_PARENT_KEY = "Selection_Parent_Topic";
  public static final String SELECTION_TOPIC_COLOR_KEY = "Cat_Color";
  
  public static final String DEFAULT_TOPIC = "All Topics";

  public TopicsListAdapter(Context context, List<PlacesResponse> values) {
    super(context, R.layout.place_list_item, values);
    this.context = context;
    this.values = values;
    ej_rounded_demi = Typeface.createFromAsset(context.getAssets(), "ej_rounded_demi-webfont.ttf");
    ej_rounded_book = Typeface.createFromAsset(context.getAssets(), "ej_rounded_book-webfont.ttf");
    
    this.res = context.getResources();
  }
  

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Every call inflates a fresh row and ignores convertView, so the subcategory views added
    // below never pile up on a reused row.
    View rowView = inflater.inflate(R.layout.place_list_item, parent, false);
    RelativeLayout placeParent = (RelativeLayout) rowView.findViewById(R.id.cat_parent_item);
    final TextView placeText = (TextView) rowView.findViewById(R.id.place);
    final PlacesResponse current_place = values.get(position);
    
    placeText.setText(current_place.cat);
    // catColor must be a string that Color.parseColor accepts, such as "#FF8800"; anything else
    // throws IllegalArgumentException.
    placeText.setTextColor(Color.parseColor(current_place.catColor));
    placeText.setTypeface(ej_rounded_demi);
    placeText.setBackgroundDrawable(res.getDrawable(R.drawable.item_selector));
    
    // A new handler is created on each bind; addToMyWhips closes it at the end of every click.
    db = new DatabaseHandler(context);
    
    int prevTextViewId = 0;
    
    placeText.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Select the topic and show it on the home screen
			String topic = (String) placeText.getText();
			addToMyWhips("category",topic,current_place.cat);	
			mSelection = topic;
			mSelectionParent = current_place.cat;
			mSelectionColor = current_place.catColor;

			if (!writeInstanceState(context))
				Toast.makeText(context, "Failed to write state!", Toast.LENGTH_LONG).show();
			
			((HomeActivity) context).setTopicTabText(topic);
			((HomeActivity) context).switchFragment(new HomeFragment(), "home_bg");

	}});
    
    if(current_place.subCatArray != null){
    	for(SubCategory subcat: current_place.subCatArray){
    		TextView subcat_textview = new TextView(context);
    		subcat_textview.setText(subcat.cat);
    		subcat_textview.setTypeface(ej_rounded_demi);
    		subcat_textview.setTextColor(0xFF595959);
    		subcat_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    		subcat_textview.setPadding(0, 8, 0, 8);
    		// Ids run 1, 2, 3 within each row. Each subcategory is placed BELOW the previous id,
    		// and the first BELOW the heading, so three subcategories stack as heading, 1, 2, 3.
    		// The ids only need to be unique inside placeParent.
    		int curTextViewId = prevTextViewId+1;
    		subcat_textview.setId(curTextViewId);
    		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    		if(curTextViewId == 1)
	    		lay.addRule(RelativeLayout.BELOW, placeText.getId());
	    	else
	    		lay.addRule(RelativeLayout.BELOW, prevTextViewId);
    		subcat_textview.setLayoutParams(lay);
    		subcat_textview.setPadding(0,8,0,8);
    		subcat_textview.setBackgroundDrawable(res.getDrawable(R.drawable.item_selector));
    		
    		prevTextViewId = curTextViewId;
    		placeParent.addView(subcat_textview);
    		
    		subcat_textview.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Select the subtopic and show it on the home screen
    				String topic = (String) subcat_textview.getText();
    				addToMyWhips("category",topic,current_place.cat);	
    				mSelection = topic;
    				mSelectionParent = current_place.cat;
    				mSelectionColor = current_place.catColor;

    				if (!writeInstanceState(context))
    					Toast.makeText(context, "Failed to write state!", Toast.LENGTH_LONG).show();
    				
    				((HomeActivity) context).setTopicTabText(topic);
    				((HomeActivity) context).switchFragment(new HomeFragment(), "home_bg");
                }
        });
    	}
    }
 
    return rowView;
  }
  
/**
 * Resets mTopic to the "All Topics" default.
 */
public void setInitialState(){
	mTopic = DEFAULT_TOPIC;
}
  
  /*
   * Saves the selected topic, its parent topic and its colour to the shared preferences.
   */
  public boolean writeInstanceState(Context c){
      SharedPreferences p = c.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
      SharedPreferences.Editor e = p.edit();
      e.putString(SELECTION_TOPIC_KEY, mSelection);
      e.putString(SELECTION_TOPIC_PARENT_KEY, mSelectionParent);
      e.putString(SELECTION_TOPIC_COLOR_KEY, mSelectionColor);
      // commit returns false if the write fails, which makes the click handlers show the failure
      // toast.
      return e.commit();
  }
  
  public void addToMyWhips(String cat_type, String cat, String parent){
  	
  	// Re-reads every saved whip on each call, so the duplicate check sees the current database
  	// contents.
  	saves = db.getAllMyWhips();
  	saves_size = saves.size();
  	
  	boolean isPresent = false;
  	
  	//If query is already present
  	for(int i = 0 ; i < saves_size ; i++){
  		if(cat.compareTo(saves.get(i).getTitle())==0){
  			existingWhip = saves.get(i);
  			isPresent = true;
  		}
  	}	
  	
  	//Add new whip if unique
  	if(!isPresent){  		
  		// With a count of 7 the new whip is simply added. At 8 or more, one whip is evicted first,
  		// so the count does not grow past that point.
  		if(db.getSavedMyWhipCount() <= 7){ //new input
  			db.addMyWhip(new MyWhip(cat_type, cat,parent),true);
  			saves = db.getAllMyWhips();
  			saves_size = saves.size();
  		}else{ //delete old whip with least number of accesses, and insert new one
  			int min=saves.get(0).getQueryCount();
  			MyWhip minWhip = saves.get(0);
  			for(MyWhip myWhip : saves){
  				int current = myWhip.getQueryCount();
  				// The strict comparison keeps the earliest whip in list order when several share
  				// the lowest query count.
  				if(current<min){
  					min=current;						//update min
  					minWhip = myWhip;
  				}
  			}
  			db.deleteMyWhip(minWhip);					//delete min from db
  			db.addMyWhip(new MyWhip(cat_type,cat,parent),true);	//add new whip
  			saves = db.getAllMyWhips();
  			saves_size = saves.size();
  		}
  	}else{	//update query count
  		db.updateMyWhip(existingWhip);
  	}
  	
  	// Closes the handler created in getView for this row.
  	db.close();
  }
  
  
}
