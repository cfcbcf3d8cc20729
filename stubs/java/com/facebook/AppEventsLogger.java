/*
 * Stand-in for com.facebook.AppEventsLogger of the Facebook Android SDK (an AAR that reports to
 * Facebook's servers). Nothing is reported.
 */
package com.facebook;

import android.content.Context;

/**
 * Reports app events to Facebook; here it does nothing.
 */
public class AppEventsLogger {

	/**
	 * Does nothing: the stand-in reports no activation.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
