/*
 * Stand-in for com.slidingmenu.lib.app.SlidingFragmentActivity of the SlidingMenu library, which
 * is not part of this repository. It keeps only what the screens call, on top of the
 * support-v4 FragmentActivity.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

/**
 * An activity whose window holds a SlidingMenu: setContentView fills its content frame and
 * setBehindContentView its menu frame. Both are in the window, so findViewById finds the views
 * of either, whether the menu shows or not.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	/**
	 * Makes the SlidingMenu and sets it as the window's content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	/**
	 * Inflates the layout into the content frame, replacing what was there.
	 */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(layoutResID);
	}

	/**
	 * Inflates the layout into the menu frame, replacing what was there.
	 */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	/**
	 * Returns the SlidingMenu made in onCreate.
	 */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Shows or hides the menu, unless sliding is disabled.
	 */
	public void toggle() {
		slidingMenu.toggle();
	}

	/**
	 * Does nothing: the window's title or action bar is outside the SlidingMenu here, so it
	 * never slides.
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
