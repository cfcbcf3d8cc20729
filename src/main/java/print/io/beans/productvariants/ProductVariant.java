package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONObject;

import print.io.beans.JsonBean;
import print.io.beans.Price;

/**
 * A product variant: {"Sku":..,"MaxImages":1,"PriceInfo":Price,"Options":[Option..]}.
 */
public class ProductVariant extends JsonBean {
	/**
	 * A variant from its JSON.
	 */
	public ProductVariant(JSONObject json) {
		super(json);
	}

	/**
	 * The sku.
	 */
	public String getSku() {
		return json.optString("Sku");
	}

	/**
	 * How many images the variant takes.
	 */
	public int getMaxImages() {
		return json.optInt("MaxImages");
	}

	/**
	 * Writes the given count as MaxImages into the JSON.
	 */
	public void changeMaxImagesCountInJson(int count) {
		put("MaxImages", count);
	}

	/**
	 * The price.
	 */
	public Price getPriceInfo() {
		return bean("PriceInfo", Price::new);
	}

	/**
	 * The option values that make up this variant.
	 */
	public ArrayList<Option> getOptions() {
		return list("Options", Option::new);
	}
}
