/*
 * Stand-in for the sign-in pages of the photo services (Dropbox, Flickr, Instagram, Picasa,
 * Photobucket). Their OAuth pages need the services' servers, so this asks the user in a dialog
 * instead and answers a made-up account name.
 */
package signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Locale;

/**
 * Asks the user whether a photo service may be used.
 */
public final class PhotoServiceSignIn {

	private PhotoServiceSignIn() {
	}

	/**
	 * Shows "Allow <service> access?" with Allow and Cancel, and answers "user@<service>" on
	 * Allow or null on Cancel, on the UI thread. Call it on the UI thread.
	 */
	public static void ask(Activity activity, final String serviceName, final Callback callback) {
		new AlertDialog.Builder(activity)
				.setMessage("Allow " + serviceName + " access?")
				.setCancelable(false)
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAnswer("user@" + serviceName.toLowerCase(Locale.US));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAnswer(null);
					}
				})
				.show();
	}

	/**
	 * Hears the user's answer.
	 */
	public interface Callback {

		/**
		 * Called with the account name, or null when the user cancelled.
		 */
		void onAnswer(String account);
	}
}
