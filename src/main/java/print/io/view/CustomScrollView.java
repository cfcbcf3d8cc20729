package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener when it scrolls.
 */
public class CustomScrollView extends ScrollView {

	/**
	 * Told of every scroll of the view.
	 */
	public interface ScrollViewChangedListener {

		/**
		 * @param l the new horizontal scroll position
		 * @param t the new vertical scroll position
		 * @param oldl the previous horizontal scroll position
		 * @param oldt the previous vertical scroll position
		 */
		void onScrollViewChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollViewChangedListener scrollViewChangedListener;

	/**
	 * Inflates the view from XML.
	 * @param context the context the view runs in
	 * @param attrs the XML attributes
	 */
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param listener told of every scroll from now on, or null for none
	 */
	public void setScrollViewChangedListener(ScrollViewChangedListener listener) {
		scrollViewChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewChangedListener != null) {
			scrollViewChangedListener.onScrollViewChanged(l, t, oldl, oldt);
		}
	}
}
