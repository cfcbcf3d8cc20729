package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.Product;
import print.io.beans.productvariants.ProductVariant;

/**
 * Stickerbooks Type Selection Activity.
 *
 */
public class ActivityStickerbooksType extends ActivitySideMenu {

	/**
	 * The help view.
	 */
	private View helpView;
	/**
	 * The maximum images count.
	 */
	private int maxImageCount;
	/**
	 * The intent for uploading an image.
	 */
	private Intent uploadIntent;
	/**
	 * The product.
	 */
	private Product product;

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
		// The upload screen is started with this same request code. On RESULT_OK the result is
		// passed on to this screen's caller and this screen closes, so the whole flow unwinds. Any
		// other result keeps this screen open.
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
		// While the coming-soon overlay is visible, back only hides it. Otherwise back leaves with
		// the reverse slide animation.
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
	 *            - The view.
	 */
	public void onClickBack(View v) {
		onBackPressed();

	}

	/**
	 * Click "OK"
	 * 
	 * @param v
	 *            - The view.
	 */
	@Override
	public void onClickOk(View v) {
		// This screen moves on to upload only while the help view is on screen, which follows a
		// type pick. The help text is reset to the generic text before it is hidden.
		// super.onClickOk runs in every case.
		if (helpView != null && helpView.isShown()) {
			((TextView) helpView.findViewById(R.id.textview_help)).setText(R.string.help_text);
			helpView.setVisibility(View.GONE);
			uploadIntent = new Intent(this, ActivityImageUpload.class);
			// add extras from current intent to "uploadIntent"
			Intent newIntent = getIntent();
			String productVariantJson = newIntent.getStringExtra("product_variant");
			ProductVariant productVariant = null;
			if (productVariantJson != null) {
				try {
					productVariant = new ProductVariant(new JSONObject(productVariantJson));
					// Overwrites the variant's maximum image count with the figure picked by the
					// single or double handler, which is 126 or 252.
					productVariant.changeMaxImagesCountInJson(maxImageCount);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			String customizeProductJson = newIntent.getStringExtra("customize_product");
			CustomizeProduct customizeProduct = null;
			if (customizeProductJson != null) {
				try {
					customizeProduct = new CustomizeProduct(new JSONObject(customizeProductJson));
					Bundle bundle = newIntent.getBundleExtra("photos");
					Bundle bundlePreselected = newIntent.getBundleExtra("preselectedPhotos");
					// Adds an overlay built from the design's overlay image URL to the overlays of
					// the customize product.
					customizeProduct.getOverlays().add(
							new CustomizeProductOverlay(customizeProduct.getProductInfoDesign().getOverlayImageUrl()));
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			uploadIntent.putExtra("product_variant", productVariant.toString());
			uploadIntent.putExtra("customize_product", customizeProduct.toJson().toString());

			uploadIntent.putExtra("product", product.toString());

			startActivityForResult(uploadIntent, 48059);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		super.onClickOk(v);

	}

	/**
	 * Click on double stickerbooks - shows up the help window, sets the correct help text and changes the image count.
	 * 
	 * @param v
	 *            - The view.
	 */

	public void onClickStickerbooksDouble(View v) {
		// Setting a background resource can replace the view's padding with the drawable's own
		// padding, so the padding is read first and put back afterwards.
		int paddingBottom = v.getPaddingBottom();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingLeft = v.getPaddingLeft();
		v.setBackgroundResource(R.drawable.bg_blue_phone_type);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		// The help text is filled only when the help view goes from hidden to visible.
		// maxImageCount is updated on every click.
		if (helpView != null && helpView.getVisibility() == View.GONE) {
			String helpText = getString(R.string.number_photo_info, new Object[] { "Stickerbooks", "252" });
			((TextView) helpView.findViewById(R.id.textview_help_bold)).setVisibility(View.VISIBLE);
			((TextView) helpView.findViewById(R.id.textview_help_bold)).setText(helpText);
			((TextView) helpView.findViewById(R.id.textview_help)).setText(getString(
					R.string.number_photo_info_stickerbooks, new Object[] { "252" }));
			helpView.setVisibility(View.VISIBLE);
		}
		// A double book allows 252 images, twice the 126 of a single book.
		maxImageCount = 252;
	}

	/**
	 * Click on single stickerbook - shows up the help window, sets the correct help text and changes the image count.
	 * 
	 * @param v
	 *            - The view.
	 */
	public void onClickStickerbooksSingle(View v) {
		int paddingBottom = v.getPaddingBottom();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingLeft = v.getPaddingLeft();
		v.setBackgroundResource(R.drawable.bg_blue_phone_type);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		if (helpView != null && helpView.getVisibility() == View.GONE) {
			String helpText = getString(R.string.number_photo_info, new Object[] { "Stickerbooks", "126" });
			((TextView) helpView.findViewById(R.id.textview_help_bold)).setVisibility(View.VISIBLE);
			((TextView) helpView.findViewById(R.id.textview_help_bold)).setText(helpText);
			((TextView) helpView.findViewById(R.id.textview_help)).setText(getString(
					R.string.number_photo_info_stickerbooks, new Object[] { "126" }));
			helpView.setVisibility(View.VISIBLE);
		}
		maxImageCount = 126;
	}

	/**
	 * Create the activity - Stickerbooks type.
	 * 
	 * @param savedInstanceState
	 *            - The data from last known state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickerbooks_type);
		setBehindContentView(R.layout.side_menu);

		helpView = findViewById(R.id.item_help);
		// A missing or malformed product extra leaves product null.
		String productJson = getIntent().getStringExtra("product");
		if (productJson != null) {
			try {
				product = new Product(new JSONObject(productJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
