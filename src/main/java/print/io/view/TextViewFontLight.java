package print.io.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the light sans-serif typeface, usable in layouts.
 */
public class TextViewFontLight extends TextView {

	/**
	 * Inflates the view from XML.
	 * @param context the context the view runs in
	 * @param attrs the XML attributes
	 */
	public TextViewFontLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
