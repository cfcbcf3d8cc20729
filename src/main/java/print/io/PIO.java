package print.io;

import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AppUtils;

/**
 * The settings of the SDK, set by the host app before it opens a screen and read by every screen.
 * All settings live in one JSON object, so that {@link #restorePIOSetup(Context)} can save them to
 * the SDK preferences and read them back after Android restarts the process.
 */
public final class PIO {

	/** The buttons that can be placed at the top of the side menu. */
	public enum SideMenuButton {
		EMAIL_SUPPORT, EXIT_BUTTON, FEATURED_PRODUCTS, HELP, SEARCH_BAR, SHARE_WITH_IMAGE, VIEW_CART, PRODUCTS
	}

	/** The information buttons at the bottom of the side menu. */
	public enum SideMenuInfoButton {
		ABOUT, HOW_IT_WORKS, LIKE_US_FB, PAST_ORDERS, PRICING_CHART, RATE_APP, SHARE_APP
	}

	/** The services the user can take photos from. */
	public enum PhotoSource {
		PHONE, FACEBOOK, INSTAGRAM, DROPBOX, FLICKR, PICASA, PHOTOBUCKET
	}

	/** Tells the host app about changes made inside the SDK. */
	public interface PIOCallback {
		/**
		 * Called on the UI thread when the number of items in the shopping cart changes.
		 * @param count the new number of items
		 */
		void onCartChange(int count);
	}

	private static final String PREFERENCE_KEY = "pio_setup";

	private static final String SUPPORT_EMAIL = "SupportEmail";
	private static final String HOST_APP_ACTIVITY = "HostAppActivity";
	private static final String FACEBOOK_PAGE_URL = "FacebookPageUrl";
	private static final String GOOGLE_PLAY_RATE_URL = "GooglePlayRateUrl";
	private static final String FACEBOOK_APP_ID = "FacebookAppId";
	private static final String SIDE_MENU_ENABLED = "SideMenuEnabled";
	private static final String RIGHT_SIDE_MENU = "RightSideMenu";
	private static final String HIDE_STATUS_BAR = "HideStatusBar";
	private static final String MENU_ICON_GEAR = "MenuIconGear";
	private static final String SHOW_HELP = "ShowHelp";
	private static final String LIVE_APPLICATION = "LiveApplication";
	private static final String HEADER_COLOR = "HeaderColor";
	private static final String SIDE_MENU_BUTTONS_TOP = "SideMenuButtonsTop";
	private static final String SIDE_MENU_INFO_BUTTONS = "SideMenuInfoButtons";
	private static final String PHOTO_SOURCES = "PhotoSources";
	private static final String PHOTO_SOURCES_HIDDEN_IN_SIDE_MENU = "PhotoSourcesHiddenInSideMenu";
	private static final String CHANGEABLE_COUNTRY = "ChangeableCountry";
	private static final String CHANGEABLE_CURRENCY = "ChangeableCurrency";
	private static final String COUNTRY_ON_FEATURED_PRODUCTS = "CountryOnFeaturedProducts";
	private static final String COUNTRY_CODE = "CountryCode";
	private static final String CURRENCY_CODE = "CurrencyCode";
	private static final String PRODUCT_ID_FROM_APP = "ProductIdFromApp";
	private static final String STEP_BY_STEP = "StepByStep";
	private static final String COASTERS_TYPE = "CoastersType";

	/** Every setting; enums are stored by name, lists as JSON arrays. */
	private static JSONObject setup = new JSONObject();
	/** True once a setter ran in this process. */
	private static boolean setInThisProcess;
	/** The JSON text last saved to or read from the preferences; null before either. */
	private static String savedSetup;

	/** Not kept in the JSON: an object of the host app, which it sets again in a new process. */
	private static PIOCallback pioCallback;

	private PIO() {
	}

	private static void set(String key, Object value) {
		try {
			setup.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		setInThisProcess = true;
	}

	private static void setEnums(String key, List<? extends Enum<?>> values) {
		JSONArray array = null;
		if (values != null) {
			array = new JSONArray();
			for (Enum<?> value : values) {
				array.put(value.name());
			}
		}
		set(key, array);
	}

	private static <E extends Enum<E>> List<E> getEnums(String key, Class<E> type) {
		List<E> list = new ArrayList<E>();
		JSONArray array = setup.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(Enum.valueOf(type, array.optString(i)));
			}
		}
		return list;
	}

	/**
	 * Saves the settings to the SDK preferences when the host app set any in this process;
	 * otherwise reads back the settings saved before, as after a restart of the process.
	 * @param context any context of the app
	 */
	public static void restorePIOSetup(Context context) {
		if (setInThisProcess) {
			savedSetup = setup.toString();
			AppUtils.getPreferences(context).edit().putString(PREFERENCE_KEY, savedSetup).apply();
		} else {
			String saved = AppUtils.getPreferences(context).getString(PREFERENCE_KEY, null);
			if (saved != null) {
				try {
					setup = new JSONObject(saved);
					savedSetup = setup.toString();
				} catch (JSONException e) {
					// A broken saved copy is left as it is; the defaults stay in use.
				}
			}
		}
	}

	/**
	 * @return true when the settings in memory are the ones last saved to or read from the SDK
	 *         preferences
	 */
	public static boolean isDataValid() {
		return savedSetup != null && savedSetup.equals(setup.toString());
	}

	/**
	 * @param days the number of days from today
	 * @return the date that many days ahead, e.g. "Mar 5", in the default locale
	 */
	public static String formatDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("MMM d", Locale.getDefault()).format(calendar.getTime());
	}

	/** @return the address the "email support" button writes to, or null */
	public static String getSupportEmail() {
		return setup.optString(SUPPORT_EMAIL, null);
	}

	/** @param supportEmail the address the "email support" button writes to */
	public static void setSupportEmail(String supportEmail) {
		set(SUPPORT_EMAIL, supportEmail);
	}

	/** @return the fully qualified class name of the host activity the exit button opens, or null */
	public static String getHostAppActivity() {
		return setup.optString(HOST_APP_ACTIVITY, null);
	}

	/** @param hostAppActivity the fully qualified class name of the host activity the exit button opens */
	public static void setHostAppActivity(String hostAppActivity) {
		set(HOST_APP_ACTIVITY, hostAppActivity);
	}

	/** @return the Facebook page the "like us" button opens, or null */
	public static String getFacebookPageUrl() {
		return setup.optString(FACEBOOK_PAGE_URL, null);
	}

	/** @param facebookPageUrl the Facebook page the "like us" button opens */
	public static void setFacebookPageUrl(String facebookPageUrl) {
		set(FACEBOOK_PAGE_URL, facebookPageUrl);
	}

	/** @return the store page the "rate app" button opens, or null */
	public static String getGooglePlayRateUrl() {
		return setup.optString(GOOGLE_PLAY_RATE_URL, null);
	}

	/** @param googlePlayRateUrl the store page the "rate app" button opens */
	public static void setGooglePlayRateUrl(String googlePlayRateUrl) {
		set(GOOGLE_PLAY_RATE_URL, googlePlayRateUrl);
	}

	/** @return the Facebook app id used for app events, or null */
	public static String getFacebookAppId() {
		return setup.optString(FACEBOOK_APP_ID, null);
	}

	/** @param facebookAppId the Facebook app id used for app events */
	public static void setFacebookAppId(String facebookAppId) {
		set(FACEBOOK_APP_ID, facebookAppId);
	}

	/** @return whether the side menu can be opened; true by default */
	public static boolean isSideMenuEnabled() {
		return setup.optBoolean(SIDE_MENU_ENABLED, true);
	}

	/** @param sideMenuEnabled whether the side menu can be opened */
	public static void setSideMenuEnabled(boolean sideMenuEnabled) {
		set(SIDE_MENU_ENABLED, sideMenuEnabled);
	}

	/** @return whether the side menu comes from the right */
	public static boolean isRightSideMenu() {
		return setup.optBoolean(RIGHT_SIDE_MENU, false);
	}

	/** @param rightSideMenu whether the side menu comes from the right */
	public static void setRightSideMenu(boolean rightSideMenu) {
		set(RIGHT_SIDE_MENU, rightSideMenu);
	}

	/** @return whether the screens hide the status bar */
	public static boolean isHideStatusBar() {
		return setup.optBoolean(HIDE_STATUS_BAR, false);
	}

	/** @param hideStatusBar whether the screens hide the status bar */
	public static void setHideStatusBar(boolean hideStatusBar) {
		set(HIDE_STATUS_BAR, hideStatusBar);
	}

	/** @return whether the menu icon is a gear */
	public static boolean isMenuIconGear() {
		return setup.optBoolean(MENU_ICON_GEAR, false);
	}

	/** @param menuIconGear whether the menu icon is a gear */
	public static void setMenuIconGear(boolean menuIconGear) {
		set(MENU_ICON_GEAR, menuIconGear);
	}

	/** @return whether the help and info buttons show; true by default */
	public static boolean isShowHelp() {
		return setup.optBoolean(SHOW_HELP, true);
	}

	/** @param showHelp whether the help and info buttons show */
	public static void setShowHelp(boolean showHelp) {
		set(SHOW_HELP, showHelp);
	}

	/** @return whether the app is live, which turns on Facebook app events */
	public static boolean isLiveApplication() {
		return setup.optBoolean(LIVE_APPLICATION, false);
	}

	/** @param liveApplication whether the app is live, which turns on Facebook app events */
	public static void setLiveApplication(boolean liveApplication) {
		set(LIVE_APPLICATION, liveApplication);
	}

	/** @return the colour of the title bar as ARGB, or 0 for the default look */
	public static int getHeaderColor() {
		return setup.optInt(HEADER_COLOR, 0);
	}

	/** @param headerColor the colour of the title bar as ARGB, or 0 for the default look */
	public static void setHeaderColor(int headerColor) {
		set(HEADER_COLOR, headerColor);
	}

	/** @return the buttons at the top of the side menu, in order; empty when none were set */
	public static List<SideMenuButton> getSideMenuButtonsTop() {
		return getEnums(SIDE_MENU_BUTTONS_TOP, SideMenuButton.class);
	}

	/** @param buttons the buttons at the top of the side menu, in order */
	public static void setSideMenuButtonsTop(List<SideMenuButton> buttons) {
		setEnums(SIDE_MENU_BUTTONS_TOP, buttons);
	}

	/** @return the information buttons of the side menu, in order; empty when none were set */
	public static List<SideMenuInfoButton> getSideMenuInfoButtons() {
		return getEnums(SIDE_MENU_INFO_BUTTONS, SideMenuInfoButton.class);
	}

	/** @param buttons the information buttons of the side menu, in order */
	public static void setSideMenuInfoButtons(List<SideMenuInfoButton> buttons) {
		setEnums(SIDE_MENU_INFO_BUTTONS, buttons);
	}

	/** @return the photo sources offered, in order; empty when none were set */
	public static List<PhotoSource> getPhotoSources() {
		return getEnums(PHOTO_SOURCES, PhotoSource.class);
	}

	/** @param photoSources the photo sources offered, in order */
	public static void setPhotoSources(List<PhotoSource> photoSources) {
		setEnums(PHOTO_SOURCES, photoSources);
	}

	/** @return whether the side menu leaves out the photo-source buttons */
	public static boolean isPhotoSourcesHiddenInSideMenu() {
		return setup.optBoolean(PHOTO_SOURCES_HIDDEN_IN_SIDE_MENU, false);
	}

	/** @param hidden whether the side menu leaves out the photo-source buttons */
	public static void setPhotoSourcesHiddenInSideMenu(boolean hidden) {
		set(PHOTO_SOURCES_HIDDEN_IN_SIDE_MENU, hidden);
	}

	/** @return whether the user can change the country */
	public static boolean isChangeableCountry() {
		return setup.optBoolean(CHANGEABLE_COUNTRY, false);
	}

	/** @param changeableCountry whether the user can change the country */
	public static void setChangeableCountry(boolean changeableCountry) {
		set(CHANGEABLE_COUNTRY, changeableCountry);
	}

	/** @return whether the user can change the currency */
	public static boolean isChangeableCurrency() {
		return setup.optBoolean(CHANGEABLE_CURRENCY, false);
	}

	/** @param changeableCurrency whether the user can change the currency */
	public static void setChangeableCurrency(boolean changeableCurrency) {
		set(CHANGEABLE_CURRENCY, changeableCurrency);
	}

	/** @return whether the country is chosen on the featured products screen */
	public static boolean isCountryOnFeaturedProducts() {
		return setup.optBoolean(COUNTRY_ON_FEATURED_PRODUCTS, false);
	}

	/** @param countryOnFeaturedProducts whether the country is chosen on the featured products screen */
	public static void setCountryOnFeaturedProducts(boolean countryOnFeaturedProducts) {
		set(COUNTRY_ON_FEATURED_PRODUCTS, countryOnFeaturedProducts);
	}

	/** @return the country code the host app asks for, or null */
	public static String getCountryCode() {
		return setup.optString(COUNTRY_CODE, null);
	}

	/** @param countryCode the country code the host app asks for, or null for none */
	public static void setCountryCode(String countryCode) {
		set(COUNTRY_CODE, countryCode);
	}

	/** @return the currency code the host app asks for, or null */
	public static String getCurrencyCode() {
		return setup.optString(CURRENCY_CODE, null);
	}

	/** @param currencyCode the currency code the host app asks for, or null for none */
	public static void setCurrencyCode(String currencyCode) {
		set(CURRENCY_CODE, currencyCode);
	}

	/** @return the id of the product the host app opens directly, or -1 for none */
	public static int getProductIdFromApp() {
		return setup.optInt(PRODUCT_ID_FROM_APP, -1);
	}

	/** @param productId the id of the product the host app opens directly, or -1 for none */
	public static void setProductIdFromApp(int productId) {
		set(PRODUCT_ID_FROM_APP, productId);
	}

	/** @return whether the option screens leave every choice to the user */
	public static boolean isStepByStep() {
		return setup.optBoolean(STEP_BY_STEP, false);
	}

	/** @param stepByStep whether the option screens leave every choice to the user */
	public static void setStepByStep(boolean stepByStep) {
		set(STEP_BY_STEP, stepByStep);
	}

	/** @return the coasters flow: 1 duplicated, 4 different images, anything else lets the user pick */
	public static int getCoastersType() {
		return setup.optInt(COASTERS_TYPE, 0);
	}

	/** @param coastersType the coasters flow: 1 duplicated, 4 different images, 0 lets the user pick */
	public static void setCoastersType(int coastersType) {
		set(COASTERS_TYPE, coastersType);
	}

	/** @return the host app's callback, or null */
	public static PIOCallback getPioCallback() {
		return pioCallback;
	}

	/** @param callback the host app's callback; not saved, so set it again in a new process */
	public static void setPioCallback(PIOCallback callback) {
		pioCallback = callback;
	}
}
