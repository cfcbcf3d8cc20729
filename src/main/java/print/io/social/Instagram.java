package print.io.social;

import android.app.Activity;
import android.content.Context;

import unnamed.PhotoServiceAccount;
import unnamed.StringCallback;

/**
 * The Instagram account of the side menu's photo sources.
 */
public final class Instagram {

	private Instagram() {
	}

	/**
	 * Asks the user to sign in to Instagram; see PhotoServiceAccount.login.
	 */
	public static void login(Activity activity, StringCallback callback) {
		PhotoServiceAccount.login(activity, "Instagram", callback);
	}

	/**
	 * Forgets the Instagram account.
	 */
	public static void logout(Context context) {
		PhotoServiceAccount.logout(context, "Instagram");
	}

	/**
	 * Returns the Instagram account, or null when signed out.
	 */
	public static String getAccount(Context context) {
		return PhotoServiceAccount.getAccount(context, "Instagram");
	}
}
