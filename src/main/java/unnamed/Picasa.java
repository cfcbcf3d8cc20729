package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The Picasa account of the side menu's photo sources.
 */
public final class Picasa {

	private Picasa() {
	}

	/**
	 * Asks the user to sign in to Picasa; see PhotoServiceAccount.login.
	 */
	public static void login(Activity activity, StringCallback callback) {
		PhotoServiceAccount.login(activity, "Picasa", callback);
	}

	/**
	 * Forgets the Picasa account.
	 */
	public static void logout(Context context) {
		PhotoServiceAccount.logout(context, "Picasa");
	}

	/**
	 * Returns the Picasa account, or null when signed out.
	 */
	public static String getAccount(Context context) {
		return PhotoServiceAccount.getAccount(context, "Picasa");
	}
}
