/*
 * Binds a list of Story objects to rows of R.layout.story_list_item. Each row shows the headline,
 * preview, age, author and rounded scores, and the flag and story images load asynchronously
 * through the shared ImageLoader singleton. The constructor reads the saved topic colour from
 * shared preferences, configures and initialises the global image loader, and loads two typefaces.
 * getView then fills a reused StoryViewHolder and makes a click on the row's main section open
 * StoryActivity, passing the story's link, headline and description as extras.
 */
package com.dorlezo.android.newswhip.story;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.model.Story;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.URLConnectionImageDownloader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class deals with populating a list with stories, their scores and images.
 */
public class StoryListAdapter extends ArrayAdapter<Story>{
	
	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups; getView stores
	 * it as the row's tag at the end of each bind.
	 */
	static class StoryViewHolder {
		RelativeLayout main_section;
		TextView headline;
		TextView previewtext;		
		TextView pubtime;
		TextView viaurl;
		ImageView image;
		ImageView location;
		TextView newswhipcount;
		TextView detail_facebook_score;
		TextView detail_twitter_score;
		TextView detail_score_time;
		View divider;
	}
	
	private ArrayList<View> current_related_item = new ArrayList<View>();

	private final Activity mActivity;
	private final List<Story> values;
	
	/**
	 * Loaded by readInstanceState during construction; it is an empty string when no colour has
	 * been saved.
	 */
	protected String mSelectionColor;
	
	/**
	 * These are the same file name and colour key that TopicsListAdapter.writeInstanceState writes
	 * to, so the topic picked there is what readInstanceState reads here.
	 */
	public static final String PREFERENCES_FILE = "NewsWhipPrefs";
	public static final String SELECTION_TOPIC_COLOR_KEY = "Cat_Color";
	
	/**
	 * Options for both displayImage calls in getView: a placeholder drawable while loading and for
	 * empty URIs, RGB_565 bitmaps (2 bytes per pixel instead of 4), and disc caching.
	 */
	DisplayImageOptions displayOptions;
	
	Typeface ej_rounded_demi;
	Typeface ej_rounded_book;
	
	public StoryListAdapter(Activity context, List<Story> values) {
		super(context, R.layout.story_list_item , values);
		this.mActivity = context;
		this.values = values;
		
		// readInstanceState reads preferences through mActivity, so it has to run after that field
		// is assigned.
		readInstanceState();
		
		File cacheDir = context.getCacheDir();
		// LimitedAgeDiscCache takes the maximum age in seconds: 2 * 24 * 60 * 60 = 172800 seconds,
		// or two days.
		long cacheTime = 2 * 24 * 60 * 60; // Cache imagesDir for 2 days
		
		// Five loader threads run just below normal priority, with a 10 MB memory cache and 5000
		// ms connect and 20000 ms read timeouts. LIFO order loads the most recently requested
		// images first, which are the rows just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				  .threadPoolSize(5)
		          .threadPriority(Thread.NORM_PRIORITY - 1)
		          .denyCacheImageMultipleSizesInMemory()
		          .memoryCacheSize(10 * 1024 * 1024) // 10mb
		          .denyCacheImageMultipleSizesInMemory()
		          .discCache(new LimitedAgeDiscCache(cacheDir, cacheTime))
		          .imageDownloader(new URLConnectionImageDownloader(5000, 20000))
		          .tasksProcessingOrder(QueueProcessingType.LIFO)
		          .defaultDisplayImageOptions(new DisplayImageOptions.Builder().build())
		          .build();
		
		// init configures the process-wide ImageLoader instance that getView uses for both images.
		ImageLoader.getInstance().init(config);
		
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.placeholder)
		.showImageForEmptyUri(R.drawable.placeholder)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc()
		.build();
		
		//Typefaces for ui elements
		ej_rounded_demi = Typeface.createFromAsset(context.getAssets(), "ej_rounded_demi-webfont.ttf");
		ej_rounded_book = Typeface.createFromAsset(context.getAssets(), "ej_rounded_book-webfont.ttf");

	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		StoryViewHolder holder;
		View rowView = convertView;

		// A recycled view without a tag is handled the same as no view, so a fresh row is inflated
		// and a new holder is built.
		if (rowView == null || rowView.getTag() == null) {
			holder = new StoryViewHolder();

			rowView = inflater.inflate(R.layout.story_list_item, parent, false);

			holder.main_section = (RelativeLayout) rowView.findViewById(R.id.story_main_parent);

			holder.headline = (TextView) rowView.findViewById(R.id.story_headline);
			holder.previewtext = (TextView) rowView.findViewById(R.id.story_preview);
			holder.pubtime = (TextView)rowView.findViewById(R.id.story_publish_time);
			holder.viaurl =  (TextView)rowView.findViewById(R.id.story_via_url);
			holder.image = (ImageView)rowView.findViewById(R.id.story_image);
			holder.location = (ImageView)rowView.findViewById(R.id.story_flag);
			
			holder.newswhipcount = (TextView)rowView.findViewById(R.id.story_info_shares);
			holder.detail_facebook_score = (TextView)rowView.findViewById(R.id.story_info_facebookscore);
			holder.detail_twitter_score = (TextView)rowView.findViewById(R.id.story_info_tweetscore);
			holder.detail_score_time = (TextView)rowView.findViewById(R.id.story_info_scoretime);

			holder.divider =  rowView.findViewById(R.id.story_divider);

		} else {
			holder = (StoryViewHolder)rowView.getTag();
		}
		
		final Story current_story = values.get(position);
		
		holder.headline.setText(current_story.headline);
		holder.previewtext.setText(current_story.description);
		// Joins the duration and unit directly; for example, timeDur 3 with timeType "h" gives "3h
		// ago".
		holder.pubtime.setText(current_story.timeDur + current_story.timeType + " ago");
		holder.viaurl.setText(current_story.author);
		// Math.ceil rounds the score up and the "#" pattern drops decimals, so 12.2 becomes 13.0
		// and then "13".
		String countString = new DecimalFormat("#").format(Math.ceil(current_story.score));
		holder.newswhipcount.setText(countString);
		holder.detail_facebook_score.setText(Integer.toString(current_story.fbScore));
		holder.detail_twitter_score.setText(Integer.toString(current_story.twScore));
		
		// Set time string for FB Score and Twitter Score
		
		int timeDur = current_story.timeDur;
		
		// With a null timeType the score-time label is cleared, so a recycled row does not keep
		// the previous story's text.
		if (current_story.timeType != null)
		{
			// Any timeType other than "h" is shown as minutes. For example, "h" with 1 gives "last
			// 1 hr:", "h" with 5 gives "last 5 hrs:", and "m" with 5 gives "last 5 min:".
			if (current_story.timeType.compareTo("h") == 0)
			{
				// If one hour only.
				if (timeDur == 1)
					holder.detail_score_time.setText("last " + timeDur + " hr:");
				else
					holder.detail_score_time.setText("last " + timeDur + " hrs:");
			}
			else
			{
				holder.detail_score_time.setText("last " + timeDur + " min:");
			}
		}
		else
		{
			holder.detail_score_time.setText("");
		}
	
		holder.newswhipcount.setTypeface(ej_rounded_book);
		holder.detail_facebook_score.setTypeface(ej_rounded_book);
		holder.detail_twitter_score.setTypeface(ej_rounded_book);
		holder.detail_score_time.setTypeface(ej_rounded_book);
		holder.headline.setTypeface(ej_rounded_demi);
		holder.previewtext.setTypeface(ej_rounded_demi);
		
		// A new listener is set on every bind because it captures this position's story, and a
		// recycled row would otherwise open the story it showed before.
		holder.main_section.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, StoryActivity.class);
				String story_link = current_story.link;
				intent.putExtra("storyUrl", story_link);
				intent.putExtra("title", current_story.headline);
				intent.putExtra("desc", current_story.description);
				mActivity.startActivity(intent);
				
			}
		}); 
		
		ImageLoader.getInstance().displayImage(current_story.countryFlagLocation, holder.location , displayOptions);
		ImageLoader.getInstance().displayImage(current_story.image, holder.image , displayOptions);
        
        // The tag is set on every bind so that newly inflated rows also carry their holder for
        // later reuse.
        rowView.setTag(holder);
		
		return rowView;
	}
	
	/**
	 * Refreshes mSelectionColor from the shared preference file; it falls back to an empty string
	 * when the key is absent.
	 */
	public void readInstanceState(){
        SharedPreferences p = mActivity.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        mSelectionColor = p.getString(SELECTION_TOPIC_COLOR_KEY, "");
    }
		
}
