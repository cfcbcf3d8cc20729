/*
 * Robolectric tests that drive the product details screen against the shop server that
 * ShopTestCase starts, covering what it shows and where its choose button leads. Most tests open
 * the screen through openProduct, which fetches the product from the US-dollar product list and
 * passes it as the "product" extra. They then poll with waitFor, because the screen loads on its
 * own threads. Choose tests tap until a popup, form, toast or started activity appears, then read
 * the next intent's extras as JSON. Static PIO settings that a test changes, and the proxy set up
 * by failBuildInfo, last only until ShopTestCase.newProcess runs before the next test.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import print.io.network.RestClient;

/**
 * Each test starts from the cleared process state set by ShopTestCase, so PIO settings changed
 * here, such as the coasters type, do not carry over to the next test.
 */
public class ProductDetailsTest extends ShopTestCase {

	/** The product as the product list loaded in that country's currency gives it. */
	private static String productJson(int id, String country, String currency) throws Exception {
		// A one-element array lets the callback lambda store its result. It stays null when no
		// product in the list has this id.
		final String[] found = new String[1];
		// getAllProducts hands back an unstarted thread, and the callback runs on it. The callback
		// ignores the success flag and just scans whatever list it receives.
		Thread thread = RestClient.getAllProducts(RuntimeEnvironment.getApplication(), country, currency, "en",
				(success, hasData, code, list) -> list.stream().filter(p -> p.getId() == id)
						.forEach(p -> found[0] = p.toString()));
		thread.start();
		// Joining the thread ensures the callback has finished and its write to found[0] is
		// visible before the value is read.
		thread.join();
		// The product's toString text is passed on as the "product" extra. The tests later read
		// this text as JSON with an "Id" key.
		return found[0];
	}

	/** Opens the page as the search list does, in the US, and waits until it shows the product. */
	private static ActivityProductDetails openProduct(int id) throws Exception {
		// The stored country and currency make the page price in dollars, matching the USD list
		// that productJson fetched.
		storeCountry("US");
		ActivityProductDetails page = open(ActivityProductDetails.class,
				new Intent().putExtra("product", productJson(id, "US", "USD")));
		// The name stays empty until the page's own loading finishes, so this wait marks the point
		// where the product is on screen.
		waitFor(() -> !text(page, R.id.textview_product_name).isEmpty());
		return page;
	}

	/**
	 * This overload searches any view, such as a popup or a detail row. ShopTestCase's version
	 * only searches a whole activity.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Used to count pager indicator dots, one child per dot.
	 */
	private static int count(Activity page, int id) {
		return ((ViewGroup) page.findViewById(id)).getChildCount();
	}

	/** Taps choose, as an impatient user does while the page loads, until the result shows. */
	private static void tapChooseUntil(ActivityProductDetails page, BooleanSupplier shown) throws InterruptedException {
		// The choose button is looked up inside the item_buy_it layout, which holds the bottom
		// name and the button.
		View choose = page.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose);
		// A tap made before the page is ready may do nothing, so it is retried on each polling
		// round until the result appears.
		waitFor(() -> {
			// Taps stop once the result shows, so a second popup or a second started activity is
			// not triggered by an extra tap.
			if (!shown.getAsBoolean()) {
				choose.performClick();
			}
			return shown.getAsBoolean();
		});
	}

	private static Intent chooseStarts(ActivityProductDetails page, Class<?> screen) throws InterruptedException {
		// The peek leaves the started intent queued, so the next line can take it and clear it
		// from the queue.
		tapChooseUntil(page, () -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Down and up are both at y=50, and only x differs. A 40-pixel move (100 to 140) is treated as
	 * a swipe and leaves orientation alone, while a 3-pixel move (100 to 103) counts as a tap and
	 * requests landscape.
	 */
	private static void touch(View view, float downX, float upX) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, downX, 50, 0));
		// The up event comes 50 ms after the down, which keeps the gesture short enough to be read
		// as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, upX, 50, 0));
	}

	/**
	 * The send button is found by position: the first child of the form's second child. Changing
	 * the form layout would break this lookup.
	 */
	private static void sendEmail(View form, String email) {
		((EditText) form.findViewById(R.id.edittext_enter_your_email)).setText(email);
		((ViewGroup) ((ViewGroup) form).getChildAt(1)).getChildAt(0).performClick();
	}

	/** Taps choose until the popup shows, checks its text and taps its OK. */
	private static Intent popupOkStarts(ActivityProductDetails page, String bold, String help) throws Exception {
		// The popup's third child is its OK button, and the OK tap below relies on that order.
		View popup = page.findViewById(R.id.item_help);
		tapChooseUntil(page, () -> popup.getVisibility() == View.VISIBLE);
		assertEquals(bold, text(popup, R.id.textview_help_bold));
		assertEquals(help, text(popup, R.id.textview_help));
		((ViewGroup) popup).getChildAt(2).performClick();
		// OK hides the popup first, and then an upload screen intent is expected.
		assertEquals(View.GONE, popup.getVisibility());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityImageUpload.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void showsProductPricesImagesAndShipping() throws Exception {
		ActivityProductDetails page = openProduct(57);
		// The arrival line fills later than the product name, so the test waits for it separately.
		waitFor(() -> !text(page, R.id.textview_arrival).isEmpty());
		assertEquals("Phone Cases", text(page.findViewById(R.id.item_buy_it), R.id.textview_product_name_bottom));
		assertEquals("Starting at $34.99", text(page, R.id.textview_starting_at));
		TextView retail = page.findViewById(R.id.textview_static_price);
		assertEquals("Retail price $44.99", retail.getText().toString());
		// The retail price is drawn with the strike-through paint flag set.
		assertTrue((retail.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("Phone Cases made from your own photos.", text(page, R.id.textview_introduction));
		assertEquals(2, count(page, R.id.layout_indicators));
		assertEquals("3-5 business days", text(page, R.id.textview_shipping_info_arrival_text_fill));
		assertEquals("Estimated shipping cost: $4", text(page, R.id.textview_ship_cost));
		// The expected date is today plus 10 days, formatted as short month and day in the default
		// locale. This keeps the assertion valid on any day.
		String arrival = LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("MMM d", Locale.getDefault()));
		assertEquals("Estimated arrival: " + arrival + " (if ordered today)",
				text(page, R.id.textview_arrival));
	}

	@Test
	public void hostOpensPageWithOnlyProductIdLoadsProductAndVariants() throws Exception {
		// With no product extra, the page relies on the product id and country that the host set
		// through PIO. It fetches the product itself and writes the product and variant JSON back
		// into its own intent.
		PIO.setProductIdFromApp(57);
		PIO.setCountryCode("US");
		ActivityProductDetails page = open(ActivityProductDetails.class, new Intent());
		waitFor(() -> "Phone Cases".equals(text(page, R.id.textview_product_name)));
		assertEquals("Starting at $34.99", text(page, R.id.textview_starting_at));
		assertEquals(57, new JSONObject(page.getIntent().getStringExtra("product")).getInt("Id"));
		ArrayList<String> variants = page.getIntent().getStringArrayListExtra("product_variants_string_array");
		assertEquals("PhoneCase-Standard", new JSONObject(variants.get(0)).getString("Sku"));

		PIO.setProductIdFromApp(48);
		// The build-info call now fails with HTTP 500 while every other call still passes through.
		// The product name still loads, but the try-again dialog shows and no customize_product
		// extra is set.
		HttpServer failing = failBuildInfo();
		ActivityProductDetails book = open(ActivityProductDetails.class, new Intent());
		waitFor(() -> book.findViewById(R.id.dialog_please_try_again).getVisibility() == View.VISIBLE);
		assertEquals("Tinybooks", text(book, R.id.textview_product_name));
		assertNull(book.getIntent().getStringExtra("customize_product"));
		// Stopping the proxy leaves RestClient.baseUrl pointing at it until newProcess resets it
		// for the next test.
		failing.stop(0);
	}

	@Test
	public void choosePhotoPrintsOpensStepsWithVariantAndOptionLists() throws Exception {
		Intent next = chooseStarts(openProduct(121), ActivityStepsListView.class);
		assertEquals(121, new JSONObject(next.getStringExtra("product")).getInt("Id"));
		// For product 121, the variants and options go on as string lists: 6 variants and 2
		// options.
		assertEquals(6, next.getStringArrayListExtra("product_variants_string_array").size());
		assertEquals(2, next.getStringArrayListExtra("product_options_string_array").size());
	}

	@Test
	public void comingSoonFormSendsValidEmailAndCloses() throws Exception {
		ActivityProductDetails page = openProduct(302);
		View form = page.findViewById(R.id.item_coming_soon);
		tapChooseUntil(page, () -> form.getVisibility() == View.VISIBLE);
		// Mails are counted before sending, so only mails from this test are checked, whatever
		// earlier tests sent to the shared server.
		int sent = server.getProductReadyMails().size();
		sendEmail(form, "ann@example.com");
		// The form hides as soon as the address is accepted, while the mail arrives at the server
		// later.
		assertEquals(View.GONE, form.getVisibility());
		waitFor(() -> server.getProductReadyMails().size() == sent + 1);
		JSONObject mail = server.getProductReadyMails().get(sent);
		assertEquals("ann@example.com", mail.getString("Email"));
		assertEquals(302, mail.getInt("ProductId"));
	}

	@Test
	public void descriptionCollapsesAndExpands() throws Exception {
		ActivityProductDetails page = openProduct(57);
		// The description section is the first child of layout_items. Its header row's second
		// child is the collapse toggle.
		ViewGroup section = (ViewGroup) ((ViewGroup) page.findViewById(R.id.layout_items)).getChildAt(0);
		View toggle = ((ViewGroup) section.getChildAt(0)).getChildAt(1);
		View texts = section.findViewById(R.id.layout_content_items);
		toggle.performClick();
		assertEquals(View.GONE, texts.getVisibility());
		toggle.performClick();
		assertEquals(View.VISIBLE, texts.getVisibility());
	}

	@Test
	public void pagerTapGoesFullScreenInLandscapeAndATapThereComesBack() throws Exception {
		ActivityProductDetails page = openProduct(121);
		View pager = page.findViewById(R.id.productImagesPager);
		touch(pager, 100, 140);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());
		touch(pager, 100, 103);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

		// The "+land" qualifier makes the next activity inflate its landscape layout. That layout
		// has the full-screen pager, and the same intent is reused to open it.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityProductDetails full = open(ActivityProductDetails.class, page.getIntent());
		ViewPager fullPager = full.findViewById(R.id.pager_fullScreen);
		// The full-screen pager shows the same 3 images as the portrait pager's 3 indicators.
		assertEquals(3, fullPager.getAdapter().getCount());
		assertEquals(3, count(full, R.id.layout_indicators));
		// A 2-pixel move counts as a tap, and in full screen a tap requests portrait again.
		touch(fullPager, 100, 102);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, full.getRequestedOrientation());
	}

	@Test
	public void photoPrintsShowEachTextAndDetailRowAndOneIndicatorPerAppDetailsImage() throws Exception {
		ActivityProductDetails page = openProduct(121);
		assertEquals("Description", text(page, R.id.textview_content_name));
		ViewGroup texts = page.findViewById(R.id.layout_content_items);
		assertEquals(2, texts.getChildCount());
		// The first text keeps its trailing newline, so each text item is shown as given.
		assertEquals("Classic photo prints in square and rectangle sizes.\n", ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals("Printed on premium glossy photo paper.", ((TextView) texts.getChildAt(1)).getText().toString());
		ViewGroup rows = page.findViewById(R.id.layout_list_items);
		// Product 121 has 8 detail rows. Row 1 has an empty key and row 7 shows "Size".
		assertEquals(8, rows.getChildCount());
		assertEquals("", text(rows.getChildAt(1), R.id.textview_details_key));
		assertEquals("Ships in a protective sleeve", text(rows.getChildAt(1), R.id.textview_details_content));
		assertEquals("Size", text(rows.getChildAt(7), R.id.textview_details_key));
		assertEquals("8x10 inch", text(rows.getChildAt(7), R.id.textview_details_content));
		assertEquals(3, count(page, R.id.layout_indicators));
		// Product 41 shows no indicator dots at all.
		assertEquals(0, count(openProduct(41), R.id.layout_indicators));
	}

	@Test
	public void unknownProductShowsTryAgain() throws Exception {
		storeCountry("US");
		// Only the id of a real product JSON is changed, to 999, so the page fails on the lookup
		// rather than on the JSON's shape.
		JSONObject unknown = new JSONObject(productJson(57, "US", "USD")).put("Id", 999);
		ActivityProductDetails page = open(ActivityProductDetails.class,
				new Intent().putExtra("product", unknown.toString()));
		waitFor(() -> page.findViewById(R.id.dialog_please_try_again).getVisibility() == View.VISIBLE);
	}

	@Test
	public void chooseOpensGridScreensWithVariantAndOptionLists() throws Exception {
		// Thick prints (200) and phone cases (57) open different grid screens, each with its
		// variant list. Product 200 also carries its option list.
		Intent thick = chooseStarts(openProduct(200), ActivityThickPrintGrid.class);
		assertEquals(3, thick.getStringArrayListExtra("product_variants_string_array").size());
		assertEquals(2, thick.getStringArrayListExtra("product_options_string_array").size());
		Intent cases = chooseStarts(openProduct(57), ActivityPhoneCaseGrid.class);
		assertEquals(1, cases.getStringArrayListExtra("product_variants_string_array").size());
		assertEquals(57, new JSONObject(cases.getStringExtra("product")).getInt("Id"));
	}

	@Test
	public void showerCurtainsGetFirstVariantAndItsPriceInsteadOfLists() throws Exception {
		// Shower curtains get a single variant and a price instead of lists, so the variants list
		// is absent.
		Intent next = chooseStarts(openProduct(204), ActivityChooseGridLayout.class);
		assertEquals("ShowerCurtain-71x74", new JSONObject(next.getStringExtra("product_variant")).getString("Sku"));
		assertEquals(64.99, next.getDoubleExtra("selected_canvas_price", -1), 0.001);
		assertEquals("USD", next.getStringExtra("selected_canvas_price_currency_code"));
		assertNull(next.getStringArrayListExtra("product_variants_string_array"));
	}

	@Test
	public void booksShowPhotoCountHelpWhoseOkOpensUpload() throws Exception {
		String next = "Choose your photos on the next screen.";
		// For books (48 and 50), the help popup's bold line gives the photo limit. The
		// customize_product width differs by book: 200 and 300.
		Intent tiny = popupOkStarts(openProduct(48), "Tinybooks hold up to 72 photos.", next);
		assertEquals(200, new JSONObject(tiny.getStringExtra("customize_product")).getInt("Width"));
		Intent mini = popupOkStarts(openProduct(50), "Minibooks hold up to 100 photos.", next);
		assertEquals(300, new JSONObject(mini.getStringExtra("customize_product")).getInt("Width"));
	}

	@Test
	public void metalMagnetsShowTheirOwnPriceTextAndPopup() throws Exception {
		ActivityProductDetails page = openProduct(202);
		assertEquals("$12.50 per magnet", text(page, R.id.textview_starting_at));
		// Metal magnets show an empty bold line, and the help text comes from a string resource.
		Intent next = popupOkStarts(page, "", page.getString(R.string.metal_magnets_popup));
		assertEquals("MetalMagnet-2x2", new JSONObject(next.getStringExtra("product_variant")).getString("Sku"));
	}

	@Test
	public void stickerBooksOpenTheirTypeScreen() throws Exception {
		Intent next = chooseStarts(openProduct(49), ActivityStickerbooksType.class);
		assertEquals(100, new JSONObject(next.getStringExtra("customize_product")).getInt("Width"));
	}

	@Test
	public void coastersFollowTheHostsCoastersType() throws Exception {
		// The coasters type that the host sets decides the path. Type 1 goes straight to upload as
		// duplicated, type 4 passes through, and 0 shows a dialog that lets the user pick.
		PIO.setCoastersType(1);
		assertDuplicated(chooseStarts(openProduct(203), ActivityImageUpload.class));
		PIO.setCoastersType(4);
		assertEquals(4, chooseStarts(openProduct(203), ActivityImageUpload.class).getIntExtra("product_coasters_type", 0));

		PIO.setCoastersType(0);
		ActivityProductDetails page = openProduct(203);
		View dialog = page.findViewById(R.id.dialog_coasters);
		tapChooseUntil(page, () -> dialog.getVisibility() == View.VISIBLE);
		assertEquals(page.getString(R.string.coaster_text), text(dialog, R.id.textview_are_you_sure));
		// "Add more images" closes the dialog and starts upload with type 4.
		dialog.findViewById(R.id.textview_add_more_images).performClick();
		assertEquals(View.GONE, dialog.getVisibility());
		assertEquals(4, shadowOf(page).getNextStartedActivity().getIntExtra("product_coasters_type", 0));
		// The page has already loaded, so one tap is enough here. The repeated duplicate run
		// checks that the dialog still works after being used.
		page.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		dialog.findViewById(R.id.textview_duplicate).performClick();
		assertDuplicated(shadowOf(page).getNextStartedActivity());
		page.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		dialog.findViewById(R.id.textview_duplicate).performClick();
		assertDuplicated(shadowOf(page).getNextStartedActivity());
	}

	/**
	 * A duplicated coaster is sent as type 1, with one sub-image area and one coaster overlay.
	 */
	private static void assertDuplicated(Intent next) throws Exception {
		assertEquals(1, next.getIntExtra("product_coasters_type", 0));
		JSONObject customize = new JSONObject(next.getStringExtra("customize_product"));
		assertEquals(1, customize.getJSONArray("Subimages").length());
		JSONObject area = customize.getJSONArray("Subimages").getJSONObject(0);
		// The four corners are joined into one string, so a failing check shows all of them
		// together.
		assertEquals("40 40 360 360", area.getInt("X1") + " " + area.getInt("Y1") + " " + area.getInt("X2") + " " + area.getInt("Y2"));
		assertEquals(1, customize.getJSONArray("Overlays").length());
		assertTrue(customize.getJSONArray("Overlays").getJSONObject(0).getString("Url").endsWith("images/overlay/Coaster-4x4.png"));
	}

	@Test
	public void unsupportedProductShowsToastAndOpensNothing() throws Exception {
		ActivityProductDetails page = openProduct(301);
		tapChooseUntil(page, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This product is not supported yet.", ShadowToast.getTextOfLatestToast());
		// No screen starts for an unsupported product; only the toast appears.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void invalidEmailShowsToastAndSendsNothing() throws Exception {
		ActivityProductDetails page = openProduct(302);
		View form = page.findViewById(R.id.item_coming_soon);
		tapChooseUntil(page, () -> form.getVisibility() == View.VISIBLE);
		int sent = server.getProductReadyMails().size();
		// "a@b" and "abcd" are both rejected. The later "a@bc" is accepted, so these cases mark
		// where the address check draws its line.
		for (String bad : new String[] { "a@b", "abcd" }) {
			int toasts = ShadowToast.shownToastCount();
			sendEmail(form, bad);
			// Each rejected address shows exactly one toast and leaves the form open.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, form.getVisibility());
		}
		sendEmail(form, "a@bc");
		waitFor(() -> server.getProductReadyMails().size() > sent);
		// The wait ends after the first new mail, and asserting exactly one more shows that the
		// two rejected addresses sent nothing.
		assertEquals(sent + 1, server.getProductReadyMails().size());
		assertEquals("a@bc", server.getProductReadyMails().get(sent).getString("Email"));
	}
}
