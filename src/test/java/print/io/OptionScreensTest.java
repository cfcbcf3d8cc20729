/*
 * Robolectric tests of the option screens that follow the product page: the steps list of shapes
 * and sizes, the stickerbooks type, and the thick-print grid. chosen fetches the served feed,
 * opens the product page with one product's JSON and taps choose until a screen is started for a
 * result. Tests open that intent as the option screen, then check the views it builds and the
 * extras of the upload intent it starts. waitFor polls wherever loading runs off the main thread.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import print.io.beans.Product;
import print.io.network.RestClient;
import unnamed.ResponseCallback;

public class OptionScreensTest extends ShopTestCase {

	/** Opens the product page for this product, taps choose and returns the intent it starts. */
	private static Intent chosen(final int productId) throws Exception {
		// The US country makes the fetch and prices use US and USD.
		storeCountry("US");
		final ArrayList<String> json = new ArrayList<String>();
		Thread thread = RestClient.getAllProducts(RuntimeEnvironment.getApplication(), "US", "USD", "en",
				new ResponseCallback<ArrayList<Product>>() {
					@Override
					public void onResponse(boolean success, boolean hasData, int code, ArrayList<Product> list) {
						for (Product p : list) {
							if (p.getId() == productId) {
								json.add(p.toString());
							}
						}
					}
				});
		thread.start();
		// Joining the thread ensures the callback has filled json. If the id is not in the feed,
		// json.get(0) throws.
		thread.join();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetails.class);
		final ActivityProductDetails page = open(ActivityProductDetails.class, intent.putExtra("product", json.get(0)));
		final View choose = page.findViewById(R.id.button_choose);
		// The tap is repeated on each poll until a start is recorded, and never once one is
		// pending, so exactly one intent is taken.
		waitFor(() -> {
			if (shadowOf(page).peekNextStartedActivityForResult() == null) {
				choose.performClick();
			}
			return shadowOf(page).peekNextStartedActivityForResult() != null;
		});
		return shadowOf(page).getNextStartedActivityForResult().intent;
	}

	/**
	 * Waits for the next started screen and requires it to be ActivityImageUpload.
	 */
	private static Intent upload(final Activity screen) throws Exception {
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ActivityImageUpload.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The screens pass beans between each other as JSON strings in extras.
	 */
	private static JSONObject extra(Intent intent, String name) throws Exception {
		return new JSONObject(intent.getStringExtra(name));
	}

	/**
	 * The third child (index 2) of the help panel is the button that hides the panel and goes on.
	 */
	private static void clickOk(Activity screen) {
		((ViewGroup) screen.findViewById(R.id.item_help)).getChildAt(2).performClick();
	}

	private static String help(Activity screen, int id) {
		return ((TextView) screen.findViewById(R.id.item_help).findViewById(id)).getText().toString();
	}

	private static String child(ViewGroup list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	/**
	 * Sizes load in the background, so the adapter is awaited until it is set and not empty.
	 */
	private static ListView openSizes(ActivityStepsListView screen) throws Exception {
		final ListView sizes = (ListView) screen.findViewById(R.id.listview_choose_size);
		waitFor(() -> sizes.getAdapter() != null && sizes.getAdapter().getCount() > 0);
		return sizes;
	}

	/**
	 * Builds a fresh row from the adapter, so the text does not depend on which rows the ListView
	 * has laid out.
	 */
	private static String row(ListView sizes, int i, int id) {
		return ((TextView) sizes.getAdapter().getView(i, null, sizes).findViewById(id)).getText().toString();
	}

	@Test
	public void stepsListPicksSecondShapeListsItsSizesAndSizeTapOpensUpload() throws Exception {
		// Product 121 shows two shapes and preselects the second, Rectangle. Its three sizes are
		// listed with two-decimal dollar prices.
		Intent intent = chosen(121);
		assertEquals(ActivityStepsListView.class.getName(), intent.getComponent().getClassName());
		ActivityStepsListView screen = open(ActivityStepsListView.class, intent);
		ListView sizes = openSizes(screen);
		ViewGroup shapes = (ViewGroup) screen.findViewById(R.id.linearlayout_choose_shape);
		assertEquals(2, shapes.getChildCount());
		assertEquals("Square", child(shapes, 0, R.id.textview_shape));
		assertEquals("Rectangle", child(shapes, 1, R.id.textview_shape));
		assertEquals(3, sizes.getAdapter().getCount());
		assertEquals("4x6 inch", row(sizes, 0, R.id.textview_print_size));
		assertEquals("$1.25", row(sizes, 0, R.id.textview_print_price));
		assertEquals("5x7 inch", row(sizes, 1, R.id.textview_print_size));
		assertEquals("$2.75", row(sizes, 1, R.id.textview_print_price));
		assertEquals("8x10 inch", row(sizes, 2, R.id.textview_print_size));

		// Tapping size index 1 starts the upload with that variant and price. The intent also
		// carries the USD code, shape, size, a 500x700 customize product and product 121.
		sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 1);
		Intent next = upload(screen);
		assertEquals("PhotoPrint-Rectangle-5x7", extra(next, "product_variant").getString("Sku"));
		assertEquals(2.75, next.getDoubleExtra("selected_canvas_price", 0), 0.001);
		assertEquals("USD", next.getStringExtra("selected_canvas_price_currency_code"));
		assertEquals("Rectangle", extra(next, "selected_canvas_shape").getString("Value"));
		assertEquals("5x7 inch", extra(next, "selected_canvas_size").getString("Value"));
		assertEquals(500, extra(next, "customize_product").getInt("Width"));
		assertEquals(700, extra(next, "customize_product").getInt("Height"));
		assertEquals(121, extra(next, "product").getInt("Id"));
	}

	@Test
	public void stepsListStepByStepPicksNoShapeAndListsNoSizes() throws Exception {
		// In step-by-step mode, no shape is picked and no size adapter is set until a shape is
		// tapped. Tapping Square lists the square sizes, starting at 4x4.
		PIO.setStepByStep(true);
		final ActivityStepsListView screen = open(ActivityStepsListView.class, chosen(121));
		final ViewGroup shapes = (ViewGroup) screen.findViewById(R.id.linearlayout_choose_shape);
		waitFor(() -> shapes.getChildCount() == 2 && !screen.isLoadingShowing());
		assertNull(((ListView) screen.findViewById(R.id.listview_choose_size)).getAdapter());

		shapes.getChildAt(0).performClick();
		ListView sizes = openSizes(screen);
		assertEquals(3, sizes.getAdapter().getCount());
		assertEquals("4x4 inch", row(sizes, 0, R.id.textview_print_size));
		assertEquals("$1.50", row(sizes, 0, R.id.textview_print_price));
	}

	@Test
	public void stepsListShowsTryAgainWithoutVariantsAndWhenSizeLoadFails() throws Exception {
		Intent intent = chosen(121);
		Intent noVariants = new Intent(intent);
		// Without the variants extra, the screen shows the try-again dialog.
		noVariants.removeExtra("product_variants_string_array");
		final ActivityStepsListView bare = open(ActivityStepsListView.class, noVariants);
		waitFor(() -> bare.findViewById(R.id.dialog_please_try_again).getVisibility() == View.VISIBLE);

		final ActivityStepsListView screen = open(ActivityStepsListView.class, intent);
		ListView sizes = openSizes(screen);
		// A connection to port 1 on the loopback address fails, so the size tap shows try-again
		// and starts no screen.
		RestClient.baseUrl = "http://127.0.0.1:1/";
		sizes.performItemClick(sizes.getAdapter().getView(0, null, sizes), 0, 0);
		waitFor(() -> screen.findViewById(R.id.dialog_please_try_again).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}

	@Test
	public void stepsListHelpTextFollowsProduct() throws Exception {
		// Product ids are paired by index with the help texts and titles below.
		int[] ids = { 208, 42, 209, 41, 121 };
		int[] texts = { R.string.help_product_wood_prints_step_1_2, R.string.help_product_metal_prints_step_1_2,
				R.string.help_product_acrylic_print_1_2, R.string.help_product_frame_print_1_2,
				R.string.help_text_canvas_choose_options_1 };
		int[] titles = { R.string.wood_prints_title, R.string.metal_prints_title, R.string.acrylic_prints_title,
				R.string.framed_prints_title, R.string.canvas_title };
		for (int i = 0; i < ids.length; i++) {
			// setClass forces the steps list screen, whatever screen chosen returned.
			Intent intent = chosen(ids[i]).setClass(RuntimeEnvironment.getApplication(), ActivityStepsListView.class);
			final ActivityStepsListView screen = open(ActivityStepsListView.class, intent);
			waitFor(() -> !screen.isLoadingShowing());
			screen.findViewById(R.id.imageview_question_mark).performClick();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.item_help).getVisibility());
			assertEquals(screen.getString(texts[i]), help(screen, R.id.textview_help));
			assertEquals(screen.getString(titles[i]), help(screen, R.id.textview_help_bold));
			((ViewGroup) screen.findViewById(R.id.item_help)).getChildAt(2).performClick();
			assertEquals(View.GONE, screen.findViewById(R.id.item_help).getVisibility());
		}
	}

	private static ActivityStickerbooksType openStickerbooks() throws Exception {
		// Product 49 leads to the stickerbooks type screen.
		Intent intent = chosen(49);
		assertEquals(ActivityStickerbooksType.class.getName(), intent.getComponent().getClassName());
		return open(ActivityStickerbooksType.class, intent);
	}

	/**
	 * The help names the image count. OK starts the upload with that count as MaxImages and one
	 * overlay, whose Url equals the design's OverlayImageUrl.
	 */
	private static void assertStickerbookUpload(ActivityStickerbooksType screen, int images) throws Exception {
		assertEquals(View.VISIBLE, screen.findViewById(R.id.item_help).getVisibility());
		assertEquals(screen.getString(R.string.number_photo_info, "Stickerbooks", "" + images),
				help(screen, R.id.textview_help_bold));
		assertEquals(screen.getString(R.string.number_photo_info_stickerbooks, "" + images),
				help(screen, R.id.textview_help));
		clickOk(screen);
		Intent next = upload(screen);
		assertEquals(images, extra(next, "product_variant").getInt("MaxImages"));
		JSONObject customize = extra(next, "customize_product");
		assertEquals(1, customize.getJSONArray("Overlays").length());
		assertEquals(customize.getJSONObject("Design").getString("OverlayImageUrl"),
				customize.getJSONArray("Overlays").getJSONObject(0).getString("Url"));
		assertEquals(49, extra(next, "product").getInt("Id"));
		assertEquals(View.GONE, screen.findViewById(R.id.item_help).getVisibility());
	}

	@Test
	public void stickerbooksSingleOrDoubleShowsHelpAndOkOpensUploadWithItsImageCount() throws Exception {
		int[] images = { 126, 252 };
		for (int i = 0; i < images.length; i++) {
			ActivityStickerbooksType screen = openStickerbooks();
			((ViewGroup) screen.findViewById(R.id.layout_titlebar).getParent()).getChildAt(i + 1).performClick();
			assertStickerbookUpload(screen, images[i]);
		}
	}

	private static ActivityThickPrintGrid openGrid(Intent intent) throws Exception {
		assertEquals(ActivityThickPrintGrid.class.getName(), intent.getComponent().getClassName());
		final ActivityThickPrintGrid screen = open(ActivityThickPrintGrid.class, intent);
		// Sizes arrive in the background, so the rectangle row is awaited until it has children.
		waitFor(() -> ((ViewGroup) screen.findViewById(R.id.linearlayout_choose_size_set_rectangles))
				.getChildCount() > 0);
		return screen;
	}

	private static ViewGroup squares(Activity screen) {
		return (ViewGroup) screen.findViewById(R.id.linearlayout_choose_size_set_squares);
	}

	private static ViewGroup rectangles(Activity screen) {
		return (ViewGroup) screen.findViewById(R.id.linearlayout_choose_size_set_rectangles);
	}

	/**
	 * Robolectric's record of which drawable resource filled the size's image.
	 */
	private static int image(ViewGroup list, int i) {
		ImageView view = (ImageView) list.getChildAt(i).findViewById(R.id.imageview_thick_print);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void thickPrintsSplitIntoSquaresAndRectanglesAndTapThenOkOpensUpload() throws Exception {
		// Product 200 splits into one square set and two rectangle sets, each with its size, set
		// count and image.
		ActivityThickPrintGrid screen = openGrid(chosen(200));
		assertEquals(1, squares(screen).getChildCount());
		assertEquals("3x3 inch", child(squares(screen), 0, R.id.textview_size_inch));
		assertEquals("Set of 24", child(squares(screen), 0, R.id.textview_set));
		assertEquals(R.drawable.img_3x3, image(squares(screen), 0));
		assertEquals(2, rectangles(screen).getChildCount());
		assertEquals("4x6 inch", child(rectangles(screen), 0, R.id.textview_size_inch));
		assertEquals("Set of 12", child(rectangles(screen), 0, R.id.textview_set));
		assertEquals(R.drawable.img_4x6, image(rectangles(screen), 0));
		assertEquals(R.drawable.img_2x3, image(rectangles(screen), 1));

		// Tapping the second rectangle only shows help for 36 prints. Nothing starts until OK,
		// which uploads variant ThickPrint-2x3-36 with an overlay URL ending in that SKU.
		rectangles(screen).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.item_help).getVisibility());
		assertEquals(screen.getString(R.string.number_prints_info, "36"), help(screen, R.id.textview_help_bold));
		assertEquals(screen.getString(R.string.number_prints_info_pt2, 36), help(screen, R.id.textview_help));
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		clickOk(screen);
		Intent next = upload(screen);
		assertEquals("ThickPrint-2x3-36", extra(next, "product_variant").getString("Sku"));
		assertEquals(36, extra(next, "product_variant").getInt("MaxImages"));
		assertTrue(extra(next, "customize_product").getString("OverlayUrl").endsWith("ThickPrint-2x3-36.png"));
		assertEquals(200, extra(next, "product").getInt("Id"));
	}

	@Test
	public void thickPrintSizesInCentimetresOutsideUs() throws Exception {
		Intent intent = chosen(200);
		// The country changes after the fetch but before the grid opens. Sizes then read in
		// centimetres, while the images stay the same.
		storeCountry("DE");
		ActivityThickPrintGrid screen = openGrid(intent);
		assertEquals("8x8 cm", child(squares(screen), 0, R.id.textview_size_inch));
		assertEquals("10x15 cm", child(rectangles(screen), 0, R.id.textview_size_inch));
		assertEquals(R.drawable.img_3x3, image(squares(screen), 0));
	}

	@Test
	public void magnetgramSplitsOnSquareWordAndTapGoesStraightToUpload() throws Exception {
		// Product 201 is split by the word "Square" in its size names, giving one square and one
		// rectangle set.
		ActivityThickPrintGrid screen = openGrid(chosen(201));
		assertEquals(1, squares(screen).getChildCount());
		assertEquals("2 inch Square", child(squares(screen), 0, R.id.textview_size_inch));
		assertEquals("Set of 9", child(squares(screen), 0, R.id.textview_set));
		assertEquals(1, rectangles(screen).getChildCount());
		assertEquals("2x3 inch", child(rectangles(screen), 0, R.id.textview_size_inch));

		// With the failing URL, the square tap shows an alert dialog and starts nothing.
		RestClient.baseUrl = server.getBaseUrl() + "down/";
		squares(screen).getChildAt(0).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		RestClient.baseUrl = server.getBaseUrl();
		// With the working URL, the tap goes straight to upload, skipping the help panel.
		squares(screen).getChildAt(0).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.item_help).getVisibility());
		Intent next = upload(screen);
		assertEquals("Magnetgram-2x2-9", extra(next, "product_variant").getString("Sku"));
		assertEquals(9, extra(next, "product_variant").getInt("MaxImages"));
		assertNotNull(next.getStringExtra("customize_product"));
	}
}
