package print.io.beans.productvariants;

import org.json.JSONObject;

import print.io.beans.JsonBean;
import print.io.beans.Price;

/**
 * A shipping estimate: {"EstShipDays":"3-5","MinPrice":Price}.
 */
public class ShipPriceEstimate extends JsonBean {
	/**
	 * An estimate from its JSON.
	 */
	public ShipPriceEstimate(JSONObject json) {
		super(json);
	}

	/**
	 * The shipping days, e.g. "3-5".
	 */
	public String getEstShipDays() {
		return json.optString("EstShipDays");
	}

	/**
	 * The lowest shipping price, or null when absent.
	 */
	public Price getMinPrice() {
		return bean("MinPrice", Price::new);
	}
}
