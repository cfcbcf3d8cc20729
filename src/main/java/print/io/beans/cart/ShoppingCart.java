package print.io.beans.cart;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * The shopping cart: {"Items":[CartItem..],"DiscountAmount":..}.
 */
public class ShoppingCart extends JsonBean {
	private final ArrayList<CartItem> items;

	/**
	 * A cart from its JSON.
	 */
	public ShoppingCart(JSONObject json) {
		super(json);
		items = list("Items", CartItem::new);
	}

	/**
	 * The cart of the given JSON text; an empty cart for "" or bad JSON.
	 */
	public static ShoppingCart fromJson(String text) {
		try {
			return new ShoppingCart(new JSONObject(text));
		} catch (JSONException e) {
			return new ShoppingCart(new JSONObject());
		}
	}

	/**
	 * The items; changes show in toString().
	 */
	public ArrayList<CartItem> getItems() {
		return items;
	}

	/**
	 * Sets the coupon discount.
	 */
	public void setDiscountAmount(double amount) {
		put("DiscountAmount", amount);
	}

	/**
	 * The cart's JSON text, with the current items, as fromJson reads it.
	 */
	@Override
	public String toString() {
		put("Items", array(items));
		return super.toString();
	}
}
