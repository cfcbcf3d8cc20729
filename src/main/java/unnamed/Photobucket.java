package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The Photobucket account of the side menu's photo sources. Its login answers off the UI
 * thread, as its caller expects.
 */
public final class Photobucket {

	private Photobucket() {
	}

	/**
	 * Asks the user to sign in to Photobucket, as PhotoServiceAccount.login does, and gives the
	 * answer to the callback on a new background thread.
	 */
	public static void login(Activity activity, final PhotobucketCallbacks.ResultCallback callback) {
		PhotoServiceAccount.login(activity, "Photobucket", new StringCallback() {

			@Override
			public void onResult(final boolean result, final String msg) {
				new Thread() {

					@Override
					public void run() {
						callback.onResult(result, msg);
					}
				}.start();
			}
		});
	}

	/**
	 * Forgets the Photobucket account.
	 */
	public static void logout(Context context) {
		PhotoServiceAccount.logout(context, "Photobucket");
	}

	/**
	 * Returns the Photobucket account, or null when signed out.
	 */
	public static String getAccount(Context context) {
		return PhotoServiceAccount.getAccount(context, "Photobucket");
	}
}
