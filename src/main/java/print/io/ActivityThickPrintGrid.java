/*
 * Shows the size options of a product as a grid split into a square row and a rectangle row, lets
 * the user pick one, and then opens image upload. On each resume, product details load on a
 * background thread, and then updateCountryView runs on the UI thread. It reads country and
 * currency, resolves the product, sorts the variants into the two lists and calls
 * populateVariantViews, which tags each inflated view with its variant and attaches the shared
 * click listener. For thick prints, a click opens a help panel whose OK calls loadBuildInfo; for
 * magnetgrams, a click calls loadBuildInfo directly. loadBuildInfo fetches build info for the
 * chosen SKU and starts the upload screen with request code 48059.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;

import unnamed.ErrorDialogs;
import unnamed.ViewUtils;
import unnamed.ResponseCallback;

/**
 * Thick print products' options activity.
 *
 */
public class ActivityThickPrintGrid extends ActivitySideMenu {

	/**
	 * The selected variant.
	 */
	private ProductVariant selectedVariant;
	/**
	 * The view of the selected variant, the one highlighted.
	 */
	private View selectedView;
	/**
	 * The product that is being build.
	 */
	private Product product = null;
	/**
	 * The help view.
	 */
	private View helpView;
	/**
	 * The square variants.
	 */
	private ArrayList<ProductVariant> squareVariants = null;
	/**
	 * The rectangle variants.
	 */
	private ArrayList<ProductVariant> rectangleVariants = null;
	/**
	 * The intent using which we will go to upload section.
	 */
	private Intent uploadIntent;
	
	/**
	 * Click on a variant => choose it.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each variant view carries its ProductVariant as its tag. The highlight moves to this
			// view even when the tag is null.
			selectedVariant = (ProductVariant) v.getTag();
			// Resets the old view's background with resource 0 before the new view gets the blue
			// background, so at most one variant looks selected.
			if (selectedView != null) {
				ViewUtils.setBackgroundDrawable(selectedView, 0);
			}
			selectedView = v;
			ViewUtils.setBackgroundDrawable(v, R.drawable.bg_blue);
			if (selectedVariant != null) {

				// Thick prints show the help panel only while it is hidden, so further clicks just
				// change selectedVariant; the panel's OK then goes on through onClickOk.
				// Magnetgrams skip the panel, and other product ids only get the highlight.
				if (product.getId() == PublicConstants.ProductIds.THICK_PRINTS) {
					if (helpView != null && helpView.getVisibility() == View.GONE) {
						// The first string gets the image count as a String and the second gets
						// the int, so each format string must accept that type.
						String helpText = getString(R.string.number_prints_info,
								new Object[] { Integer.toString(selectedVariant.getMaxImages()) });
						String helpTextPt2 = getString(R.string.number_prints_info_pt2,
								new Object[] { selectedVariant.getMaxImages() });
						((TextView) helpView.findViewById(R.id.textview_help_bold)).setVisibility(View.VISIBLE);
						((TextView) helpView.findViewById(R.id.textview_help_bold)).setText(helpText);
						((TextView) helpView.findViewById(R.id.textview_help)).setVisibility(View.VISIBLE);
						((TextView) helpView.findViewById(R.id.textview_help)).setText(helpTextPt2);
						helpView.setVisibility(View.VISIBLE);
					}
				} else if (product.getId() == PublicConstants.ProductIds.MAGNETGRAM) {
					loadBuildInfo();
				}

			}
		}

	};


	/**
	 * Set the size image.
	 * @param v - The image size view.
	 * @param size - The size string.
	 */
	private void setSizeImage(ImageView v, String size) {
		// Labels match case-insensitively, and callers pass the inch value even for non-US
		// countries, so "2 inch Square" and "2x2 inch" both map to img_2x2. An unmatched label
		// leaves the inflated drawable as it was.
		if (size.equalsIgnoreCase("2x2 inch") || size.equalsIgnoreCase("2 inch Square")) {
			v.setImageDrawable(getResources().getDrawable(R.drawable.img_2x2));
		} else if (size.equalsIgnoreCase("2x3 inch")) {
			v.setImageDrawable(getResources().getDrawable(R.drawable.img_2x3));
		} else if (size.equalsIgnoreCase("3x3 inch") || size.equalsIgnoreCase("3 inch Square")) {
			v.setImageDrawable(getResources().getDrawable(R.drawable.img_3x3));
		} else if (size.equalsIgnoreCase("4x6 inch")) {
			v.setImageDrawable(getResources().getDrawable(R.drawable.img_4x6));
		}
	}

	/**
	 * Populate the variants from square and rectangle lists.
	 */
	private void populateVariantViews() {
		// Both rows are emptied first, because updateCountryView can run on every resume and would
		// otherwise add a duplicate set of views.
		LinearLayout linearLayoutChooseSizeSetSquares = (LinearLayout) findViewById(R.id.linearlayout_choose_size_set_squares);
		LinearLayout linearLayoutChooseSizeSetRectangles = (LinearLayout) findViewById(R.id.linearlayout_choose_size_set_rectangles);
		linearLayoutChooseSizeSetSquares.removeAllViews();
		linearLayoutChooseSizeSetRectangles.removeAllViews();

		for (ProductVariant productVariant : squareVariants) {
			View thickPrintView = inflater.inflate(R.layout.item_thick_prints, linearLayoutChooseSizeSetSquares,
					false);
			ImageView thickPrintImageView = (ImageView) thickPrintView.findViewById(R.id.imageview_thick_print);
			TextView thickPrintSetOf = (TextView) thickPrintView.findViewById(R.id.textview_set);
			TextView thickPrintSizeInch = (TextView) thickPrintView.findViewById(R.id.textview_size_inch);
			for (Option option : productVariant.getOptions()) {
				if (option.getName().equalsIgnoreCase("Size")) {
					// A US country code shows the inch label. Other countries show the cm label,
					// or fall back to the inch label when the cm value is empty.
					String size = country.getCode().equalsIgnoreCase("us") ? option.getValue() :
							(!option.getCmValue().equals("") ? option.getCmValue() : option.getValue());
					setSizeImage(thickPrintImageView, option.getValue());
					thickPrintSizeInch.setText(size);
				} else if (option.getName().equalsIgnoreCase("Set Count")
						|| option.getName().equalsIgnoreCase("Count")) {
					thickPrintSetOf.setText(getString(R.string.set_of, new Object[] { option.getValue() }));
					// The set count, such as "25", is parsed and written into the variant's
					// max-image count before the variant is stored as the view's tag.
					productVariant.changeMaxImagesCountInJson(Integer.parseInt(option.getValue()));
				}

			}

			// The tag is how onClickListener gets the variant back from the clicked view.
			thickPrintView.setTag(productVariant);
			thickPrintView.setOnClickListener(onClickListener);
			linearLayoutChooseSizeSetSquares.addView(thickPrintView);
		}
		// Same steps as the square loop, filling the rectangle row instead.
		for (ProductVariant productVariant : rectangleVariants) {
			View thickPrintView = inflater.inflate(R.layout.item_thick_prints, linearLayoutChooseSizeSetRectangles,
					false);
			ImageView thickPrintImageView = (ImageView) thickPrintView.findViewById(R.id.imageview_thick_print);
			TextView thickPrintSetOf = (TextView) thickPrintView.findViewById(R.id.textview_set);
			TextView thickPrintSizeInch = (TextView) thickPrintView.findViewById(R.id.textview_size_inch);
			for (Option option : productVariant.getOptions()) {
				if (option.getName().equalsIgnoreCase("Size")) {
					String size = country.getCode().equalsIgnoreCase("us") ? option.getValue() :
							(!option.getCmValue().equals("") ? option.getCmValue() : option.getValue());
					setSizeImage(thickPrintImageView, option.getValue());
					thickPrintSizeInch.setText(size);
				} else if (option.getName().equalsIgnoreCase("Set Count")
						|| option.getName().equalsIgnoreCase("Count")) {
					thickPrintSetOf.setText(getString(R.string.set_of, new Object[] { option.getValue() }));
					productVariant.changeMaxImagesCountInJson(Integer.parseInt(option.getValue()));
				}
			}
			thickPrintView.setTag(productVariant);
			thickPrintView.setOnClickListener(onClickListener);
			linearLayoutChooseSizeSetRectangles.addView(thickPrintView);
		}

	}

	/**
	 * Update views after country load.
	 */
	protected void updateCountryView() {

		// Country and currency are read back from stored JSON, with an empty string when nothing
		// is stored; country must be set before populateVariantViews reads its code.
		currency = Currency.fromJsonString(getPreferences().getString("currency", ""));
		country = Country.fromJsonString(getPreferences().getString("country", ""));

		String productJson = getIntent().getStringExtra("product");
		try {
			// The intent's product is replaced by the allProducts entry with the same id, when one
			// exists, so the price label uses that entry's price info.
			product = new Product(new JSONObject(productJson));
			if (allProducts != null)
				for (int i = 0; i < allProducts.size(); i++) {
					if (allProducts.get(i).getId() == product.getId()) {
						product = allProducts.get(i);
						break;
					}
				}
			setPriceLabel(product.getPriceInfo().getFormatedPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each variant goes into exactly one list, based on its first "Size" option; a variant
		// without a Size option goes into neither list and gets no view.
		ArrayList<String> productVariantsJsonList = getIntent().getStringArrayListExtra("product_variants_string_array");
		if (productVariantsJsonList != null) {
			squareVariants = new ArrayList<ProductVariant>();
			rectangleVariants = new ArrayList<ProductVariant>();
			for (String productVariantJson : productVariantsJsonList) {
				try {
					ProductVariant productVariant = new ProductVariant(new JSONObject(productVariantJson));
					for (Option option : productVariant.getOptions()) {
						if (option.getName().equalsIgnoreCase("Size")) {
							if (product.getId() == PublicConstants.ProductIds.THICK_PRINTS) {
								// For thick prints the numeric dimensions are compared. "4x6 inch"
								// splits to "4x6" and then to ["4","6"], which is a rectangle;
								// "3x3 inch" gives ["3","3"], which is a square.
								String[] dimensions = ((option.getValue().split(" "))[0]).split("x");
								if (Integer.parseInt(dimensions[0]) == Integer.parseInt(dimensions[1])) {
									squareVariants.add(productVariant);
								} else {
									rectangleVariants.add(productVariant);
								}
							} else {
								// Other products go by wording instead: "2 inch Square" goes to
								// the square list and anything without "Square" goes to the
								// rectangle list.
								if (option.getValue().contains("Square"))
									squareVariants.add(productVariant);
								else
									rectangleVariants.add(productVariant);
							}

							break;
						}
					}
				} catch (JSONException e) {

					// A variant whose JSON fails to parse is skipped; the rest are still sorted
					// and shown.
					e.printStackTrace();
				}
			}

			// The views are rebuilt only when the variant list extra exists.
			populateVariantViews();
		}

	}

	/**
	 * Load the build info of the selected variant and go to the upload section.
	 */
	public void loadBuildInfo() {
		// All extras from this screen's intent, including "product", are copied first;
		// product_variant and customize_product are then added on top.
		uploadIntent = new Intent(this, ActivityImageUpload.class);
		uploadIntent.putExtras(getIntent().getExtras());
		showLoading();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses whichever variant was last clicked; selectedVariant is set by
				// onClickListener before either path reaches this call.
				RestClient.getProductBuildInfo(ActivityThickPrintGrid.this, selectedVariant.getSku(), getLanguage(),
						new ResponseCallback<ProductBuildInfoResponse>() {

							@Override
							public void onResponse(boolean success, boolean hasData, int code,
									ProductBuildInfoResponse response) {

								hideLoading();
								// A failed request has no response: the error shows and the user
								// stays on this screen.
								if (response == null) {
									// When the request fails, the error dialog shows and the user
									// stays on this screen.
									ErrorDialogs.showError(ActivityThickPrintGrid.this);
									return;
								}
								// Only the first option's first build-info space is read.
								ArrayList<ProductBuildInfo> productBuildInfos = response.getOptions().get(0)
										.getProductBuildInfoSpaces().get(0).getProductBuildInfos();
								ProductBuildInfo productBuildInfoDesign = null;
								ProductBuildInfo productBuildInfoImage = null;
								// If several entries share a type, the last DESIGN and the last
								// IMAGE found are the ones kept.
								for (int i = 0; i < productBuildInfos.size(); i++) {
									if (productBuildInfos.get(i).getType() == ProductBuildInfo.ProductBuildInfoType.DESIGN) {
										productBuildInfoDesign = productBuildInfos.get(i);
									} else if (productBuildInfos.get(i).getType() == ProductBuildInfo.ProductBuildInfoType.IMAGE)
										productBuildInfoImage = productBuildInfos.get(i);
								}
								
								// The design entry supplies the width, height and overlay URL;
								// both entries are also passed whole, under the fixed id "ID".
								CustomizeProduct customizeProduct = new CustomizeProduct("ID", productBuildInfoDesign
										.getWidth(), productBuildInfoDesign.getHeight(), productBuildInfoDesign
										.getOverlayImageUrl(), productBuildInfoImage, productBuildInfoDesign);
								uploadIntent.putExtra("product_variant", selectedVariant.toString());
								uploadIntent.putExtra("customize_product", customizeProduct.toJson().toString());
								// 48059 is the same code that onActivityResult checks, so an
								// upload that ends with RESULT_OK also closes this screen.
								startActivityForResult(uploadIntent, 48059);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						}).start();
			}
		}).start();
	}
	
	/**
	 * Handle the result of a started activity.
	 * 
	 * @param requestCode
	 *            - The request code.
	 * @param resultCode
	 *            - The result code.
	 * @param data
	 *            - The result Intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the upload screen is passed up to this screen's caller. A cancel, or
		// any other result, leaves the user on the grid.
		if (requestCode == 48059) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * On back key pressed => Go back one step.
	 */
	@Override
	public void onBackPressed() {
		// Back first dismisses the coming-soon overlay when it is showing, and only then leaves
		// the screen with the reverse slide animation.
		if (findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE) {
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Click on back button => go back one step.
	 * 
	 * @param v
	 *            - The View.
	 */
	public void onClickBack(View v) {
		onBackPressed();
	}

	/**
	 * Click "Help"
	 * 
	 * @param v
	 *            - The view.
	 */
	@Override
	public void onClickHelp(View v) {
		// The canvas texts are set first as defaults, then replaced for thick prints and
		// magnetgrams; the panel is made visible even if the text view is missing.
		TextView helpTextView = (TextView) findViewById(R.id.item_help).findViewById(R.id.textview_help);
		TextView helpTextViewBold = (TextView) findViewById(R.id.item_help).findViewById(R.id.textview_help_bold);
		if (helpTextView != null) {
			helpTextView.setText(getString(R.string.help_text_canvas_choose_options_2));
			helpTextViewBold.setText(getString(R.string.canvas_title));
			int productId = product.getId();
			if (productId == PublicConstants.ProductIds.THICK_PRINTS) {

				helpTextView.setText(getString(R.string.help_product_thick_print_1_2));
				helpTextViewBold.setText(getString(R.string.thick_prints_title));

			} else if (productId == PublicConstants.ProductIds.MAGNETGRAM) {
				helpTextView.setText(getString(R.string.help_product_magnetgram_1_2));
				helpTextViewBold.setText(getString(R.string.magnetgram_title));
			}

		}
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
	}

	/**
	 * Click "OK"
	 * 
	 * @param v
	 *            - The view.
	 */
	@Override
	public void onClickOk(View v) {
		// OK moves on to upload only while the help panel opened by a thick-print click is
		// showing; super.onClickOk runs in every case.
		if (helpView.isShown()) {
			helpView.setVisibility(View.GONE);
			loadBuildInfo();
		}
		super.onClickOk(v);
	}


	/**
	 * Create the activity - Thick Prints Type.
	 * 
	 * @param savedInstanceState
	 *            - The data from last known state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thick_print_grid);
		// The same help panel serves both the variant hint and onClickHelp.
		helpView = findViewById(R.id.item_help);

		// Points the inherited priceTextView field at this layout's price view.
		priceTextView = (TextView) findViewById(R.id.textview_price);
		findViewById(R.id.layout_help).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// show loading screen while the product details load
		showLoading();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Product details are requested off the UI thread, and the listener moves back to
				// the UI thread before it touches any views.
				startProductDetailsIntent(getIntent(), new ResultListener() {

					@Override
					public void onResult(final boolean result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								// The grid is built only if the load succeeded and the activity is
								// still resumed; otherwise the loading screen is just hidden.
								if (resumed && result) {
									updateCountryView();
								}
							}
						});
					}
				});
			}
		}).start();
	}

}
