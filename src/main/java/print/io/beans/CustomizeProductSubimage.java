package print.io.beans;

import org.json.JSONObject;

/**
 * An image area of a customize product: {"X1":..,"Y1":..,"X2":..,"Y2":..}.
 */
public class CustomizeProductSubimage extends JsonBean {
	/**
	 * The area from (x1, y1) to (x2, y2).
	 */
	public CustomizeProductSubimage(int x1, int y1, int x2, int y2) {
		this(new JSONObject());
		put("X1", x1);
		put("Y1", y1);
		put("X2", x2);
		put("Y2", y2);
	}

	/**
	 * An area from its JSON.
	 */
	public CustomizeProductSubimage(JSONObject json) {
		super(json);
	}
}
