package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Product;
import print.io.beans.Product.ProductImage;

/**
 * The product page's image pager: one ImageView page per product image typed "AppDetails"
 * (ignoring case), in the product's order.
 */
public class ProductImagePagerAdapter extends PagerAdapter {

	private final Context context;
	private final ImageLoader imageLoader;
	private final ScaleType scaleType;
	private final ArrayList<String> urls = new ArrayList<String>();

	/**
	 * @param product the product whose images are shown; null gives no pages
	 * @param scaleType how each page scales its image
	 */
	public ProductImagePagerAdapter(Context context, Product product, ScaleType scaleType) {
		this.context = context;
		this.scaleType = scaleType;
		imageLoader = new ImageLoader(context);
		if (product != null) {
			for (ProductImage image : product.getProductImage()) {
				for (String type : image.getTypes()) {
					if (type.equalsIgnoreCase("AppDetails")) {
						urls.add(image.getUrl());
						break;
					}
				}
			}
		}
	}

	/** The number of "AppDetails" images. */
	@Override
	public int getCount() {
		return urls.size();
	}

	/** Adds an ImageView for this page and starts loading its image, sampled to the screen width. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(scaleType);
		container.addView(view);
		imageLoader.load(urls.get(position), view, R.drawable.placeholder_flag_new, context.getResources().getDisplayMetrics().widthPixels);
		return view;
	}

	/** Removes the page's ImageView. */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** A page's object is its ImageView. */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
