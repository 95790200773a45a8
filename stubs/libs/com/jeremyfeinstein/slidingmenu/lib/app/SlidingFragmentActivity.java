// Stand-in for the SlidingMenu library: a small working replacement, not the original.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window holds a SlidingMenu: the menu from setBehindContentView
 * underneath and the layout from setContentView on top.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private View mMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	/**
	 * Only inflates the menu; nothing reaches the window before setContentView, so window
	 * features can still be requested.
	 */
	public void setBehindContentView(int layoutResID) {
		mMenu = getLayoutInflater().inflate(layoutResID, null);
	}

	/**
	 * Can be called again: the old content is dropped and the same menu view is put back under
	 * the new content, so listeners on the menu survive.
	 */
	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu root = getSlidingMenu();
		root.removeAllViews();
		root.addView(mMenu != null ? mMenu : new View(this));
		getLayoutInflater().inflate(layoutResID, root);
		super.setContentView(root);
	}
}
