package print.io.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product of the shop: {"Id":57,"Name":..,"ComingSoon":..,"PriceInfo":Price,"RetailPrice":Price,
 * "Images":[ProductImage..],"Info":[ProductInfo..],"Categories":[{"Id":1,"Name":"Prints"}]}.
 */
public class Product extends JsonBean {
	/**
	 * A product from its JSON.
	 */
	public Product(JSONObject json) {
		super(json);
	}

	/**
	 * The product id.
	 */
	public int getId() {
		return json.optInt("Id");
	}

	/**
	 * The product name.
	 */
	public String getName() {
		return json.optString("Name");
	}

	/**
	 * Whether the product is not on sale yet.
	 */
	public boolean isComingSoon() {
		return json.optBoolean("ComingSoon");
	}

	/**
	 * The "starting at" price.
	 */
	public Price getPriceInfo() {
		return bean("PriceInfo", Price::new);
	}

	/**
	 * The retail price, shown struck through.
	 */
	public Price getRetailPrice() {
		return bean("RetailPrice", Price::new);
	}

	/**
	 * The product images.
	 */
	public ArrayList<ProductImage> getProductImage() {
		return list("Images", ProductImage::new);
	}

	/**
	 * The description and detail entries.
	 */
	public ArrayList<ProductInfo> getInfo() {
		return list("Info", ProductInfo::new);
	}

	/**
	 * The categories the product belongs to.
	 */
	public Category[] getCategoryArray() {
		return list("Categories", c -> new Category(c.optInt("Id"), c.optString("Name"))).toArray(new Category[0]);
	}

	private static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> strings = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			strings.add(array.optString(i));
		}
		return strings;
	}

	/**
	 * A product image: {"Url":"...","Types":["AppDetails"]}.
	 */
	public static class ProductImage extends JsonBean {
		/**
		 * An image from its JSON.
		 */
		public ProductImage(JSONObject json) {
			super(json);
		}

		/**
		 * The image URL.
		 */
		public String getUrl() {
			return json.optString("Url");
		}

		/**
		 * Where the image is used, e.g. "AppDetails".
		 */
		public ArrayList<String> getTypes() {
			return strings(json.optJSONArray("Types"));
		}
	}

	/**
	 * A description entry: {"ContentType":"Text"|"List","Key":..,"Content":["..."]}.
	 */
	public static class ProductInfo extends JsonBean {
		/**
		 * An entry from its JSON.
		 */
		public ProductInfo(JSONObject json) {
			super(json);
		}

		/**
		 * "Text" or "List".
		 */
		public String getContentType() {
			return json.optString("ContentType");
		}

		/**
		 * The list's heading, or null when it has none.
		 */
		public String getKey() {
			return json.isNull("Key") ? null : json.optString("Key");
		}

		/**
		 * The texts or list lines.
		 */
		public String[] getContent() {
			return strings(json.optJSONArray("Content")).toArray(new String[0]);
		}
	}

	/**
	 * A product category.
	 */
	public class Category {
		private final int id;
		private final String name;

		/**
		 * A category with the given id and name.
		 */
		public Category(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * The category id.
		 */
		public int getId() {
			return id;
		}

		/**
		 * The category name.
		 */
		public String getName() {
			return name;
		}
	}
}
