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
	 * @param context the context the view runs in
	 */
	public TextViewFontLight(Context context) {
		super(context);
		setLightTypeface();
	}

	/**
	 * Inflates the view from XML.
	 * @param context the context the view runs in
	 * @param attrs the XML attributes
	 */
	public TextViewFontLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLightTypeface();
	}

	/**
	 * Inflates the view from XML with a default style.
	 * @param context the context the view runs in
	 * @param attrs the XML attributes
	 * @param defStyle the default style attribute
	 */
	public TextViewFontLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLightTypeface();
	}

	private void setLightTypeface() {
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
