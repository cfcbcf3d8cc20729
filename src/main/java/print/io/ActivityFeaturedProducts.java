package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The products screen, showing either the featured products or all of them. The
 * "show_all_products" extra starts it on all products; an intent delivered to a running
 * instance (the side menu starts it SINGLE_TOP) sets the view the same way.
 */
public class ActivityFeaturedProducts extends ActivitySideMenu {

	private boolean showingFeatured;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showingFeatured = !getIntent().getBooleanExtra("show_all_products", false);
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
