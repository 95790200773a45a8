/*
 * Shows one story page in a video-capable WebView, with a spinning loading cover, reload controls
 * and sharing. onCreate reads storyUrl, title and desc from the intent extras, so the activity
 * must be started with those extras. It sets a WebViewClient that sends video links to another app
 * and retries once on error, and a chrome client that drives the progress bar and cover. It then
 * loads the URL. Sharing uses a ShareFragment overlay tracked by shareOpen, a Twitter intent and a
 * Facebook UiLifecycleHelper that gets the activity's lifecycle calls. The share button, back
 * press and Facebook callbacks rely on shareOpen staying in step with the fragment back stack.
 */
package com.dorlezo.android.newswhip.story;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.dorlezo.android.newswhip.R;
import com.dorlezo.android.newswhip.video.VideoEnabledWebChromeClient;
import com.dorlezo.android.newswhip.video.VideoEnabledWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class StoryActivity extends FragmentActivity {
	private String storyUrl;
	private String title;
	private String desc;

	private VideoEnabledWebView webView;
	private ProgressBar status;
	private FrameLayout layout_image_cover;
	private View pageStatus;
	private TextView progressMessage;
	private VideoEnabledWebChromeClient webChromeClient;

	private ImageView coverImage;
	/**
	 * Starts true so the first load error triggers one automatic retry; nothing shown resets it,
	 * not even reload().
	 */
	private boolean reloadFlag = true;
	/**
	 * Once progress passes 80 or reaches 100 this becomes false, so later low progress values do
	 * not show the cover image again.
	 */
	private boolean showFurther = true;
	/**
	 * True while the share overlay is believed to be on the back stack; the share button, back
	 * press and Facebook callbacks all read or clear it.
	 */
	protected boolean shareOpen = false;

	Typeface ej_rounded_demi;
	Typeface ej_rounded_book;

	private Context mContext;
	public TextView peoplePowered;
	
	public Button btnShareFacebook;
	public UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// callback is a field initializer, so it is already assigned when onCreate runs even
		// though it is declared further down.
		uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
		
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
		setContentView(R.layout.activity_story);

		Bundle b = getIntent().getExtras();
		storyUrl = b.getString("storyUrl");
		title = b.getString("title");
		desc = b.getString("desc");

		mContext = this;
		// pick a random background image
		TypedArray imgs = getResources().obtainTypedArray(R.array.loading_images); 
		// Picks index 0 to 4 of the loading_images array for the background.
		int rnd = new Random().nextInt(5); 
		
		if(imgs != null){
			RelativeLayout storyBgImage = (RelativeLayout)findViewById(R.id.storyBgImage);
			storyBgImage.setBackgroundResource(imgs.getResourceId(rnd, -1));
			// The TypedArray is recycled once the resource id has been read.
			imgs.recycle();
		}

		ej_rounded_demi = Typeface.createFromAsset(getAssets(),
				"ej_rounded_demi-webfont.ttf");
		ej_rounded_book = Typeface.createFromAsset(getAssets(),
				"ej_rounded_book-webfont.ttf");
		webView = (VideoEnabledWebView) findViewById(R.id.story_webview);
		status = (ProgressBar) findViewById(R.id.status);
		
		layout_image_cover = (FrameLayout) findViewById(R.id.layout_image_cover);
		layout_image_cover.setVisibility(View.VISIBLE);
		
		TextView peoplePowered = (TextView)findViewById(R.id.peoplePowered);
		peoplePowered.setTypeface(ej_rounded_book);
		
		coverImage = (ImageView) findViewById(R.id.story_image_cover);
		// Spins the cover image around its own center, taking six seconds per turn and repeating
		// until the view is hidden.
		RotateAnimation anim = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF , 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(6000);
		coverImage.startAnimation(anim);

		pageStatus = findViewById(R.id.pageStatus);
		progressMessage = (TextView) findViewById(R.id.progressMessage);

		ImageButton back_button = (ImageButton) findViewById(R.id.story_back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView reloadButton = (ImageView) findViewById(R.id.story_refresh_button);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		Button progressReload = (Button) findViewById(R.id.progressReload);
		progressReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		
		ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final Fragment shareFragment = new ShareFragment();
				
                // The share button toggles: the first tap adds the overlay, and the next tap pops
                // it.
                if (!shareOpen) {
                	
                	Bundle bundle = new Bundle();
            		bundle.putString("url", storyUrl);
            		bundle.putString("title", title);
            		bundle.putString("desc", desc);
            		shareFragment.setArguments(bundle);
            		FragmentManager fragmentManager = getSupportFragmentManager();
            		// The overlay is added to the back stack so that popBackStack can remove it
            		// later.
            		fragmentManager
            		.beginTransaction().add(R.id.overlay_fragment_container, shareFragment).addToBackStack(null)
            		.commit();
                    
            		shareOpen = true;
                }
                else {
                	// The pop only happens when the back stack has an entry, but shareOpen is
                	// cleared either way.
                	int count = getSupportFragmentManager().getBackStackEntryCount();
                	if(count > 0)
                		getSupportFragmentManager().popBackStack(); 
                   	shareOpen = false;
                }
			}
		});
		
		ImageView twitterButton = (ImageView) findViewById(R.id.authButtonTwitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				simpleShare(storyUrl);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// don't let webview hijack browser
				if (url.contains(".mp4") || url.contains(".3gp")
						|| url.contains("rtsp")) {
					// open the video externally
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					// After handing the video off, the WebView reloads the story page.
					view.loadUrl(storyUrl);
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView's own handling, so every navigation goes
				// through the loadUrl calls above.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// on a page load error, attempt to reload once
				// if the attempt is unsuccessful, display an error
				// message and a button to reload
				if (reloadFlag) {
					view.loadUrl(storyUrl);
					// Clearing the flag after the first retry means the next error shows the error
					// panel instead of looping.
					reloadFlag = false;
				} else {
					pageStatus.setVisibility(View.VISIBLE);
					progressMessage
							.setText(getString(R.string.error_webview_text));
					String summary = "";
					// Loads blank content over the failed page so that only the error panel is
					// visible.
					webView.loadDataWithBaseURL("file:///android_asset/",
							summary, "text/html", "UTF-8", null);
				}
			}

		});

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		View nonVideoLayout = findViewById(R.id.activity_story_view);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.webViewPlaceholder);
		View loadingView = getLayoutInflater().inflate(
				R.layout.view_loading_video, null);
		// The two layouts and loadingView let the client move video between the page and
		// fullscreen.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout,
				videoLayout, loadingView, webView)
		{
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
		        
				// The bar is shown again only while a load is under 100 and the activity is not
				// finishing.
				if(progress < 100 && status.getVisibility() == ProgressBar.GONE && !(((FragmentActivity)mContext).isFinishing())) { 
		            status.setVisibility(ProgressBar.VISIBLE);
		        }
		        status.setProgress(progress);
		        
		        // For example, progress 40 shows the cover image while showFurther is set, and
		        // progress 85 hides both the image and its frame for good.
		        if ((progress < 50) && showFurther) {
					coverImage.setVisibility(View.VISIBLE);
				}
				
				if (progress > 80) {
					coverImage.setVisibility(View.GONE);
					layout_image_cover.setVisibility(View.GONE);
					showFurther = false;
				}
				
				// At 100 the progress bar is hidden as well, unless the activity is finishing.
				if(progress == 100 && !(((FragmentActivity)mContext).isFinishing())){
					coverImage.setVisibility(View.GONE);
					status.setVisibility(ProgressBar.GONE);
					showFurther = false;
				}
		    }
		};

		webChromeClient
				.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
					@Override
					public void toggledFullscreen(boolean fullscreen) {
					}
				});

		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl(storyUrl);
	}

	 /**
	  * The button is looked up on every state change and only exists while it is part of the
	  * current layout; when the session closes, any open overlay is popped too.
	  */
	 private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		 btnShareFacebook = (Button) findViewById(R.id.btnShareFacebook);
		 if(btnShareFacebook != null){
			 if (state.isOpened()) {
				 btnShareFacebook.setVisibility(View.VISIBLE);
			 }else if (state.isClosed()) {
				 btnShareFacebook.setVisibility(View.GONE);
				 int count = getSupportFragmentManager().getBackStackEntryCount();
		   		 if(count > 0){
		   			getSupportFragmentManager().popBackStack();
		   			shareOpen = false;
		   		}	
			 }
		 }
		
	}
	
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	/**
	 * onResume, onSaveInstanceState, onPause, onActivityResult and onDestroy all forward to
	 * uiHelper, which the Facebook session code needs.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // When a Facebook share completes, the overlay is popped and a toast confirms it; errors
	    // are only logged.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	           
	        	int count = getSupportFragmentManager().getBackStackEntryCount();
	       		if(count > 0){
	       			getSupportFragmentManager().popBackStack();
	       			shareOpen = false;
	       		}
	       		
	       		Toast.makeText(mContext, "Story successfully shared.", Toast.LENGTH_SHORT).show();
	        }
	    });
	}

	public void simpleShare(String event_share_url) {
		try {
			// encodes the url so that it can be presented in the body of the
			// tweet, then opens a twitter intent that mentions @NewsWhip
			String url = "https://twitter.com/intent/tweet?source=webclient&text="
					+ URLEncoder.encode(event_share_url, "UTF-8") + " @NewsWhip";
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(Intent.createChooser(i, getString(R.string.share_text)));

		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Hides the error panel and loads the story again; reloadFlag is not reset, so another error
	 * shows the panel right away.
	 */
	private void reload() {
		webView.loadUrl(storyUrl);
		pageStatus.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// A video playing full screen takes the back press first, then an open share overlay,
		// then the web view history, and only then the activity.
		if (!webChromeClient.onBackPressed()) {
			if (shareOpen) {
				getSupportFragmentManager().popBackStack();
				shareOpen = false;
			} else if (webView.canGoBack()) {
					webView.goBack();
			} else {
				// Standard back button implementation (for example this
				// could close the app)
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is cleared, blanked and destroyed before super.onDestroy, and setting it to
		// null keeps the null check here from running twice.
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);

			webView.loadUrl("about:blank");

			webView.destroy();
			webView = null;
		}

		super.onDestroy();
		 uiHelper.onDestroy();
	}
}
