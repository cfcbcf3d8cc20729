package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Small helpers shared by the screens.
 */
public final class AppUtils {

	private AppUtils() {
	}

	/**
	 * @param context any context of the app
	 * @return the SDK's one preferences file
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("print_io_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * Shows an alert with the message and an OK button.
	 * @param context the context to show it in (an Activity)
	 * @param message the text
	 * @param title not used: every caller passes null, for no title
	 * @param onOk called when OK is pressed, or null
	 */
	public static void showMessage(Context context, String message, String title, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, onOk).show();
	}
}
