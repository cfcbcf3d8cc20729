package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * The build info of a sku: {"Options":[ProductBuildOption..]}.
 */
public class ProductBuildInfoResponse extends JsonBean {
	/**
	 * The build info from its JSON.
	 */
	public ProductBuildInfoResponse(JSONObject json) {
		super(json);
	}

	/**
	 * The build options.
	 */
	public ArrayList<ProductBuildOption> getOptions() {
		return list("Options", ProductBuildOption::new);
	}
}
