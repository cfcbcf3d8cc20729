package print.io.beans.cart;

import org.json.JSONObject;

import print.io.beans.JsonBean;
import print.io.beans.Price;

/**
 * The priced order: {"HadError":..,"HadCouponApply":..,"CouponSavings":Price}.
 */
public class OrderPriceResult extends JsonBean {
	/**
	 * A result from its JSON.
	 */
	public OrderPriceResult(JSONObject json) {
		super(json);
	}

	/**
	 * Whether pricing failed.
	 */
	public boolean isHadError() {
		return json.optBoolean("HadError");
	}

	/**
	 * Whether a coupon was applied.
	 */
	public boolean isHadCouponApply() {
		return json.optBoolean("HadCouponApply");
	}

	/**
	 * What the coupon saved.
	 */
	public Price getCouponSavings() {
		return bean("CouponSavings", Price::new);
	}
}
