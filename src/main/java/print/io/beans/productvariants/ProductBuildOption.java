package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * A build option: {"Spaces":[ProductBuildInfoSpace..]}.
 */
public class ProductBuildOption extends JsonBean {
	/**
	 * A build option from its JSON.
	 */
	public ProductBuildOption(JSONObject json) {
		super(json);
	}

	/**
	 * The spaces.
	 */
	public ArrayList<ProductBuildInfoSpace> getProductBuildInfoSpaces() {
		return list("Spaces", ProductBuildInfoSpace::new);
	}
}
