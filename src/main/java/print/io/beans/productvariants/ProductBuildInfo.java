package print.io.beans.productvariants;

import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * A build layer: {"Type":"Design"|"Image","X1":0,"Y1":0,"X2":600,"Y2":600,"OverlayImageUrl":".."}.
 */
public class ProductBuildInfo extends JsonBean {
	/**
	 * The kind of a layer.
	 */
	public enum ProductBuildInfoType {
		/** The design layer, holding the overlay. */
		DESIGN,
		/** The layer the user's image fills. */
		IMAGE
	}

	/**
	 * A layer from its JSON.
	 */
	public ProductBuildInfo(JSONObject json) {
		super(json);
	}

	/**
	 * The kind, or null for an unknown Type.
	 */
	public ProductBuildInfoType getType() {
		for (ProductBuildInfoType type : ProductBuildInfoType.values()) {
			if (type.name().equalsIgnoreCase(json.optString("Type"))) {
				return type;
			}
		}
		return null;
	}

	/**
	 * X2 - X1.
	 */
	public int getWidth() {
		return getX2() - getX1();
	}

	/**
	 * Y2 - Y1.
	 */
	public int getHeight() {
		return getY2() - getY1();
	}

	/**
	 * The URL of the overlay image.
	 */
	public String getOverlayImageUrl() {
		return json.optString("OverlayImageUrl");
	}

	/**
	 * The left edge.
	 */
	public int getX1() {
		return json.optInt("X1");
	}

	/**
	 * The top edge.
	 */
	public int getY1() {
		return json.optInt("Y1");
	}

	/**
	 * The right edge.
	 */
	public int getX2() {
		return json.optInt("X2");
	}

	/**
	 * The bottom edge.
	 */
	public int getY2() {
		return json.optInt("Y2");
	}
}
