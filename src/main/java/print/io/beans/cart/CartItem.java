package print.io.beans.cart;

import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * An item of the cart: {"ProductId":..,"ProductName":..,"ProductVariant":"<variant JSON text>","Price":..}.
 */
public class CartItem extends JsonBean {
	/**
	 * An item from its JSON.
	 */
	public CartItem(JSONObject json) {
		super(json);
	}

	/**
	 * The product name.
	 */
	public String getProductName() {
		return json.optString("ProductName");
	}

	/**
	 * The product id.
	 */
	public int getProductId() {
		return json.optInt("ProductId");
	}

	/**
	 * The variant's JSON text.
	 */
	public String getProductVariantString() {
		return json.optString("ProductVariant");
	}

	/**
	 * The price, -1 when none is stored.
	 */
	public double getPrice() {
		return json.optDouble("Price", -1);
	}

	/**
	 * Sets the price.
	 */
	public void setPrice(double price) {
		put("Price", price);
	}
}
