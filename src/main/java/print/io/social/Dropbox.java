package print.io.social;

import android.app.Activity;
import android.content.Context;

import unnamed.PhotoServiceAccount;
import unnamed.StringCallback;

/**
 * The Dropbox account of the side menu's photo sources.
 */
public final class Dropbox {

	private Dropbox() {
	}

	/**
	 * Asks the user to sign in to Dropbox; see PhotoServiceAccount.login.
	 */
	public static void login(Activity activity, StringCallback callback) {
		PhotoServiceAccount.login(activity, "Dropbox", callback);
	}

	/**
	 * Forgets the Dropbox account.
	 */
	public static void logout(Context context) {
		PhotoServiceAccount.logout(context, "Dropbox");
	}

	/**
	 * Returns the Dropbox account, or null when signed out.
	 */
	public static String getAccount(Context context) {
		return PhotoServiceAccount.getAccount(context, "Dropbox");
	}
}
