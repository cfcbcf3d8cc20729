package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import print.io.R;
import print.io.beans.Product;
import print.io.beans.Product.ProductImage;

/**
 * The side menu's product search list. Each row shows the product's first image and its name.
 * The filter keeps the products whose names contain the typed text, ignoring case.
 */
public class ProductsAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final ArrayList<Product> allProducts;
	private ArrayList<Product> shownProducts;
	private final int itemSizePx;

	private final Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence text) {
			String query = text.toString().toLowerCase(Locale.getDefault());
			ArrayList<Product> matches = new ArrayList<Product>();
			for (Product product : allProducts) {
				if (product.getName().toLowerCase(Locale.getDefault()).contains(query)) {
					matches.add(product);
				}
			}
			FilterResults results = new FilterResults();
			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence text, FilterResults results) {
			shownProducts = (ArrayList<Product>) results.values;
			notifyDataSetChanged();
		}
	};

	/**
	 * @param products the products to list, all shown until the first filter
	 * @param itemSize the width and height of a row's image, in dp
	 * @param unused not used (its one caller passes -1)
	 */
	public ProductsAdapter(Context context, ArrayList<Product> products, int itemSize, int unused) {
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
		allProducts = products;
		shownProducts = products;
		itemSizePx = (int) (itemSize * context.getResources().getDisplayMetrics().density);
	}

	/** The number of products that pass the filter. */
	@Override
	public int getCount() {
		return shownProducts.size();
	}

	/** The product at this position of the filtered list. */
	@Override
	public Product getItem(int position) {
		return shownProducts.get(position);
	}

	/** The position itself. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A row with the product's first image and its name. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product, parent, false);
		}
		Product product = getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.imageview_product);
		image.getLayoutParams().width = itemSizePx;
		image.getLayoutParams().height = itemSizePx;
		ArrayList<ProductImage> images = product.getProductImage();
		imageLoader.load(images.isEmpty() ? null : images.get(0).getUrl(), image, R.drawable.placeholder_flag_new, itemSizePx);
		((TextView) convertView.findViewById(R.id.textview_product)).setText(product.getName());
		return convertView;
	}

	/** Filters the products by name; the typed text may appear anywhere in it, in any case. */
	@Override
	public Filter getFilter() {
		return filter;
	}
}
