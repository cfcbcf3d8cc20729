package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import print.io.R;

/**
 * Logging and the error alerts of the SDK.
 */
public final class ErrorDialogs {

	private static final String TAG = "PrintIO";

	private ErrorDialogs() {
	}

	/**
	 * Logs a debug message.
	 * @param msg the message
	 */
	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Logs an error.
	 * @param tag the log tag
	 * @param msg the message
	 */
	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Shows an alert saying that something went wrong. Can be called from any thread.
	 * @param activity the activity to show it in
	 */
	public static void showError(Activity activity) {
		show(activity, R.string.dialog_error_message);
	}

	/**
	 * Shows an alert saying that the server could not be reached. Can be called from any thread.
	 * @param activity the activity to show it in
	 */
	public static void showConnectionError(Activity activity) {
		show(activity, R.string.dialog_connection_error_message);
	}

	private static void show(final Activity activity, final int messageRes) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(R.string.dialog_error_title).setMessage(messageRes)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
