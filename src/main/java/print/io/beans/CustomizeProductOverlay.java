package print.io.beans;

import org.json.JSONObject;

/**
 * An overlay image of a customize product: {"Url":".."}.
 */
public class CustomizeProductOverlay extends JsonBean {
	/**
	 * An overlay showing the image at the given URL.
	 */
	public CustomizeProductOverlay(String url) {
		this(new JSONObject());
		put("Url", url);
	}

	/**
	 * An overlay from its JSON.
	 */
	public CustomizeProductOverlay(JSONObject json) {
		super(json);
	}
}
