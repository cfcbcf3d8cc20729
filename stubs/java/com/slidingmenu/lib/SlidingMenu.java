/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu of the SlidingMenu library, which is not part of
 * this repository. It keeps only what the screens call: the menu sits beside the content and is
 * shown or hidden at once, without drag gestures or animation.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of two frames, the menu and the content. The menu starts hidden; while it shows, the
 * content keeps the behind offset's width and the menu takes the rest.
 */
public class SlidingMenu extends LinearLayout {

	/** The menu is on the left of the content (the default). */
	public static final int LEFT = 0;

	/** The menu is on the right of the content. */
	public static final int RIGHT = 1;

	/** No touch starts a slide. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout content;
	private final FrameLayout menu;
	private int mode;
	private int behindOffset;
	private boolean slidingEnabled = true;

	/**
	 * Makes the row with the menu on the left, hidden.
	 */
	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		menu = new FrameLayout(context);
		menu.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		showContent();
		setMode(LEFT);
	}

	/**
	 * Inflates the layout into the content frame, replacing what was there.
	 */
	public void setContent(int layoutResID) {
		fill(content, layoutResID);
	}

	/**
	 * Inflates the layout into the menu frame, replacing what was there.
	 */
	public void setMenu(int layoutResID) {
		fill(menu, layoutResID);
	}

	private void fill(FrameLayout frame, int layoutResID) {
		frame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, frame, true);
	}

	/**
	 * Sets how many pixels of the content stay visible while the menu shows; it applies from the
	 * next showMenu.
	 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	/**
	 * Puts the menu on the LEFT or RIGHT of the content.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		removeAllViews();
		addView(mode == RIGHT ? content : menu);
		addView(mode == RIGHT ? menu : content);
	}

	/**
	 * Returns LEFT or RIGHT.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Does nothing: the stand-in has no drag gestures, so no touch starts a slide anyway.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/**
	 * Does nothing: the stand-in has no drag gestures, so no touch starts a slide anyway.
	 */
	public void setTouchModeBehind(int touchMode) {
	}

	/**
	 * While sliding is disabled, toggle leaves the menu as it is.
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/**
	 * Shows the menu if it is hidden and hides it if it shows, unless sliding is disabled.
	 */
	public void toggle() {
		if (!slidingEnabled) {
			return;
		}
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Returns whether the menu shows.
	 */
	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	/**
	 * Shows the menu beside the content, which keeps the behind offset's width.
	 */
	public void showMenu() {
		content.setLayoutParams(new LayoutParams(behindOffset, LayoutParams.MATCH_PARENT));
		menu.setVisibility(VISIBLE);
	}

	/**
	 * Hides the menu; the content takes the whole width.
	 */
	public void showContent() {
		menu.setVisibility(GONE);
		content.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}
}
