package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

import print.io.R;
import signin.PhotoServiceSignIn;

/**
 * The account code the five photo services share: the signed-in account is kept in the SDK
 * preferences under "account_" and the service name in lower case.
 */
public final class PhotoServiceAccount {

	private PhotoServiceAccount() {
	}

	/**
	 * Asks the user to sign in to the service. On Allow the account is stored and the callback
	 * gets (true, account); on Cancel it gets (false, a message saying the sign-in was cancelled).
	 * Call it on the UI thread; the callback runs there too.
	 */
	public static void login(final Activity activity, final String service, final StringCallback callback) {
		PhotoServiceSignIn.ask(activity, service, new PhotoServiceSignIn.Callback() {

			@Override
			public void onAnswer(String account) {
				if (account != null) {
					AppUtils.getPreferences(activity).edit().putString(key(service), account).commit();
					callback.onResult(true, account);
				} else {
					callback.onResult(false, activity.getString(R.string.sign_in_cancelled, service));
				}
			}
		});
	}

	/**
	 * Forgets the service's account.
	 */
	public static void logout(Context context, String service) {
		AppUtils.getPreferences(context).edit().remove(key(service)).commit();
	}

	/**
	 * Returns the service's account, or null when signed out.
	 */
	public static String getAccount(Context context, String service) {
		return AppUtils.getPreferences(context).getString(key(service), null);
	}

	private static String key(String service) {
		return "account_" + service.toLowerCase(Locale.US);
	}
}
