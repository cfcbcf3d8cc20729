package unnamed;

import android.view.View;

/**
 * Small helpers for views.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Sets a drawable as the view's background and keeps the view's padding, which setting a
	 * background may replace with the drawable's own.
	 * @param view the view
	 * @param resId the drawable resource
	 */
	public static void setBackgroundDrawable(View view, int resId) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}
}
