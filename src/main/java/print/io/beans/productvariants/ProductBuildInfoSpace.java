package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * A build space: {"Layers":[ProductBuildInfo..]}.
 */
public class ProductBuildInfoSpace extends JsonBean {
	/**
	 * A space from its JSON.
	 */
	public ProductBuildInfoSpace(JSONObject json) {
		super(json);
	}

	/**
	 * The layers.
	 */
	public ArrayList<ProductBuildInfo> getProductBuildInfos() {
		return list("Layers", ProductBuildInfo::new);
	}
}
