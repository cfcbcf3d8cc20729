package print.io.beans;

import java.util.ArrayList;

import org.json.JSONObject;

import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

/**
 * A product's variants and options: {"ProductVariants":[ProductVariant..],"ProductOptions":[ProductOption..]}.
 */
public class ProductVariants extends JsonBean {
	/**
	 * The variants and options from their JSON.
	 */
	public ProductVariants(JSONObject json) {
		super(json);
	}

	/**
	 * The variants.
	 */
	public ArrayList<ProductVariant> getProductVariants() {
		return list("ProductVariants", ProductVariant::new);
	}

	/**
	 * The options with their values.
	 */
	public ArrayList<ProductOption> getProductOptions() {
		return list("ProductOptions", ProductOption::new);
	}
}
