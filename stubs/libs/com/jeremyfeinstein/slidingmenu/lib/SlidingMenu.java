// Stand-in for the SlidingMenu library: a small working replacement, not the original.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Root view of a SlidingFragmentActivity: child 0 is the menu, underneath, and child 1 the
 * content, on top. Opening shows the menu at the behind width and shifts the content right by
 * that width; closing hides the menu and puts the content back. There is no swipe gesture.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private int mBehindWidth;
	private boolean mShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Only the left menu exists here. */
	public void setMode(int mode) {
	}

	public void setBehindWidthRes(int resId) {
		mBehindWidth = getResources().getDimensionPixelSize(resId);
		show(mShowing);
	}

	/** The menu is not faded. */
	public void setFadeDegree(float degree) {
	}

	/** There is no swipe gesture; the menu opens and closes through toggle and showContent. */
	public void setTouchModeAbove(int mode) {
	}

	public void toggle() {
		show(!mShowing);
	}

	public void showContent() {
		show(false);
	}

	// Every addView variant ends here, so a newly added menu or content takes the current state.
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		show(mShowing);
	}

	private void show(boolean open) {
		mShowing = open;
		if (getChildCount() > 0) {
			View menu = getChildAt(0);
			menu.setVisibility(open ? View.VISIBLE : View.GONE);
			if (menu.getLayoutParams().width != mBehindWidth) {
				menu.setLayoutParams(new FrameLayout.LayoutParams(mBehindWidth,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		if (getChildCount() > 1) {
			getChildAt(1).setTranslationX(open ? mBehindWidth : 0);
		}
	}
}
