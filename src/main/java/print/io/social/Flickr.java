package print.io.social;

import android.app.Activity;
import android.content.Context;

import unnamed.PhotoServiceAccount;
import unnamed.StringCallback;

/**
 * The Flickr account of the side menu's photo sources.
 */
public final class Flickr {

	private Flickr() {
	}

	/**
	 * Asks the user to sign in to Flickr; see PhotoServiceAccount.login.
	 */
	public static void login(Activity activity, StringCallback callback) {
		PhotoServiceAccount.login(activity, "Flickr", callback);
	}

	/**
	 * Forgets the Flickr account.
	 */
	public static void logout(Context context) {
		PhotoServiceAccount.logout(context, "Flickr");
	}

	/**
	 * Returns the Flickr account, or null when signed out.
	 */
	public static String getAccount(Context context) {
		return PhotoServiceAccount.getAccount(context, "Flickr");
	}
}
