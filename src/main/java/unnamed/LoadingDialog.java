package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A dialog showing a spinning progress bar while the screen loads. The user can cancel it.
 */
public class LoadingDialog extends Dialog {

	/**
	 * @param context the context to show it in (an Activity)
	 */
	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar progressBar = new ProgressBar(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		progressBar.setPadding(padding, padding, padding, padding);
		setContentView(progressBar);
		setCancelable(true);
	}
}
