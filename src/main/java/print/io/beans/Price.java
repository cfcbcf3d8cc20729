package print.io.beans;

import org.json.JSONObject;

/**
 * A price in the requested currency: {"Price":12.5,"FormattedPrice":"$12.50"}.
 */
public class Price extends JsonBean {
	/**
	 * A price from its JSON.
	 */
	public Price(JSONObject json) {
		super(json);
	}

	/**
	 * The amount.
	 */
	public double getPrice() {
		return json.optDouble("Price");
	}

	/**
	 * The amount formatted in the currency, e.g. "$12.50".
	 */
	public String getFormatedPrice() {
		return json.optString("FormattedPrice");
	}
}
