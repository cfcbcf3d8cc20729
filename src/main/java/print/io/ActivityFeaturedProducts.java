package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import print.io.beans.Product;

import unnamed.ProductsAdapter;

/**
 * The products screen, showing either the featured products or all of them. The
 * "show_all_products" extra starts it on all products; an intent delivered to a running
 * instance (the side menu starts it SINGLE_TOP) sets the view the same way. It loads the
 * products for the host's country off the UI thread and lists them; a tap opens the product
 * page. A changed feed from the background refresh replaces the list.
 */
public class ActivityFeaturedProducts extends ActivitySideMenu implements ActivitySideMenu.ProductsListener {

	private boolean showingFeatured;
	private ListView productsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_featured_products);
		showingFeatured = !getIntent().getBooleanExtra("show_all_products", false);
		productsList = (ListView) findViewById(R.id.listview_products);
		productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Product product = (Product) productsList.getAdapter().getItem(position);
				if (product != null) {
					Intent intent = new Intent(ActivityFeaturedProducts.this, ActivityProductDetails.class);
					intent.putExtra("product", product.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		setProductsListener(this);
		showLoading();
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadProducts(PIO.getCountryCode());
				onProductsLoaded(allProducts);
			}
		}).start();
	}

	/**
	 * Lists the products on the UI thread, once the first load ends and again whenever the
	 * background refresh finds a changed feed. Nothing is listed when no products could be loaded.
	 */
	@Override
	public void onProductsLoaded(final ArrayList<Product> products) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				if (products != null) {
					productsList.setAdapter(new ProductsAdapter(ActivityFeaturedProducts.this, products, 70, -1));
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showingFeatured = !intent.getBooleanExtra("show_all_products", false);
	}

	/** True while the featured products are shown, false while all products are. */
	public boolean isShowingFeatured() {
		return showingFeatured;
	}

	/** Switches between the featured products and all products. */
	public void onClickToggleFeaturedAllProducts(View view) {
		showingFeatured = !showingFeatured;
	}
}
