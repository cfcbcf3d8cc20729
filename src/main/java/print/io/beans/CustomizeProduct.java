package print.io.beans;

import java.util.ArrayList;

import org.json.JSONObject;

import print.io.beans.productvariants.ProductBuildInfo;

/**
 * What the upload screen builds: {"Id":..,"Width":..,"Height":..,"OverlayUrl":..,
 * "Image":ProductBuildInfo,"Design":ProductBuildInfo,"Overlays":[..],"Subimages":[..]}.
 */
public class CustomizeProduct extends JsonBean {
	private final ArrayList<CustomizeProductOverlay> overlays;
	private final ArrayList<CustomizeProductSubimage> subimages;

	/**
	 * A customize product of the given size and overlay, laid out by the image (may be null)
	 * and design build infos.
	 */
	public CustomizeProduct(String id, int width, int height, String overlayUrl, ProductBuildInfo image,
			ProductBuildInfo design) {
		this(new JSONObject());
		put("Id", id);
		put("Width", width);
		put("Height", height);
		put("OverlayUrl", overlayUrl);
		put("Image", image == null ? null : image.json);
		put("Design", design.json);
	}

	/**
	 * A customize product from its JSON.
	 */
	public CustomizeProduct(JSONObject json) {
		super(json);
		overlays = list("Overlays", CustomizeProductOverlay::new);
		subimages = list("Subimages", CustomizeProductSubimage::new);
	}

	/**
	 * The overlays; additions show in toJson().
	 */
	public ArrayList<CustomizeProductOverlay> getOverlays() {
		return overlays;
	}

	/**
	 * The subimages; additions show in toJson().
	 */
	public ArrayList<CustomizeProductSubimage> getSubimages() {
		return subimages;
	}

	/**
	 * The image build info, or null when there is none.
	 */
	public ProductBuildInfo getProductInfoImage() {
		return bean("Image", ProductBuildInfo::new);
	}

	/**
	 * The design build info.
	 */
	public ProductBuildInfo getProductInfoDesign() {
		return bean("Design", ProductBuildInfo::new);
	}

	/**
	 * The JSON, with the current overlays and subimages written in.
	 */
	public JSONObject toJson() {
		put("Overlays", array(overlays));
		put("Subimages", array(subimages));
		return json;
	}

	/**
	 * The text of toJson().
	 */
	@Override
	public String toString() {
		return toJson().toString();
	}
}
