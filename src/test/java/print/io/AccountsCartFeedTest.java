/*
 * Robolectric tests of the side menu, opened through ActivityAbout. They cover the photo-service
 * sign-in buttons, the stored cart and its badges, and loading and refreshing the product feed.
 * Helpers seed and read the same SDK preferences the screens use. They answer the sign-in alert
 * dialog and drain the main looper so that posted UI work runs before each assertion. The feed
 * tests check ActivitySideMenu's static lists. They reach its private static productsThread by
 * reflection so they can join the background refresh before asserting on what it wrote.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.facebook.Session;

import print.io.PIO.PhotoSource;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.network.RestClient;
import unnamed.AppUtils;
import unnamed.FacebookState;

public class AccountsCartFeedTest extends ShopTestCase {

	/**
	 * A three-product cached feed whose categories differ from the served one: id 12 "Gifts", and
	 * id 1 twice, named "Prints" and then "Other". A test can then tell categories read from the
	 * cache apart from refreshed ones.
	 */
	private static final String STALE_FEED = "{\"Products\":["
			+ "{\"Id\":57,\"Name\":\"Cases\",\"Categories\":[{\"Id\":12,\"Name\":\"Gifts\"}]},"
			+ "{\"Id\":41,\"Name\":\"Canvas\",\"Categories\":[{\"Id\":1,\"Name\":\"Prints\"}]},"
			+ "{\"Id\":42,\"Name\":\"Framed\",\"Categories\":[{\"Id\":1,\"Name\":\"Other\"}]}]}";

	/**
	 * The preferences that the code under test reads through AppUtils, so tests can plant
	 * accounts, cart, cache and country, or inspect what was saved.
	 */
	private static SharedPreferences prefs() {
		return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Photo sources and top side-menu buttons are set on PIO before the screen opens, so the new
	 * screen sees them. VIEW_CART is the only top button.
	 */
	private static ActivityAbout openMenu(PhotoSource... sources) {
		PIO.setPhotoSources(Arrays.asList(sources));
		PIO.setSideMenuButtonsTop(Arrays.asList(PIO.SideMenuButton.VIEW_CART));
		return open(ActivityAbout.class, new Intent());
	}

	private static TextView button(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * Robolectric's record of the resource that the button's left compound drawable (index 0) was
	 * created from. The tests use it to tell the white icon from the transparent one.
	 */
	private static int icon(TextView button) {
		return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/**
	 * Runs every task queued on the main looper, so dialogs and posted UI updates happen before
	 * the next step.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the source button and answers the sign-in dialog with Allow or Cancel. */
	private static void signIn(TextView button, int answer) {
		button.performClick();
		// Lets the sign-in dialog appear before its button is looked up.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		// Lets the answer's callback run and show its result dialog.
		idle();
	}

	/**
	 * After a sign-in, the newest alert dialog holds the result message.
	 */
	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The variant is nested as a JSON string rather than an object. The price starts at 1.0, so a
	 * refresh that rewrites it can be seen.
	 */
	private static JSONObject item(int productId, String sku) throws Exception {
		return new JSONObject().put("ProductId", productId).put("ProductName", "P" + productId)
				.put("ProductVariant", new JSONObject().put("Sku", sku).toString()).put("Price", 1.0);
	}

	/**
	 * Stored as {"Items":[...]} under "shopping_cart" before a screen opens, so the screen loads
	 * this cart.
	 */
	private static void storeCart(JSONObject... items) throws Exception {
		prefs().edit().putString("shopping_cart", new JSONObject().put("Items", new JSONArray(Arrays.asList(items))).toString()).commit();
	}

	private static JSONArray storedItems() throws Exception {
		return new JSONObject(prefs().getString("shopping_cart", "")).getJSONArray("Items");
	}

	/**
	 * Reads the private static productsThread. Null means no background refresh was started.
	 */
	private static Thread refreshThread() throws Exception {
		Field field = ActivitySideMenu.class.getDeclaredField("productsThread");
		field.setAccessible(true);
		return (Thread) field.get(null);
	}

	/**
	 * Each category becomes "id name", so lists compare with plain equals.
	 */
	private static List<String> categoryNames() {
		List<String> names = new ArrayList<String>();
		for (Product.Category c : ActivitySideMenu.categories) {
			names.add(c.getId() + " " + c.getName());
		}
		return names;
	}

	/**
	 * For each of the four services, Allow turns the label to Logout with the white icon. A
	 * freshly opened menu also reads Logout, which shows the account was stored. One more tap
	 * signs out, and a fresh menu reads Login again.
	 */
	@Test
	public void photoServiceLoginAndLogoutSwitchLabelIconAndAccount() throws Exception {
		PhotoSource[] sources = { PhotoSource.PHONE, PhotoSource.INSTAGRAM, PhotoSource.DROPBOX, PhotoSource.FLICKR, PhotoSource.PICASA };
		ActivityAbout menu = openMenu(sources);
		String[] names = { "Instagram", "Dropbox", "Flickr", "Picasa" };
		// Each row holds the button's view id, its icon after sign-in, and its icon after
		// sign-out.
		int[][] buttons = { { 177, R.drawable.icon_instagram_white, R.drawable.icon_instagram_transparent },
				{ 179, R.drawable.icon_dropbox_white, R.drawable.icon_dropbox_transparent },
				{ 181, R.drawable.icon_flickr_white, R.drawable.icon_flickr_transparent },
				{ 180, R.drawable.icon_picasa_white, R.drawable.icon_picasa_transparent } };
		for (int i = 0; i < names.length; i++) {
			TextView button = button(menu, buttons[i][0]);
			assertEquals("Login", button.getText().toString());
			signIn(button, DialogInterface.BUTTON_POSITIVE);
			assertEquals("You are logged in to " + names[i] + ".", latestMessage());
			assertEquals("Logout", button.getText().toString());
			assertEquals(buttons[i][1], icon(button));
			// A new menu reflects the stored account, not the old button's in-memory state.
			assertEquals("Logout", button(openMenu(sources), buttons[i][0]).getText().toString());
			// Sign-out shows no dialog. The label flips on the click itself, with no idle needed.
			button.performClick();
			assertEquals("Login", button.getText().toString());
			assertEquals(buttons[i][2], icon(button));
			assertEquals("Login", button(openMenu(sources), buttons[i][0]).getText().toString());
		}
	}

	@Test
	public void cancelledSignInShowsItsMessageAndStaysLogin() throws Exception {
		// Answering Cancel stores no account. The message fills the service name into the
		// cancelled text, and the button keeps Login and the transparent icon.
		TextView dropbox = button(openMenu(PhotoSource.DROPBOX), 179);
		signIn(dropbox, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Dropbox sign-in was cancelled", latestMessage());
		assertEquals("Login", dropbox.getText().toString());
		assertEquals(R.drawable.icon_dropbox_transparent, icon(dropbox));
	}

	@Test
	public void accountsAlreadySignedInStartAsLogoutWithWhiteIcon() throws Exception {
		// Keys are "account_" plus the lower-case service name, the same keys PhotoServiceAccount
		// reads, so each service starts signed in.
		for (String service : new String[] { "instagram", "dropbox", "flickr", "picasa", "photobucket" }) {
			prefs().edit().putString("account_" + service, "user@" + service).commit();
		}
		// An open active session makes the Facebook button start signed in as well.
		Session.openActiveSession(null, true, null);
		ActivityAbout menu = openMenu(PhotoSource.FACEBOOK, PhotoSource.INSTAGRAM, PhotoSource.DROPBOX, PhotoSource.FLICKR,
				PhotoSource.PICASA, PhotoSource.PHOTOBUCKET);
		int[][] buttons = { { 178, R.drawable.icon_facebook_white }, { 177, R.drawable.icon_instagram_white },
				{ 179, R.drawable.icon_dropbox_white }, { 181, R.drawable.icon_flickr_white },
				{ 180, R.drawable.icon_picasa_white }, { 182, R.drawable.icon_photobucket_white } };
		for (int[] b : buttons) {
			assertEquals("Logout", button(menu, b[0]).getText().toString());
			assertEquals(b[1], icon(button(menu, b[0])));
		}
	}

	@Test
	public void photobucketAnswerFromBackgroundThreadReachesTheButton() throws Exception {
		// Photobucket.login delivers its answer on a new thread, so an idle of the looper alone
		// cannot be relied on. waitFor polls until the label changes.
		final TextView photobucket = button(openMenu(PhotoSource.PHOTOBUCKET), 182);
		signIn(photobucket, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Logout".equals(photobucket.getText().toString()));
		assertEquals("You are logged in to Photobucket.", latestMessage());
		assertEquals(R.drawable.icon_photobucket_white, icon(photobucket));
		photobucket.performClick();
		assertEquals("Login", photobucket.getText().toString());
		assertEquals(R.drawable.icon_photobucket_transparent, icon(photobucket));
	}

	@Test
	public void facebookLoginAsksPhotoPermissionOnceMoreThenLogoutReadsLogin() throws Exception {
		// A Facebook tap counts one login attempt in FacebookState and leaves "user_photos" among
		// the session's permissions. The second tap leaves no active session.
		TextView facebook = button(openMenu(PhotoSource.FACEBOOK), 178);
		assertEquals("Login", facebook.getText().toString());
		facebook.performClick();
		assertEquals(1, FacebookState.loginAttempts);
		assertTrue(Session.getActiveSession().getPermissions().contains("user_photos"));
		assertEquals("Logout", facebook.getText().toString());
		assertEquals(R.drawable.icon_facebook_white, icon(facebook));
		facebook.performClick();
		assertNull(Session.getActiveSession());
		assertEquals("Login", facebook.getText().toString());
		assertEquals(R.drawable.icon_facebook_transparent, icon(facebook));
	}

	@Test
	public void cartBadgesShowStoredCartSizeAndSaveCartStoresIt() throws Exception {
		// Two stored items make both the menu badge and the stickerbooks screen's badge read "2".
		storeCart(item(41, "CanvasWrap-8x10"), item(121, "PhotoPrint-Square-5x5"));
		ActivityAbout menu = openMenu();
		assertEquals("2", text(menu, R.id.sidemenu_cart_num));
		assertEquals("2", text(open(ActivityStickerbooksType.class, new Intent()), R.id.textview_overlay_num_items));
		menu.cart.getItems().remove(0);
		// saveCart writes the shortened list, leaving only product 121, and stamps a positive
		// cart_change_date.
		menu.saveCart();
		assertEquals(1, storedItems().length());
		assertEquals(121, storedItems().getJSONObject(0).getInt("ProductId"));
		assertTrue(prefs().getLong("cart_change_date", 0) > 0);
	}

	@Test
	public void saveCartTellsHostOnlyWhenCountChangesAndDropsDateWhenEmpty() throws Exception {
		storeCart(item(41, "CanvasWrap-8x10"), item(121, "PhotoPrint-Square-5x5"));
		final List<Integer> counts = new ArrayList<Integer>();
		// Every count the cart reports to the host is recorded here.
		PIO.setPioCallback(counts::add);
		ActivityAbout menu = openMenu();
		menu.cart.getItems().get(0).setPrice(5);
		// Changing a price keeps the count at 2, so the host is not told, yet the new price 5 is
		// still written.
		menu.saveCart();
		idle();
		assertTrue(counts.isEmpty());
		assertEquals(5.0, storedItems().getJSONObject(0).getDouble("Price"), 0);
		menu.cart.getItems().clear();
		// Emptying the cart reports 0 once and removes cart_change_date altogether.
		menu.saveCart();
		idle();
		assertEquals(Arrays.asList(0), counts);
		assertFalse(prefs().contains("cart_change_date"));
	}

	@Test
	public void refreshCartPricesTakesServerPriceInStoredCurrencyAndMinusOneForUnknownSku() throws Exception {
		// With country DE, refreshed prices come from the served feed in the stored currency. A
		// SKU that the product lacks gets -1.
		storeCountry("DE");
		storeCart(item(41, "CanvasWrap-8x10"), item(121, "PhotoPrint-Square-5x5"), item(41, "NoSuchSku"));
		openMenu().refreshCartPrices();
		JSONArray items = storedItems();
		assertEquals(35.99, items.getJSONObject(0).getDouble("Price"), 0.001);
		assertEquals(2.25, items.getJSONObject(1).getDouble("Price"), 0.001);
		assertEquals(-1, items.getJSONObject(2).getDouble("Price"), 0);
	}

	@Test
	public void productFeedIsFetchedAndCachedWhenNothingIsCachedAndAFailedFetchListsNothing() throws Exception {
		storeCountry("US");
		// A base URL with "down/" appended makes the fetch fail. The assertions then expect no
		// products and an empty category list.
		RestClient.baseUrl = server.getBaseUrl() + "down/";
		ActivityAbout menu = openMenu();
		menu.loadProducts(null);
		assertNull(ActivitySideMenu.allProducts);
		assertEquals(new ArrayList<Product.Category>(), ActivitySideMenu.categories);
		RestClient.baseUrl = server.getBaseUrl();
		// With a working URL and nothing cached, the feed is fetched directly: 24 products, cached
		// under "products_all". No refresh thread is started.
		menu.loadProducts(null);
		assertEquals(24, ActivitySideMenu.allProducts.size());
		assertEquals(24, new JSONObject(prefs().getString("products_all", "")).getJSONArray("Products").length());
		assertEquals(Arrays.asList("1 Prints", "2 Books", "3 Home & Gifts", "9 All"), categoryNames());
		assertNull(refreshThread());
	}

	@Test
	public void cachedFeedIsReadAtOnceAndRefreshedOnceTellingListenerOfTheChange() throws Exception {
		storeCountry("US");
		// With the stale feed cached, loadProducts reads its three products at once and starts one
		// background refresh.
		prefs().edit().putString("products_all", STALE_FEED).commit();
		ActivityAbout menu = openMenu();
		final List<ArrayList<Product>> told = new CopyOnWriteArrayList<ArrayList<Product>>();
		// The listener may be called from the refresh thread, hence a list that accepts adds from
		// another thread.
		menu.setProductsListener(told::add);
		menu.loadProducts(null);
		assertEquals(3, ActivitySideMenu.allProducts.size());
		// The duplicate id 1 appears once, as "Prints", and "9 All" comes last.
		assertEquals(Arrays.asList("1 Prints", "12 Gifts", "9 All"), categoryNames());
		Thread refresh = refreshThread();
		// After the refresh, the listener was told once with the 24 served products, and the cache
		// was replaced.
		refresh.join(10000);
		assertEquals(1, told.size());
		assertEquals(24, told.get(0).size());
		assertEquals(24, new JSONObject(prefs().getString("products_all", "")).getJSONArray("Products").length());
		ActivitySideMenu.allProducts = null;
		menu.loadProducts(null);
		// Loading again with allProducts cleared starts no new refresh: the static field still
		// holds the same thread.
		assertSame(refresh, refreshThread());
	}

	@Test
	public void identicalFeedRefreshDoesNotTellListener() throws Exception {
		storeCountry("US");
		ActivityAbout menu = openMenu();
		// Fetches the served feed directly, so its exact text can be planted as the cache.
		Thread fetch = RestClient.getAllProducts(menu, "US", "USD", menu.getLanguage(), (s, h, c, list) -> { });
		fetch.start();
		fetch.join();
		String feed = RestClient.allProductsFeedString;
		prefs().edit().putString("products_all", feed).commit();
		final List<ArrayList<Product>> told = new CopyOnWriteArrayList<ArrayList<Product>>();
		menu.setProductsListener(told::add);
		menu.loadProducts(null);
		refreshThread().join(10000);
		// The refreshed feed equals the cache, so the listener is not told and the stored text is
		// unchanged.
		assertTrue(told.isEmpty());
		assertEquals(feed, prefs().getString("products_all", ""));
	}

	@Test
	public void newCountryCodeLoadsCountryWithItsOrPioCurrencyAndClearsLists() throws Exception {
		storeCountry("US");
		final ActivityAbout menu = openMenu();
		ActivitySideMenu.products = new ArrayList<Product>();
		ActivitySideMenu.allProducts = new ArrayList<Product>();
		// A new country code stores DE with currency EUR and clears products to null. It loads
		// three countries and reprices allProducts so prices end with "€". The currency label
		// updates later, so it is polled.
		menu.loadProducts("DE");
		assertEquals("DE", Country.fromJsonString(prefs().getString("country", "")).getCode());
		assertEquals("EUR", Currency.fromJsonString(prefs().getString("currency", "")).getCode());
		assertNull(ActivitySideMenu.products);
		assertEquals(3, ActivitySideMenu.countries.size());
		assertTrue(ActivitySideMenu.allProducts.get(0).getPriceInfo().getFormatedPrice().endsWith("€"));
		waitFor(() -> " €".equals(text(menu, R.id.text_view_change_currency)));

		// A currency code set on PIO takes the place of the country's currency. Switching to US
		// keeps GBP, and prices start with "£".
		PIO.setCurrencyCode("GBP");
		menu.loadProducts("US");
		assertTrue(ActivitySideMenu.allProducts.get(0).getPriceInfo().getFormatedPrice().startsWith("£"));
		assertEquals("US", Country.fromJsonString(prefs().getString("country", "")).getCode());
		assertEquals("GBP", Currency.fromJsonString(prefs().getString("currency", "")).getCode());
		waitFor(() -> "£".equals(text(menu, R.id.text_view_change_currency)));
	}
}
