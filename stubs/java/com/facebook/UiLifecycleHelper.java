/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook Android SDK (an AAR whose login
 * needs Facebook's servers). The Session stand-in keeps no state across the activity's
 * lifecycle, so every call here does nothing.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Passes the activity's lifecycle calls on to the session; here there is nothing to pass.
 */
public class UiLifecycleHelper {

	/**
	 * Makes a helper for the activity; the callback is not used.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	/**
	 * Does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Does nothing.
	 */
	public void onDestroy() {
	}

	/**
	 * Does nothing.
	 */
	public void onPause() {
	}

	/**
	 * Does nothing.
	 */
	public void onResume() {
	}

	/**
	 * Does nothing.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}
}
