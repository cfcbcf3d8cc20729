/*
 * Robolectric tests drive the shop's side menu through real screens: each test sets host options
 * through PIO's static setters, opens a screen, and checks the menu's rows, their visibility and
 * the Intents their clicks start. The helpers read the menu: label and labels turn a container
 * into a pipe-joined string of its children's text, and tap clicks a child and returns the Intent
 * it started. Options are always set before the screen is built. Tests that change an option open
 * a fresh screen to see the change. PIO settings are static, so each one set earlier in a test
 * still holds for later screens.
 */
package print.io;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static print.io.PIO.PhotoSource.*;
import static print.io.PIO.SideMenuButton.*;
import static print.io.PIO.SideMenuInfoButton.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import unnamed.AppUtils;

public class SideMenuTest extends ShopTestCase {

	/**
	 * The two button containers the helpers index. Where every listed button shows, the nth button
	 * is child 2n, one other child apart; the taps at 0, 2, 4 and 6 in the navigation test rely on
	 * this.
	 */
	private static final int TOP = R.id.linearlayout_top_buttons, INFO = R.id.linearlayout_info_buttons;

	/**
	 * A TextView gives its text, or its hint when the text is empty. A ViewGroup is labelled by
	 * its first child, recursively. Any other view, such as an image or a divider, gives '-'. An
	 * empty ViewGroup passes null down, and null matches neither type, so it also gives '-'.
	 */
	private static String label(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// String.valueOf turns a null hint into the text "null", so a TextView with neither
			// text nor hint labels as "null".
			return String.valueOf(t.getText().length() > 0 ? t.getText() : t.getHint());
		}
		return v instanceof ViewGroup ? label(((ViewGroup) v).getChildAt(0)) : "-";
	}

	/**
	 * Appends '|' after every direct child's label. A button and one divider give 'About|-|', and
	 * an empty container gives ''.
	 */
	private static String labels(Activity a, int id) {
		ViewGroup group = (ViewGroup) a.findViewById(id);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			s.append(label(group.getChildAt(i))).append('|');
		}
		return s.toString();
	}

	private static View child(Activity a, int id, int index) {
		return ((ViewGroup) a.findViewById(id)).getChildAt(index);
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Each call takes one Intent off the shadow's queue and returns null when none is queued.
	 * Tests therefore read it straight after the click that should start something.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Clicks the child at index and returns what that click started, or null when it started
	 * nothing.
	 */
	private static Intent tap(Activity a, int layout, int index) {
		child(a, layout, index).performClick();
		return next(a);
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static ActivityAbout about() {
		return open(ActivityAbout.class, null);
	}

	/** Taps the menu row, picks the name in the picker it starts, hands back its result, resumes the menu. */
	private static ActivityAbout changeFromMenu(int row, Class<? extends Activity> type, String name) throws Exception {
		// Built through a controller rather than open, so the menu screen can be paused and
		// resumed around the picker's result.
		ActivityController<ActivityAbout> controller = Robolectric.buildActivity(ActivityAbout.class).setup();
		ActivityAbout a = controller.get();
		a.findViewById(row).performClick();
		// peek leaves the request queued. Its intent starts the picker and is also passed to
		// receiveResult, which matches the result to the request's code.
		Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), screen(request));
		Activity picker = open(type, request);
		ListView list = (ListView) picker.findViewById(R.id.listview_picker);
		// Polls until the picker has an adapter, because its items are read straight after.
		waitFor(() -> list.getAdapter() != null);
		// Every item equal to name is clicked. If none matches, nothing is clicked and the
		// isFinishing check fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(picker.isFinishing());
		// The result is delivered while the screen is paused and checked before resume, the same
		// order the platform uses. Callers read the flag and currency labels only after resume.
		controller.pause();
		shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), null);
		assertTrue(menuShown(a));
		controller.resume();
		return a;
	}

	private static boolean menuShown(ActivitySideMenu a) {
		return a.getSlidingMenu().isMenuShowing();
	}

	/**
	 * A missing key reads as '', and that value is what the Country and Currency parsers would
	 * then receive.
	 */
	private static String stored(String key) {
		return AppUtils.getPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/**
	 * Stores US as the country, then opens the grid with a one-product JSON whose formatted price
	 * is the given string. It waits for a non-empty price label so callers read the final text.
	 */
	private static ActivityThickPrintGrid thickPrintGridPriced(String price) throws Exception {
		storeCountry("US");
		JSONObject product = new JSONObject().put("Id", 200).put("Name", "Thick Prints")
				.put("PriceInfo", new JSONObject().put("Price", 1).put("FormattedPrice", price));
		ActivityThickPrintGrid grid = open(ActivityThickPrintGrid.class,
				new Intent().putExtra("product", product.toString()));
		waitFor(() -> text(grid, R.id.textview_price).length() > 0);
		return grid;
	}

	@Test
	public void menuIsBuiltFromTheHostSettings() {
		PIO.setSideMenuButtonsTop(asList(FEATURED_PRODUCTS, SHARE_WITH_IMAGE, EXIT_BUTTON));
		PIO.setSideMenuInfoButtons(asList(ABOUT));
		PIO.setChangeableCountry(true);
		PIO.setPhotoSources(asList(PHONE, DROPBOX));
		ActivityAbout a = about();
		assertEquals("Featured Products|-|-|Exit|-|", labels(a, TOP));
		assertEquals("About|-|", labels(a, INFO));
		assertEquals(VISIBLE, vis(a, INFO));
		assertEquals(VISIBLE, vis(a, R.id.layout_change_country));
		// Only the country was made changeable, so its row shows and the currency row is gone.
		assertEquals(GONE, vis(a, R.id.layout_change_currency));
		assertEquals(VISIBLE, vis(a, R.id.layout_row_1));
		assertEquals(179, child(a, R.id.layout_row_1, 0).getId());
		assertEquals("Login", label(child(a, R.id.layout_row_1, 0)));
		assertEquals(GONE, vis(a, R.id.layout_row_2));
	}

	@Test
	public void changeCountryStoresThePickTogglesTheMenuAndShowsFlagAndCurrencyOnResume() throws Exception {
		PIO.setChangeableCountry(true);
		ActivityAbout a = changeFromMenu(R.id.layout_change_country, ActivityCountry.class, "Germany");
		assertEquals("DE", Country.fromJsonString(stored("country")).getCode());
		assertEquals("EUR", Currency.fromJsonString(stored("currency")).getCode());
		// Picking Germany also stores EUR, and the currency label shows the symbol after a leading
		// space.
		assertEquals(" €", text(a, R.id.text_view_change_currency));
		ImageView flag = (ImageView) a.findViewById(R.id.image_view_country);
		// Waits until the flag view holds a bitmap two pixels wide.
		waitFor(() -> ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth() == 2);
	}

	@Test
	public void changeCurrencyStoresThePickTogglesTheMenuAndShowsTheLabelOnResume() throws Exception {
		storeCountry("US");
		PIO.setChangeableCurrency(true);
		// A first product load under US. After the pick, the reload must give pound prices,
		// checked through the first product's formatted price.
		about().loadProducts(null);
		ActivityAbout a = changeFromMenu(R.id.layout_change_currency, ActivityCurrency.class, "British Pound");
		assertEquals("GBP", Currency.fromJsonString(stored("currency")).getCode());
		assertEquals("£", text(a, R.id.text_view_change_currency));
		a.loadProducts(null);
		// allProducts is static on ActivitySideMenu, so it holds whichever load ran last.
		assertTrue(ActivitySideMenu.allProducts.get(0).getPriceInfo().getFormatedPrice().startsWith("£"));
	}

	@Test
	public void searchSwapsTheMenuForFilteredProductsOpensOneAndClearingRestoresTheMenu() throws Exception {
		storeCountry("US");
		PIO.setSideMenuButtonsTop(asList(SEARCH_BAR));
		ActivityAbout a = about();
		a.loadProducts(null);
		((EditText) a.findViewById(R.id.edittext_search_side_menu_button)).setText("P");
		assertEquals(GONE, vis(a, R.id.scroll_view_side_menu));
		assertEquals(VISIBLE, vis(a, R.id.layout_for_listview));
		((EditText) a.findViewById(R.id.edittext_search1)).append("hone");
		ListView list = (ListView) a.findViewById(R.id.list_view_side_menu);
		// Exactly two products match. The one at index 1 is Slim Phone Cases.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Slim Phone Cases", ((Product) list.getAdapter().getItem(1)).getName());
		list.performItemClick(null, 1, 1);
		Intent intent = next(a);
		assertEquals(ActivityProductDetails.class.getName(), screen(intent));
		// The tapped product travels as JSON in the 'product' extra and parses back to id 58.
		assertEquals(58, new Product(new JSONObject(intent.getStringExtra("product"))).getId());
		// The clear button restores the scroll view, hides the list and empties the search field.
		a.findViewById(R.id.imageview_clear_side_menu_button).performClick();
		assertEquals(VISIBLE, vis(a, R.id.scroll_view_side_menu));
		assertEquals(GONE, vis(a, R.id.layout_for_listview));
		assertEquals("", text(a, R.id.edittext_search_side_menu_button));
	}

	@Test
	public void navigationButtonsOpenTheirScreensAndToggleOnTheProductsScreen() {
		PIO.setSideMenuButtonsTop(asList(FEATURED_PRODUCTS, PRODUCTS, HELP, VIEW_CART));
		PIO.setSideMenuInfoButtons(asList(ABOUT, HOW_IT_WORKS));
		ActivityAbout a = about();
		// Featured and All Products both start ActivityFeaturedProducts. Only the
		// show_all_products extra tells them apart: it is absent for Featured and true for All.
		Intent featured = tap(a, TOP, 0), all = tap(a, TOP, 2);
		assertEquals(ActivityFeaturedProducts.class.getName(), screen(featured));
		assertFalse(featured.hasExtra("show_all_products"));
		assertEquals(ActivityFeaturedProducts.class.getName(), screen(all));
		assertTrue(all.getBooleanExtra("show_all_products", false));
		assertEquals(ActivityHelp.class.getName(), screen(tap(a, TOP, 4)));
		assertEquals(ActivityShoppingCart.class.getName(), screen(tap(a, TOP, 6)));
		assertEquals(ActivityAbout.class.getName(), screen(tap(a, INFO, 0)));
		assertEquals(ActivityHowItWorks.class.getName(), screen(tap(a, INFO, 2)));

		// On the products screen the same two buttons start nothing (tap returns null). Instead
		// they switch that screen between featured and all products.
		ActivityFeaturedProducts products = open(ActivityFeaturedProducts.class, all);
		assertFalse(products.isShowingFeatured());
		assertNull(tap(products, TOP, 0));
		assertTrue(products.isShowingFeatured());
		assertNull(tap(products, TOP, 2));
		assertFalse(products.isShowingFeatured());
	}

	@Test
	public void productsScreenListsTheHostCountrysFeedOpensATappedProductAndFeedsTheSearch() throws Exception {
		// The country comes from PIO.setCountryCode here, not from a stored pick. The list shows
		// that country's 24 products.
		PIO.setCountryCode("US");
		PIO.setSideMenuButtonsTop(asList(SEARCH_BAR));
		ActivityFeaturedProducts a = open(ActivityFeaturedProducts.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listview_products);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(24, list.getAdapter().getCount());
		assertEquals("Canvas Wraps", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.textview_product)).getText().toString());
		list.performItemClick(null, 7, 7);
		Intent intent = next(a);
		assertEquals(ActivityProductDetails.class.getName(), screen(intent));
		assertEquals(57, new Product(new JSONObject(intent.getStringExtra("product"))).getId());
		// The title bar's menu button opens the menu, so its search can run on this screen too.
		a.findViewById(R.id.imageview_menu).performClick();
		assertTrue(menuShown(a));
		((EditText) a.findViewById(R.id.edittext_search_side_menu_button)).setText("M");
		((EditText) a.findViewById(R.id.edittext_search1)).append("ug");
		ListView found = (ListView) a.findViewById(R.id.list_view_side_menu);
		// Only Photo Mugs matches 'Mug'.
		waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("Photo Mugs", ((Product) found.getAdapter().getItem(0)).getName());
	}

	@Test
	public void outsideActionsEmailLikeRateAndShare() {
		PIO.setSupportEmail("help@example.com");
		PIO.setFacebookPageUrl("https://facebook.com/example");
		PIO.setGooglePlayRateUrl("market://details?id=com.example.host");
		PIO.setSideMenuButtonsTop(asList(EMAIL_SUPPORT));
		PIO.setSideMenuInfoButtons(asList(LIKE_US_FB, RATE_APP, SHARE_APP));
		ActivityAbout a = about();
		// Email and share are wrapped in an outer Intent, so the real one is read from
		// EXTRA_INTENT. The Facebook and rate buttons start an Intent whose data is the configured
		// URL.
		Intent mail = tap(a, TOP, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getScheme());
		assertEquals("help@example.com", mail.getData().getSchemeSpecificPart());
		assertEquals("Email Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://facebook.com/example", tap(a, INFO, 0).getDataString());
		assertEquals("market://details?id=com.example.host", tap(a, INFO, 2).getDataString());
		Intent share = tap(a, INFO, 4).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(a.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitOpensTheHostActivityWithTheCartProductNames() {
		// A stored cart with two items. Exit must pass their product names in cart order under
		// ShoppingCartItems.
		AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("shopping_cart",
				"{\"Items\":[{\"ProductName\":\"Canvas Wraps\"},{\"ProductName\":\"Phone Cases\"}]}").commit();
		PIO.setHostAppActivity("com.example.host.MainActivity");
		PIO.setSideMenuButtonsTop(asList(EXIT_BUTTON));
		ActivityAbout a = about();
		Intent intent = tap(a, TOP, 0);
		// The package and the class both come from the single class-name setting. CLEAR_TOP must
		// be among the flags.
		assertEquals("com.example.host", intent.getComponent().getPackageName());
		assertEquals("com.example.host.MainActivity", intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(asList("Canvas Wraps", "Phone Cases"), intent.getStringArrayListExtra("ShoppingCartItems"));
	}

	@Test
	public void overlaysShowComingSoonAndSupportTextAndOkClosesThem() {
		PIO.setChangeableCountry(true);
		PIO.setSideMenuInfoButtons(asList(PAST_ORDERS, PRICING_CHART));
		ActivityAbout a = about();
		// The three buttons that open the information overlay are the options block's child 2,
		// then PAST_ORDERS and PRICING_CHART. The overlay's child 1 closes it.
		View[] buttons = { child(a, R.id.layout_side_menu_options, 2), child(a, INFO, 0),
				child(a, INFO, 2) };
		// Expected overlay texts in button order: PAST_ORDERS shows the support text, and the
		// other two show coming soon.
		int[] texts = { R.string.coming_soon, R.string.support_text, R.string.coming_soon };
		for (int i = 0; i < 3; i++) {
			buttons[i].performClick();
			assertEquals(VISIBLE, vis(a, R.id.item_information));
			assertEquals(a.getString(texts[i]), text(a, R.id.textview_help));
			child(a, R.id.item_information, 1).performClick();
			assertEquals(GONE, vis(a, R.id.item_information));
		}
	}

	@Test
	public void loadingDialogShowsAndHides() {
		ActivityAbout a = about();
		a.showLoading();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		a.hideLoading();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void priceLabelLongerThanSixCharactersSplitsAtTheCurrencySymbol() throws Exception {
		ActivityThickPrintGrid grid = thickPrintGridPriced("$109.99");
		assertEquals("$\n109.99", text(grid, R.id.textview_price));
	}

	@Test
	public void initDatabaseCreatesTheDatabaseAndIsDbInitializedTellsIt() throws Exception {
		ActivityAbout a = about();
		// A fresh screen reports no database. The second check asks a new screen, once the file
		// exists.
		assertFalse(a.isDbInitialized());
		a.initDatabase();
		waitFor(() -> a.getDatabasePath("print_io_sdk.db").exists());
		assertTrue(about().isDbInitialized());
	}

	@Test
	public void restorePioSetupBringsBackTheHostSettingsAfterAProcessRestart() throws Exception {
		PIO.setSupportEmail("help@example.com");
		PIO.setSideMenuButtonsTop(asList(EMAIL_SUPPORT));
		PIO.setHideStatusBar(true);
		// Opens a screen once while the settings are in place, before they are wiped below.
		about();
		// Resetting these three static fields makes PIO look as if the host's setup calls never
		// ran in this process. The next screen must still bring back the email, the menu button
		// and the full-screen theme.
		setStatic(PIO.class, "setup", new JSONObject());
		setStatic(PIO.class, "setInThisProcess", false);
		setStatic(PIO.class, "savedSetup", null);
		ActivityAbout a = about();
		assertEquals("help@example.com", PIO.getSupportEmail());
		assertEquals("Email Support|-|", labels(a, TOP));
		assertTrue(a.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowFullscreen }).getBoolean(0, false));
	}

	@Test
	public void optionsHiddenOnlyWithoutAnyCountryCurrencyFlagAndFeaturedCountryKeepsBothRows() {
		ActivityAbout a = about();
		// With no country, currency or featured-country option, both the options block and the
		// info container are gone.
		assertEquals(GONE, vis(a, R.id.layout_side_menu_options));
		assertEquals(GONE, vis(a, INFO));
		PIO.setChangeableCurrency(true);
		a = about();
		assertEquals(VISIBLE, vis(a, R.id.layout_side_menu_options));
		assertEquals(GONE, vis(a, R.id.layout_change_country));
		assertEquals(VISIBLE, vis(a, R.id.layout_change_currency));
		PIO.setChangeableCurrency(false);
		// Showing the country on featured products brings back both the country row and the
		// currency row, although currency is no longer changeable.
		PIO.setCountryOnFeaturedProducts(true);
		a = about();
		assertEquals(VISIBLE, vis(a, R.id.layout_side_menu_options));
		assertEquals(VISIBLE, vis(a, R.id.layout_change_country));
		assertEquals(VISIBLE, vis(a, R.id.layout_change_currency));
	}

	@Test
	public void photoSourceRowsLeaveOutThePhoneHoldAtMostSixAndShowOnlyWhenFilled() {
		PIO.setPhotoSources(asList(PHONE, FACEBOOK, INSTAGRAM, DROPBOX));
		ActivityAbout a = about();
		// Only the children at 0 and 3 of each row are checked.
		assertEquals(178, child(a, R.id.layout_row_1, 0).getId());
		assertEquals(177, child(a, R.id.layout_row_1, 3).getId());
		assertEquals(179, child(a, R.id.layout_row_2, 0).getId());
		// A row slot with no source keeps View.NO_ID, and a row with no source at all stays gone.
		assertEquals(View.NO_ID, child(a, R.id.layout_row_2, 3).getId());
		assertEquals(VISIBLE, vis(a, R.id.layout_row_2));
		assertEquals(GONE, vis(a, R.id.layout_row_3));
		// Seven entries, with FACEBOOK repeated. Row 3 now shows.
		PIO.setPhotoSources(asList(FACEBOOK, INSTAGRAM, DROPBOX, FLICKR, PICASA, PHOTOBUCKET, FACEBOOK));
		a = about();
		assertEquals(VISIBLE, vis(a, R.id.layout_row_3));
		assertEquals(180, child(a, R.id.layout_row_3, 0).getId());
		assertEquals(182, child(a, R.id.layout_row_3, 3).getId());
		// Hiding photo sources in the menu hides the whole accounts block, even with sources set.
		PIO.setPhotoSourcesHiddenInSideMenu(true);
		assertEquals(GONE, vis(about(), R.id.linearlayout_accounts));
	}

	@Test
	public void gearIconsRightSideMenuHeaderColourAndHiddenHelpFollowTheSettings() {
		ActivityStickerbooksType s = open(ActivityStickerbooksType.class, null);
		// By default the menu sits on the left and the info icon shows.
		assertEquals(SlidingMenu.LEFT, s.getSlidingMenu().getMode());
		assertEquals(VISIBLE, vis(s, R.id.imageview_info));
		PIO.setMenuIconGear(true);
		PIO.setRightSideMenu(true);
		PIO.setHeaderColor(0xFF123456);
		PIO.setShowHelp(false);
		s = open(ActivityStickerbooksType.class, null);
		// With the gear option on, both the left and the right menu icons use the gear drawable.
		for (int id : new int[] { R.id.imageview_menu, R.id.imageview_menu_right }) {
			ImageView icon = (ImageView) s.findViewById(id);
			assertEquals(R.drawable.btn_menu_gear, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals(SlidingMenu.RIGHT, s.getSlidingMenu().getMode());
		// The header colour is applied to the title bar as an exact ARGB ColorDrawable.
		assertEquals(0xFF123456, ((ColorDrawable) s.findViewById(R.id.layout_titlebar).getBackground()).getColor());
		assertEquals(GONE, vis(s, R.id.imageview_info));
	}

	@Test
	public void disabledMenuDoesNotOpenOnTheMenuButton() {
		ActivityStickerbooksType s = open(ActivityStickerbooksType.class, null);
		s.findViewById(R.id.imageview_menu).performClick();
		assertTrue(menuShown(s));
		// With the menu disabled, the menu button leaves it hidden.
		PIO.setSideMenuEnabled(false);
		s = open(ActivityStickerbooksType.class, null);
		s.findViewById(R.id.imageview_menu).performClick();
		assertFalse(menuShown(s));
	}

	@Test
	public void onlyAnOkFromTheCountryOrCurrencyPickerTogglesTheMenu() {
		ActivityAbout a = about();
		// Both codes here toggle the menu on RESULT_OK: the first shows it and the second hides it
		// again. A cancel, or the unrelated code 1, changes nothing.
		a.onActivityResult(65535, RESULT_OK, null);
		assertTrue(menuShown(a));
		a.onActivityResult(61166, RESULT_OK, null);
		assertFalse(menuShown(a));
		a.onActivityResult(65535, RESULT_CANCELED, null);
		a.onActivityResult(1, RESULT_OK, null);
		assertFalse(menuShown(a));
	}

	@Test
	public void priceLabelDropsTheCommaWhenSplitAndKeepsSixCharactersOrFewer() throws Exception {
		ActivityThickPrintGrid grid = thickPrintGridPriced("$19.99");
		// '$19.99' is exactly six characters, so it stays on one line.
		assertEquals("$19.99", text(grid, R.id.textview_price));
		grid.setPriceLabel("$1,234.50");
		// When '$1,234.50' is split its comma is dropped. After the split, the text size is 15dp
		// converted to pixels.
		assertEquals("$\n1234.50", text(grid, R.id.textview_price));
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, grid.getResources().getDisplayMetrics()),
				((TextView) grid.findViewById(R.id.textview_price)).getTextSize(), 0.01f);
	}

	@Test
	public void exitWithoutAHostActivityThrowsWithItsMessage() {
		PIO.setSideMenuButtonsTop(asList(EXIT_BUTTON));
		ActivityAbout a = about();
		try {
			// Called directly, so the thrown exception reaches the test. No Intent is started
			// before it throws.
			a.onClickExitSDK(child(a, TOP, 0));
			fail();
		} catch (RuntimeException e) {
			assertEquals("HostAppActivity not set. Set host app activity using PIO.setHostAppActivity() method"
					+ " to be able to use EXIT button.", e.getMessage());
		}
		assertNull(next(a));
	}

	@Test
	public void rateAppWithNoAppToOpenItDoesNothing() {
		PIO.setGooglePlayRateUrl("market://details?id=com.example.host");
		PIO.setSideMenuInfoButtons(asList(RATE_APP));
		ActivityAbout a = about();
		// With activity checks on, an Intent that no installed activity handles cannot start. The
		// tap still returns normally and nothing is recorded as started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(tap(a, INFO, 0));
	}

	@Test
	public void loadingHiddenWhilePausedIsDismissedOnTheNextResumeUnlessShownAgain() {
		// The screen is paused right after setup, so the calls below happen while it is not
		// resumed.
		ActivityController<ActivityAbout> controller = Robolectric.buildActivity(ActivityAbout.class).setup().pause();
		ActivityAbout a = controller.get();
		a.showLoading();
		// Hiding while paused leaves the dialog up until the next resume closes it.
		a.hideLoading();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		controller.resume();
		assertFalse(dialog.isShowing());
		controller.pause();
		a.hideLoading();
		// A show after the hide within the same pause wins, so the dialog is still showing after
		// resume.
		a.showLoading();
		controller.resume();
		assertTrue(dialog.isShowing());
	}
}
