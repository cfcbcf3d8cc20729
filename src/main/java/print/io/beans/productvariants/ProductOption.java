package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * A product option with its values: {"Name":"Print Type","Values":[Option..]}.
 */
public class ProductOption extends JsonBean {
	/**
	 * An option from its JSON.
	 */
	public ProductOption(JSONObject json) {
		super(json);
	}

	/**
	 * The option name.
	 */
	public String getName() {
		return json.optString("Name");
	}

	/**
	 * The values.
	 */
	public ArrayList<Option> getValues() {
		return list("Values", Option::new);
	}
}
