/*
 * Gives each screen that extends it a sliding side menu built from PIO settings, with photo-source
 * login buttons, a product search and info buttons, plus shared helpers for products, countries,
 * currencies, the cart and a loading dialog. Each network request is a RestClient thread that the
 * calling method starts and then joins, so the caller blocks until the response callback has run.
 * The product, country and currency lists are static and shared by all screens. The chosen
 * country, the currency, the cart and the cached product feed are kept in shared preferences.
 * onResume reloads those preferences and wires the search fields every time a screen comes back.
 */
package print.io;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.PIO.PhotoSource;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;
import print.io.social.Dropbox;
import print.io.social.Flickr;
import print.io.social.Instagram;
import print.io.view.TextViewFontLight;

import unnamed.AppUtils;
import unnamed.DatabaseHelper;
import unnamed.ErrorDialogs;
import unnamed.FacebookState;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.Photobucket;
import unnamed.PhotobucketCallbacks;
import unnamed.Picasa;
import unnamed.ProductsAdapter;
import unnamed.ResponseCallback;
import unnamed.StringCallback;

public class ActivitySideMenu extends SlidingFragmentActivity implements View.OnClickListener {

	/**
	 * Created lazily by showLoading and reused after that. Cancelling it finishes the activity.
	 */
	protected LoadingDialog loadingDialog;
	
	/**
	 * Set when hideLoading could not dismiss the dialog, either because the screen was not resumed
	 * or because nothing was showing. onResume checks it and calls hideLoading again. It is
	 * volatile because loading code may set it from other threads.
	 */
	private volatile boolean dismissPending;
	
	/**
	 * Rebuilt from the "shopping_cart" preference in each onResume and written back by saveCart.
	 * updateCartBadge, onClickExitSDK and refreshCartPrices read it, so they need onResume to have
	 * run first.
	 */
	protected ShoppingCart cart;
	/**
	 * These lists are static, so all screens share them. loadCountry clears allProducts, products
	 * and the cached feed when the country changes, so they are fetched again.
	 */
	protected static ArrayList<Product> products;
	/**
	 * Filled by loadProducts, from a fresh fetch or from the cached feed, and read by the search
	 * adapter and startProductDetailsIntent. Within this class, products is only ever set to null.
	 */
	protected static ArrayList<Product> allProducts;
	/**
	 * Replaced as a whole by each loadCountry response.
	 */
	protected static ArrayList<Country> countries;
	/**
	 * Replaced as a whole by each loadCurrencies response.
	 */
	protected static ArrayList<Currency> currencies;
	/**
	 * Not assigned in this class. onResume reads it: when it holds an applied coupon and no error,
	 * the coupon savings become the cart's discount.
	 */
	protected static OrderPriceResult priceResult;
	/**
	 * Rebuilt by every loadProducts call that reaches the category step, with an "All" entry at
	 * the end.
	 */
	protected static ArrayList<Product.Category> categories;

	/**
	 * Read from the "currency" and "country" preferences in onCreate, onResume and
	 * refreshCartPrices. loadCountry and loadCurrencies replace them and save the new values.
	 */
	protected Currency currency;
	protected Country country;
	
	protected LayoutInflater inflater;
	protected UiLifecycleHelper uiHelper;
	protected View helpOverlay;
	
	/**
	 * True from onResume until onPause, onBackPressed or finish. hideLoading checks it, and so do
	 * the feed callbacks before they show an error dialog.
	 */
	protected boolean resumed = false;

	/**
	 * Created in onCreate, where it loads the country flag, and cancelled in onDestroy.
	 */
	private ImageLoader imageLoader;

    /**
     * Side menu search field, or null when the layout has none. onResume attaches
     * listSearchWatcher to it and onPause removes it again.
     */
    private EditText searchInput;
	
	/**
	 * Shows the clear icon while results are listed and the search icon once the query is empty.
	 */
	private ImageView clearButton;

	/**
	 * Lists the products that match the search. The first typed character gives it an adapter, and
	 * later searches reuse that adapter.
	 */
	private ListView sideMenuList;

    /**
     * The field that actually filters the list. It is looked up only when searchInput exists, and
     * searchWatcher is attached to it only while results are shown.
     */
    private EditText resultsSearchInput;
	
	/**
	 * Receives the new list when the background refresh in loadProducts finds that the feed has
	 * changed.
	 */
	private ProductsListener productsListener;
	
	/**
	 * Static, and never set back to null here, so the background feed refresh starts at most once
	 * per process.
	 */
	private static Thread productsThread;
	
	/**
	 * Not assigned in this class. It must be set before setPriceLabel is called.
	 */
	TextView priceTextView;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 65535 and 61166 are the request codes that onClickChangeCountry and
		// onClickChangeCurrency pass. An OK result from either of them toggles the side menu.
		// Every other code goes to the Facebook session and to uiHelper, so that logins and
		// permission requests can finish.
		if (requestCode != 65535 && requestCode != 61166) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);				
			}
			if (uiHelper != null) {
				uiHelper.onActivityResult(requestCode, resultCode, data);
			}			
		} else {
			if (resultCode == RESULT_OK) {
				toggle();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Cleared before the activity goes away, so a hideLoading that arrives afterwards is
		// deferred instead of dismissing a dialog on a closing window.
		resumed = false;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The back button and both menu icons arrive here. Both icons go through onClickMenu,
		// which toggles only when the side menu is enabled.
		int id = v.getId();
		if (id == R.id.layout_back_button) {
			onBackPressed();
		} else if (id == R.id.imageview_menu) {
			onClickMenu(v);
		} else if (id == R.id.imageview_menu_right) {
			onClickMenu(v);
		}
	}

	@SuppressWarnings("unused")
	public void onClickAboutPartner(View view) {
		startActivity(new Intent(this, ActivityAbout.class));
	}

	@SuppressWarnings("unused")
	public void onClickChangeCountry(View view) {
		// The result comes back through onActivityResult under this request code.
		startActivityForResult(new Intent(this, ActivityCountry.class), 65535);
	}

	@SuppressWarnings("unused")
	public void onClickChangeCurrency(View view) {
		// The result comes back through onActivityResult under this request code.
		startActivityForResult(new Intent(this, ActivityCurrency.class), 61166);
	}

	@SuppressWarnings("unused")
	public void onClickChangeLanguage(View view) {
		((TextView) helpOverlay.findViewById(R.id.textview_help)).setText(R.string.coming_soon);
		// helpOverlay is looked up in onResume, so this handler needs onResume to have run.
		// onClickOk hides the overlay again.
		helpOverlay.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unused")
	public void onClickClearText(View view) {
        // Clearing resultsSearchInput while searchWatcher is attached makes its afterTextChanged
        // see an empty query. That detaches the watcher, hides the results and shows the menu
        // again, so the removal below is then a no-op. Clearing searchInput first does nothing
        // extra, because listSearchWatcher ignores an empty query.
        if (searchInput != null) {
            searchInput.setText("");
            resultsSearchInput.setText("");
            resultsSearchInput.removeTextChangedListener(searchWatcher);
        }
	}

	@SuppressWarnings("unused")
	public void onClickEmailSupport(View view) {
		toggle();
		// Builds a mailto URI addressed to the support email from PIO, with a localized subject.
		// The chooser lets the user pick the mail app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", PIO.getSupportEmail(), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_support));
		startActivity(Intent.createChooser(intent, getString(R.string.email_support)));
	}

	@SuppressWarnings("unused")
	public void onClickExitSDK(View view) {
		String activity = PIO.getHostAppActivity();
		if (activity != null) {
			Intent intent = new Intent();
			// The package given to ComponentName is the text before the last dot of the configured
			// class name, so "com.example.app.MainActivity" gives "com.example.app". CLEAR_TOP
			// returns to an instance of that activity already in the task, if there is one.
			intent.setComponent(new ComponentName(activity.substring(0, activity.lastIndexOf(".")), activity));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The names of the products in the cart are handed back to the host app under
			// "ShoppingCartItems". This reads cart, which onResume loads.
			ArrayList<String> cartNames = new ArrayList<String>();
			for (CartItem item : cart.getItems()) {
				cartNames.add(item.getProductName());
			}
			intent.putStringArrayListExtra("ShoppingCartItems", cartNames);
			startActivity(intent);
		} else {
			throw new RuntimeException(
					"HostAppActivity not set. Set host app activity using PIO.setHostAppActivity() method to be able to use EXIT button.");
		}
	}

	@SuppressWarnings("unused")
	public void onClickFeaturedProducts(View view) {
		toggle();
		// On the featured products screen this only switches it back to the featured view when it
		// is showing all products. Elsewhere, CLEAR_TOP together with SINGLE_TOP reuses an
		// existing featured products screen instead of stacking a new one.
		if (this instanceof ActivityFeaturedProducts) {
			if (!((ActivityFeaturedProducts) this).isShowingFeatured()) {
				((ActivityFeaturedProducts) this).onClickToggleFeaturedAllProducts(null);
			}
		} else {
			Intent intent = new Intent(this, ActivityFeaturedProducts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@SuppressWarnings("unused")
	public void onClickGeneralHelp(View view) {
		toggle();
		startActivity(new Intent(this, ActivityHelp.class));
	}

	@SuppressWarnings("unused")
	public void onClickHelp(View view) {
		Log.d("SIDE MENU", "onClickHelpOld");
		// The help item shown here is hidden again by onClickOk.
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unused")
	public void onClickHowItWorks(View view) {
		startActivity(new Intent(this, ActivityHowItWorks.class));
	}

	@SuppressWarnings("unused")
	public void onClickLike(View view) {
		Log.d("SIDE MENU", "onClickLike");
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PIO.getFacebookPageUrl())));
	}

	public void onClickLoginToDropbox(final View view) {
		// The button's own label holds the login state. A label equal to the login string means
		// logged out, so a tap logs in; any other label means a tap logs out. On success
		// toggleLoginLabel flips the label and the icon switches to its white form.
		if (((TextViewFontLight) view).getText().equals(getResources().getString(R.string.login))) {
			Dropbox.login(this, new StringCallback() {

				@Override
				public void onResult(boolean result, String msg) {
					if (result) {
						AppUtils.showMessage(ActivitySideMenu.this, getString(R.string.success_login_dropbox), null, null);
						// The white icon marks a logged-in source and the transparent icon a
						// logged-out one, the same as styleSourceButton.
						toggleLoginLabel(((TextViewFontLight) view));
						((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_dropbox_white), null, null, null);
					} else {
						AppUtils.showMessage(ActivitySideMenu.this, msg, null, null);
					}
				}

			});
		} else {
			Dropbox.logout(this);
			toggleLoginLabel(((TextViewFontLight) view));
			((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_dropbox_transparent), null, null, null);
		}
	}

	public void onClickLoginToFacebook(View view) {
		// Reset on each tap, so sessionCallback may ask for the photo permissions once more.
		FacebookState.loginAttempts = 0;
		if (((TextViewFontLight) view).getText().equals(getResources().getString(R.string.login))) {
			// Opens a session and lets it show the login UI. sessionCallback sets the button's
			// label and icon as the session state changes.
			Session.openActiveSession(this, true, sessionCallback);
		} else {
			Session session = Session.getActiveSession();
			if (session != null) {
				// An open session is closed and its token information cleared. A session that is
				// already closed is left as it is.
				if (!session.isClosed()) {
					session.close();
					session.closeAndClearTokenInformation();
				}
			} else {
				// With no active session, a new one is made active and then closed with its token
				// cleared, which removes any token the Facebook SDK has cached from an earlier
				// login.
				session = new Session(this);
				Session.setActiveSession(session);
				session.close();
				session.closeAndClearTokenInformation();
			}
			// After logging out, no session remains active.
			Session.setActiveSession(null);

			// 178 is the id given to the Facebook button in styleSourceButton
			TextViewFontLight fb = (TextViewFontLight) findViewById(178);
			// The label is set directly rather than through toggleLoginLabel, so the button reads
			// login whatever it showed before.
			fb.setText(R.string.login);
			fb.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_facebook_transparent), null, null, null);
		}
	}

	public void onClickLoginToFlickr(final View view) {
		// As with Dropbox, the label decides between login and logout, and the label and icon
		// change only after a successful login.
		if (((TextViewFontLight) view).getText().equals(getResources().getString(R.string.login))) {
			Flickr.login(this, new StringCallback() {

				@Override
				public void onResult(boolean result, String msg) {
					if (result) {
						AppUtils.showMessage(ActivitySideMenu.this, getString(R.string.success_login_flickr), null, null);
						toggleLoginLabel(((TextViewFontLight) view));
						((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_flickr_white), null, null, null);
					} else {
						AppUtils.showMessage(ActivitySideMenu.this, msg, null, null);
					}
				}

			});
		} else {
			Flickr.logout(this);
			toggleLoginLabel(((TextViewFontLight) view));
			((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_flickr_transparent), null, null, null);
		}
	}

	public void onClickLoginToInstagram(final View view) {
		// As with Dropbox, the label decides between login and logout, and the label and icon
		// change only after a successful login.
		if (((TextViewFontLight) view).getText().equals(getResources().getString(R.string.login))) {
			Instagram.login(this, new StringCallback() {

				@Override
				public void onResult(boolean result, String msg) {
					if (result) {
						AppUtils.showMessage(ActivitySideMenu.this, getString(R.string.success_login_instagram), null, null);
						toggleLoginLabel(((TextViewFontLight) view));
						((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_instagram_white), null, null, null);
					} else {
						AppUtils.showMessage(ActivitySideMenu.this, msg, null, null);
					}
				}

			});
		} else {
			Instagram.logout(this);
			toggleLoginLabel(((TextViewFontLight) view));
			((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_instagram_transparent), null, null, null);
		}
	}

	public void onClickLoginToPhotobucket(final View view) {
		if (((TextViewFontLight) view).getText().equals(getResources().getString(R.string.login))) {
			Photobucket.login(this, new PhotobucketCallbacks.ResultCallback() {

				@Override
				public void onResult(final boolean result, final String msg) {
					// The result is handled inside runOnUiThread, because the message, the label
					// and the icon all touch views.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (result) {
								AppUtils.showMessage(ActivitySideMenu.this, getString(R.string.success_login_photobucket), null, null);
								toggleLoginLabel(((TextViewFontLight) view));
								((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_photobucket_white), null, null, null);
							} else {
								AppUtils.showMessage(ActivitySideMenu.this, msg, null, null);
							}
						}
					});
				}

			});
		} else {
			Photobucket.logout(this);
			toggleLoginLabel(((TextViewFontLight) view));
			((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_photobucket_transparent), null, null, null);
		}
	}

	public void onClickLoginToPicasa(final View view) {
		// As with Dropbox, the label decides between login and logout, and the label and icon
		// change only after a successful login.
		if (((TextViewFontLight) view).getText().equals(getResources().getString(R.string.login))) {
			Picasa.login(this, new StringCallback() {

				@Override
				public void onResult(boolean result, String msg) {
					if (result) {
						AppUtils.showMessage(ActivitySideMenu.this, getString(R.string.success_login_picasa), null, null);
						toggleLoginLabel(((TextViewFontLight) view));
						((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_picasa_white), null, null, null);
					} else {
						AppUtils.showMessage(ActivitySideMenu.this, msg, null, null);
					}
				}

			});
		} else {
			Picasa.logout(this);
			toggleLoginLabel(((TextViewFontLight) view));
			((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_picasa_transparent), null, null, null);
		}
	}

	public void onClickLoginToPinterest(View view) {
		// Only logs the tap. No source case in styleSourceButton routes here.
		Log.d("SIDE MENU", "onClickLoginToPinterest");
	}

	@SuppressWarnings("unused")
	public void onClickMenu(View view) {
		// With the side menu disabled, the menu icons do nothing. onCreate also turns off sliding
		// in that case.
		if (PIO.isSideMenuEnabled()) {
			toggle();			
		}		
	}

	public void onClickOk(final View view) {
		// Puts the default help text back and hides both help views. Each lookup is null-checked
		// because a screen's layout may not contain them.
		if (findViewById(R.id.textview_help) != null) {
			((TextView) findViewById(R.id.textview_help)).setText(getString(R.string.help_text));
		}
		if (findViewById(R.id.item_help) != null) {
			findViewById(R.id.item_help).setVisibility(View.GONE);
		}
		if (helpOverlay != null) {
			helpOverlay.setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("unused")
	public void onClickPastOrders(View view) {
		Log.d("SIDE MENU", "onClickPastOrders");
		((TextView) helpOverlay.findViewById(R.id.textview_help)).setText(R.string.support_text);
		helpOverlay.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unused")
	public void onClickPricingChart(View view) {
		Log.d("SIDE MENU", "onClickPricingChart");
		((TextView) helpOverlay.findViewById(R.id.textview_help)).setText(R.string.coming_soon);
		helpOverlay.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unused")
	public void onClickProducts(View view) {
		toggle();
		if (this instanceof ActivityFeaturedProducts) {
			if (((ActivityFeaturedProducts) this).isShowingFeatured()) {
				((ActivityFeaturedProducts) this).onClickToggleFeaturedAllProducts(null);
			}
		} else {
			Intent intent = new Intent(this, ActivityFeaturedProducts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("show_all_products", true);
			startActivity(intent);
		}
	}

	@SuppressWarnings("unused")
	public void onClickRateOurApp(View view) {
		Log.d("SIDE MENU", "onClickRateOurApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PIO.getGooglePlayRateUrl()));
		// With no app able to open the rating URL, the exception is only logged and the user sees
		// nothing.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();			
		}
	}

	@SuppressWarnings("unused")
	public void onClickShareApp(View view) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
	}

	@SuppressWarnings("unused")
	public void onClickShoppingCart(View view) {
		Intent intent = new Intent(this, ActivityShoppingCart.class);
		// REORDER_TO_FRONT brings an existing cart screen forward instead of creating a second
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@SuppressWarnings("unused")
	public void onClickShoppingCartSideMenuButton(View view) {
		// Closes the side menu first, then opens the cart the same way the cart button does.
		toggle();
		onClickShoppingCart(view);
	}

	@SuppressWarnings("unused")
	public void onClickStore(View view) {

	}

	/**
	 * Runs on each Facebook session state change and updates the button with id 178. An open
	 * session that has user_photos shows logout. Without user_photos, the first pass asks for the
	 * photo permissions, raising loginAttempts from 0 to 1. If the callback runs again still
	 * without them, the session is closed and the failure logged. A session that is not open shows
	 * login.
	 */
	Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			TextViewFontLight fb = (TextViewFontLight) findViewById(178);
			if (session.isOpened()) {
				try {
					if (session.getPermissions().contains("user_photos")) {
						fb.setText(R.string.logout);
						fb.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_facebook_white), null, null, null);
					} else {
						// Ask for the photo permissions once, then give up
						if (FacebookState.loginAttempts < 1) {
							FacebookState.loginAttempts++;
							List<String> permissions = new ArrayList<String>();
							permissions.add("public_profile");
							permissions.add("user_friends");
							permissions.add("user_photos");
							permissions.add("read_friendlists");
							session.requestNewReadPermissions(new Session.NewPermissionsRequest(ActivitySideMenu.this, permissions));
						} else {
							session.closeAndClearTokenInformation();
							ErrorDialogs.logError("Facebook", "Too many failed attempts");
						}
					}
				} catch (FacebookException e) {
					e.printStackTrace();
					// After an SDK error the tap handler runs again with the same button. Its
					// label decides whether that logs in again or logs out.
					onClickLoginToFacebook(fb);
				}
			} else {
				fb.setText(R.string.login);
				fb.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_facebook_transparent), null, null, null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The PIO setup is restored first because everything below reads PIO flags.
		if (!PIO.isDataValid()){
			PIO.restorePIOSetup(this);
		}
		// The theme is chosen before super.onCreate so the window is built with it.
		if (PIO.isHideStatusBar()) {
			setTheme(R.style.ThemePrintIONoStatusBar);
		} else {
			setTheme(R.style.ThemePrintIO);
		}
		super.onCreate(savedInstanceState);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The side_menu layout becomes the view behind the content. The findViewById calls below
		// search the activity window, which is where they find the side menu views.
		setBehindContentView(R.layout.side_menu);
		
		if (PIO.isSideMenuEnabled()) {
			
			List<print.io.PIO.SideMenuButton> buttons = PIO.getSideMenuButtonsTop();
			if (buttons != null) {
				
				LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_top_buttons);
				
				// Buttons appear in list order, each followed by a separator line.
				// SHARE_WITH_IMAGE adds only a separator, and values with no case add nothing.
				for (print.io.PIO.SideMenuButton b : buttons){
					switch (b) {
					case EMAIL_SUPPORT:
						inflater.inflate(R.layout.side_menu_button_email_support, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case EXIT_BUTTON:
						inflater.inflate(R.layout.side_menu_button_exit_sdk, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						
						break;
					case FEATURED_PRODUCTS:
						inflater.inflate(R.layout.side_menu_button_featured_products, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case HELP:
						inflater.inflate(R.layout.side_menu_button_help, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case SEARCH_BAR:
						inflater.inflate(R.layout.side_menu_button_search, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case SHARE_WITH_IMAGE:
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case VIEW_CART:
						inflater.inflate(R.layout.side_menu_button_view_cart, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case PRODUCTS:
						inflater.inflate(R.layout.side_menu_button_products, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					default:
						break;
					}
				}
			}
						
			// The options block is hidden when neither country nor currency can be changed and the
			// country is not shown on featured products. Otherwise each row stays when its own
			// flag or the featured-products country flag is set.
			if (!PIO.isChangeableCountry() && !PIO.isChangeableCurrency() && !PIO.isCountryOnFeaturedProducts()) {
				findViewById(R.id.layout_side_menu_options).setVisibility(View.GONE);
			} else {
				if (!PIO.isChangeableCountry() && !PIO.isCountryOnFeaturedProducts()) {
					findViewById(R.id.layout_change_country).setVisibility(View.GONE);
				}
				if (!PIO.isChangeableCurrency() && !PIO.isCountryOnFeaturedProducts()) {
					findViewById(R.id.layout_change_currency).setVisibility(View.GONE);
				}
			}
			
			// Adds the photo source login buttons, unless PIO hides them or lists no sources.
			loadSideMenuSources();
			
			List<print.io.PIO.SideMenuInfoButton> infoButtons = PIO.getSideMenuInfoButtons();
			if (infoButtons != null) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_info_buttons);
				// The info block is made visible only when the list has at least one button. A
				// null list leaves it as it is.
				if (infoButtons.size() != 0) {
					layout.setVisibility(View.VISIBLE);
				}
				for (print.io.PIO.SideMenuInfoButton b : infoButtons) {
					switch (b) {
					case ABOUT:
						inflater.inflate(R.layout.side_menu_info_button_about, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case HOW_IT_WORKS:
						inflater.inflate(R.layout.side_menu_info_button_how_it_works, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case LIKE_US_FB:
						inflater.inflate(R.layout.side_menu_info_button_like_us_fb, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case PAST_ORDERS:
						inflater.inflate(R.layout.side_menu_info_button_past_orders, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case PRICING_CHART:
						inflater.inflate(R.layout.side_menu_info_button_pricing_chart, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case RATE_APP:
						inflater.inflate(R.layout.side_menu_info_button_rate_app, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					case SHARE_APP:
						inflater.inflate(R.layout.side_menu_info_button_share_app, layout, true);
						inflater.inflate(R.layout.side_menu_separator_line, layout, true);
						break;
					}					
				}												
			}
		}
		
		// The offset comes from the "tag_sidebar_hor_offset" preference and defaults to 100.
		getSlidingMenu().setBehindOffset(getSidebarOffset());
		if (PIO.isRightSideMenu()) {
			getSlidingMenu().setMode(SlidingMenu.RIGHT);
		}
		imageLoader = new ImageLoader(this);
		// Loaded here and loaded again in each onResume, so changes saved by other screens are
		// picked up.
		currency = Currency.fromJsonString(getPreferences().getString("currency", ""));
		country = Country.fromJsonString(getPreferences().getString("country", ""));
		
		// With the side menu disabled, touch and sliding are turned off so it cannot be opened by
		// a swipe. onClickMenu covers the icon taps.
		if (!PIO.isSideMenuEnabled()){
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			getSlidingMenu().setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
			getSlidingMenu().setSlidingEnabled(false);
			setSlidingActionBarEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();			
		}
		// Stops pending image loads, such as the flag, once the activity is gone.
		imageLoader.cancelAll();
	}

	@Override
	protected void onPause() {
		// Called while resumed is still true, so a showing dialog is dismissed now rather than
		// marked as pending.
		hideLoading();
		resumed = false;
		super.onPause();
		if (uiHelper != null) {
			uiHelper.onPause();
		}
		if (searchInput != null) {
			// onResume adds this watcher again. Without the removal, each resume would add one
			// more copy.
			searchInput.removeTextChangedListener(listSearchWatcher);	
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the flag that onSaveInstanceState stored, so a pending Facebook
			// reauthorization survives the activity being recreated.
			FacebookState.pendingPublishReauthorization = savedInstanceState.getBoolean("pendingPublishReauthorization", false);
		}
	}

	@Override
	protected void onResume() {
		// Set before the pending check so that hideLoading can now really dismiss the dialog.
		resumed = true;
		if (dismissPending) {
			hideLoading();
		}
		super.onResume();
		View help = findViewById(R.id.layout_help);
		// A header color of 0 means none is configured. The title bar gets the color, and the help
		// view gets a rounded drawable whose two gradient stops are both that color, with a corner
		// radius of 4 pixels.
		if (PIO.getHeaderColor() != 0) {
			View layout = findViewById(R.id.layout_titlebar);
			if (layout != null) {
				layout.setBackgroundColor(PIO.getHeaderColor());				
			}
			if (help != null) {
				GradientDrawable drawable = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { PIO.getHeaderColor(), PIO.getHeaderColor() });
				drawable.setCornerRadius(4);
				help.setBackground(drawable);				
			}
			
		}
		// With help turned off, the help view and both help icons are hidden wherever this layout
		// has them.
		if (!PIO.isShowHelp()) {
			if (help != null) {
				help.setVisibility(View.GONE);
			}
			View view = findViewById(R.id.imageview_question_mark);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			View info = findViewById(R.id.imageview_info);
			if (info != null) {
				info.setVisibility(View.GONE);
			}		
		}
		// App activation events are sent to Facebook only for a live application.
		if (PIO.isLiveApplication()) {
			AppEventsLogger.activateApp(this, PIO.getFacebookAppId());
		}
		
		// Loaded again on each resume so a change made in the country or currency screen shows at
		// once.
		currency = Currency.fromJsonString(getPreferences().getString("currency", ""));
		country = Country.fromJsonString(getPreferences().getString("country", ""));
		
		// The cart is rebuilt from preferences, and a successful coupon from the last price result
		// is applied to it again as a discount.
		cart = ShoppingCart.fromJson(getPreferences().getString("shopping_cart", ""));
		
		if (priceResult != null && !priceResult.isHadError() && priceResult.isHadCouponApply()) {
			cart.setDiscountAmount(priceResult.getCouponSavings().getPrice());
		}
		
		// Both updates use the cart, currency and country that were just loaded.
		updateCartBadge();
		updateCountryView();

        // Looked up and wired again on each resume. A tap opens the details screen for that
        // product, passing the product as its JSON string.
        sideMenuList = (ListView) findViewById(R.id.list_view_side_menu);
        sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Product product = (Product) sideMenuList.getAdapter().getItem(position);
                if (product != null) {
                    Intent intent = new Intent(ActivitySideMenu.this, ActivityProductDetails.class);
                    intent.putExtra("product", product.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        });

        // Both fields are optional. resultsSearchInput is looked up only when the side menu search
        // exists, since the watchers use both together.
        searchInput = (EditText) findViewById(R.id.edittext_search_side_menu_button);
        clearButton = (ImageView) findViewById(R.id.imageview_clear_side_menu_button);

        if (searchInput != null) {
            searchInput.addTextChangedListener(listSearchWatcher);
            resultsSearchInput = (EditText) findViewById(R.id.edittext_search1);
        }

		// The handlers that show the help overlay depend on this lookup.
		helpOverlay = findViewById(R.id.item_information);
		
		// uiHelper exists only after styleSourceButton has seen an open Facebook session.
		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onRestoreInstanceState.
		outState.putBoolean("pendingPublishReauthorization", FacebookState.pendingPublishReauthorization);
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	/**
	 * Each item's price is fetched in turn and blocks until its request ends, so this costs one
	 * round trip per item. An item whose SKU is missing from the response is stored with price -1;
	 * one whose request fails keeps its stored price.
	 */
	protected void refreshCartPrices(){
		ArrayList<CartItem> items = cart.getItems();
		// Loaded again because fetchCartItemPrice sends their codes with each request.
		currency = Currency.fromJsonString(getPreferences().getString("currency", ""));
		country =Country.fromJsonString(getPreferences().getString("country", ""));
		for (int i = 0; i < items.size(); i++) {
			CartItem item = items.get(i);
			double price = fetchCartItemPrice(item);
			item.setPrice(price);
		}
		// Stores the new prices. saveCart notifies the PIO callback only when the item count
		// differs from the stored cart, which a price refresh does not change.
		saveCart();		
	}
	
	/**
	 * Reports whether fillProductExtras could put the product data on the intent.
	 */
	public static interface ResultListener {
		public void onResult(boolean status);
	}
	
	/**
	 * Receives the refreshed product list from the background feed refresh in loadProducts.
	 */
	public static interface ProductsListener {
		public void onProductsLoaded(ArrayList<Product> products);
	}
	
	/**
	 * Blocks until the variants request and any build-info request have finished. With data, the
	 * extras are put on the intent and the listener gets true. A failed request or a response
	 * without data gives false. An exception in this thread, such as an interrupted wait, also
	 * gives false.
	 */
	protected void fillProductExtras(final Product product, final Intent intent, final ResultListener listener) throws IllegalArgumentException{
		// The outcome is reported only through the listener, so a missing one is rejected at once.
		if (listener == null) {
			throw new IllegalArgumentException("You must set listener for this method");
		}
		try {
			Thread variantsThread = RestClient.getProductVariants(this, product.getId(), country.getCode(), currency.getCode(), getLanguage(), new ResponseCallback<ProductVariants>() {
				
				@SuppressWarnings("rawtypes")
				@Override
				public void onResponse(boolean success, boolean hasData, int code, ProductVariants productVariants) {
					if (success) {
						if (hasData) {
							// These products are customized from their build info instead of the variant list
							if (product.getId() == 49 || product.getId() == 50 || product.getId() == 48 || product.getId() == PublicConstants.ProductIds.METAL_MAGNETS || product.getId() == PublicConstants.ProductIds.COASTERS) {
								// Only the first variant is used for these products, and its SKU
								// selects the build info.
								final ProductVariant variant = productVariants.getProductVariants().get(0);
								Thread buildInfoThread = RestClient.getProductBuildInfo(ActivitySideMenu.this, variant.getSku(), getLanguage(), new ResponseCallback<ProductBuildInfoResponse>() {

									@Override
									public void onResponse(boolean success, boolean hasData, int code, ProductBuildInfoResponse resp) {
										// The build-info thread is joined below, so these extras
										// are already on the intent when listener.onResult(true)
										// runs. A failed request leaves them off.
										if (!hasData) {
											return;
										}
										// Reads the first option's first space. The loop keeps the
										// last DESIGN entry and the last IMAGE entry it finds, so
										// a list of DESIGN, IMAGE, DESIGN keeps the second DESIGN
										// entry.
										ArrayList<ProductBuildInfo> list = resp.getOptions().get(0).getProductBuildInfoSpaces().get(0).getProductBuildInfos();
										ProductBuildInfo design = null;
										ProductBuildInfo image = null;
										for (int i = 0; i < list.size(); i++) {											
											if (list.get(i).getType() == ProductBuildInfo.ProductBuildInfoType.DESIGN) {
												design = list.get(i);
											} else if (list.get(i).getType() == ProductBuildInfo.ProductBuildInfoType.IMAGE){
												image = list.get(i);
											} 
										}
										// The customization takes its width, height and overlay
										// image from the design entry, and also carries the image
										// entry.
										CustomizeProduct customizeProduct = new CustomizeProduct("ID", design.getWidth(), design.getHeight(), design.getOverlayImageUrl(), image, design);
										intent.putExtra("product_variant", variant.toString());
										intent.putExtra("customize_product", customizeProduct.toJson().toString());
									}
								});								
								buildInfoThread.start();
								try {
									// Joining here, inside the variants callback, means the
									// build-info extras are set before that callback calls
									// listener.onResult(true).
									buildInfoThread.join();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {								
								// For other products every variant and every option is passed on
								// as a JSON string.
								ArrayList<ProductVariant> variantList = productVariants.getProductVariants();
								ArrayList<ProductOption> optionList = productVariants.getProductOptions();
								
								ArrayList<String> productVariantsArray = new ArrayList<String>();
								ArrayList<String> productVariantOptionsArray = new ArrayList<String>();
								
								for (ProductVariant v : variantList) {
									productVariantsArray.add(v.toString());
								}
								
								for (ProductOption o : optionList) {
									productVariantOptionsArray.add(o.toString());
								}
								// For these products only the first variant is passed on. Its
								// price is read back from its JSON string as
								// selected_canvas_price. If that parse fails, the variant extra is
								// set without a price.
								if (product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS || product.getId() == PublicConstants.ProductIds.BEACH_BAGS || product.getId() == 62) {
									intent.putExtra("product_variant", productVariantsArray.get(0));
									try {
										double price = new ProductVariant(new JSONObject(productVariantsArray.get(0))).getPriceInfo().getPrice();
										intent.putExtra("selected_canvas_price", price);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									intent.putStringArrayListExtra("product_variants_string_array", productVariantsArray);
									intent.putStringArrayListExtra("product_options_string_array", productVariantOptionsArray);
								}
							}
							listener.onResult(true);	
						} else {
							listener.onResult(false);	
						}						
					} else {
						listener.onResult(false);
					}
				}
			});
			variantsThread.start();			
			// Joining makes the whole method synchronous. The listener has already been called
			// from inside the callback before fillProductExtras returns.
			variantsThread.join();
		} catch (Exception e) {
			e.printStackTrace();
			listener.onResult(false);
		}
	}

	@SuppressWarnings("unchecked")
	private void styleSourceButton(TextView button, PhotoSource source) {
		switch (source) {
		case FACEBOOK:
			Session session = Session.getActiveSession();
            if (session != null) {
                try {
                    if (session.isOpened()) {
                        // uiHelper is created only when an open session exists. The lifecycle
                        // methods and onActivityResult skip it while it is null.
                        uiHelper = new UiLifecycleHelper(this, null);
                    } 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } 
			button.setId(178);
			if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
				button.setText(R.string.logout);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_facebook_white), null, null, null);
			} else {
				button.setText(R.string.login);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_facebook_transparent), null, null, null);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickLoginToFacebook(v);					
				}
				
			});
			break;
		case INSTAGRAM:
			button.setId(177);
			if (Instagram.getAccount(this) == null) {
				button.setText(R.string.login);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_instagram_transparent), null, null, null);
			} else {
				button.setText(R.string.logout);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_instagram_white), null, null, null);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickLoginToInstagram(v);					
				}
				
			});
			break;
		case DROPBOX:
			button.setId(179);
			if (Dropbox.getAccount(this) == null) {
				button.setText(R.string.login);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_dropbox_transparent), null, null, null);
			} else {
				button.setText(R.string.logout);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_dropbox_white), null, null, null);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickLoginToDropbox(v);					
				}
				
			});
			break;
		case FLICKR:
			button.setId(181);
			if (Flickr.getAccount(this) == null) {
				button.setText(R.string.login);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_flickr_transparent), null, null, null);
			} else {
				button.setText(R.string.logout);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_flickr_white), null, null, null);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickLoginToFlickr(v);					
				}
				
			});
			break;
		case PICASA:
			button.setId(180);
			if (Picasa.getAccount(this) == null) {
				button.setText(R.string.login);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_picasa_transparent), null, null, null);
			} else {
				button.setText(R.string.logout);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_picasa_white), null, null, null);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickLoginToPicasa(v);					
				}
				
			});
			break;
		case PHOTOBUCKET:
			button.setId(182);
			if (Photobucket.getAccount(this) == null) {
				button.setText(R.string.login);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_photobucket_transparent), null, null, null);
			} else {
				button.setText(R.string.logout);
				button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_photobucket_white), null, null, null);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickLoginToPhotobucket(v);					
				}
				
			});
			break;
		case PHONE:
			break;
		default:
			break;
		}

	}

	/**
	 * A product id of -1 from the app means none was given, and the listener gets true at once.
	 * Otherwise products are loaded synchronously. If none could be loaded or none matches the id,
	 * the listener is not called.
	 */
	protected void startProductDetailsIntent(final Intent intent, final ResultListener listener) {
		if (PIO.getProductIdFromApp() != -1) {
			// Loads products with PIO's country code, which makes loadCountry run when that code
			// differs from the stored country.
			loadProducts(PIO.getCountryCode());
			Product prod = null;
			// A linear search that keeps the first product whose id matches.
			for (int i = 0; allProducts != null && i < allProducts.size(); i++) {
				Product p = allProducts.get(i);
				if (p.getId() == PIO.getProductIdFromApp()) {
					prod = p;
					break;
				}
			}
			if (prod != null) {
				intent.putExtra("product", prod.toString());
				fillProductExtras(prod, intent, listener);
			}
		} else {
			listener.onResult(true);
		}
	}
	
	private void toggleLoginLabel(TextViewFontLight view) {
		// Flips the label between the login and logout strings. The onClickLoginTo methods read
		// this label to decide what a tap does.
		if (view.getText().equals(getResources().getString(R.string.login))) {
			view.setText(R.string.logout);
		} else {
			view.setText(R.string.login);
		}
	}

    public void setProductsListener(ProductsListener listener) {
        // Replaces any earlier listener. Only one screen at a time is told about a refreshed feed.
        productsListener = listener;
    }

	/**
	 * Drops both product lists and the cached feed, so the next loadProducts fetches them again,
	 * in the country and currency stored now.
	 */
	protected void clearLoadedProducts() {
		allProducts = null;
		products = null;
		// commit writes synchronously, so the next loadProducts reads an empty cache and fetches
		// again.
		getPreferences().edit().remove("products_all").commit();
	}
	
	protected void loadProducts(String countryCode) {
        // True when a country code is given and either no country is stored or the stored code
        // differs, ignoring case. With "US" stored, the code "us" gives false, "DE" gives true and
        // null gives false.
        boolean loadCountries = countryCode != null && country == null || (countryCode != null && country != null && !country.getCode().equalsIgnoreCase(countryCode));

        if (country != null) {
            ErrorDialogs.log("selectedCountry:" + country.getCode());
        } else {
            ErrorDialogs.log("selectedCountry:" + country);
        }
        ErrorDialogs.log("countryCode:" + countryCode);
        ErrorDialogs.log("loadCountries:" + loadCountries);

        // The same test for currency, against PIO's currency code. With "USD" stored, "usd" gives
        // false, "EUR" gives true and null gives false.
        boolean loadCurrency = currency == null && PIO.getCurrencyCode() != null || (currency != null && PIO.getCurrencyCode() != null && !currency.getCode().equalsIgnoreCase(PIO.getCurrencyCode()));

        if(currency!=null){
            ErrorDialogs.log("currency:" + currency.getCode());
        }else {
            ErrorDialogs.log("currency:" + currency);
        }
        ErrorDialogs.log("PIO.getCurrencyCode():" + PIO.getCurrencyCode());
        ErrorDialogs.log("loadCurrency:" + loadCurrency);
		
		
		// Products load only when none are in memory or the country has to change.
		if (allProducts == null || loadCountries) {

            if (loadCountries) {
                // Runs before the fetch. On a match it changes the country and currency and clears
                // the lists and the cache, so the request below uses the new codes.
                loadCountry(countryCode, loadCurrency);
            }

            ErrorDialogs.log("COUNTRY AFTER");

            // Without a country, nothing is fetched and the categories stay as they were.
            if (country != null) {

                boolean hasFeedData;

            	// The raw feed is cached under "products_all". An empty value means nothing is
            	// cached yet, so the feed is fetched and joined.
            	final String cachedProducts = getPreferences().getString("products_all", "");
            	if (cachedProducts.equals("")) {
                    // On data, the list is kept and the raw feed string held in the static
                    // RestClient.allProductsFeedString is stored as the cache and then cleared. A
                    // failure shows an error only while the screen is resumed.
                    Thread allProductsThread = RestClient.getAllProducts(this, country.getCode(), currency.getCode(), getLanguage(), new ResponseCallback<ArrayList<Product>>() {
						
						@Override
						public void onResponse(boolean success, boolean hasData, int code, ArrayList<Product> list) {
							if (success) {
								if (hasData) {
									allProducts = list;
									getPreferences().edit().putString("products_all", RestClient.allProductsFeedString).commit();
                                    RestClient.allProductsFeedString = null;
								}
							} else {
								if (resumed) {
									ErrorDialogs.showError(ActivitySideMenu.this);
									return;
								}
							}
						}
					});

                    allProductsThread.start();
					try {
						allProductsThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    // A feed fetched just now needs no background refresh.
                    hasFeedData = false;
				} else {

                    hasFeedData = true;

					try {
						// Products are rebuilt from the cached "Products" array, and entries that
						// are not objects are skipped. On a JSONException allProducts keeps
						// whatever value it had.
						JSONObject object = new JSONObject(cachedProducts);
						ArrayList<Product> products = new ArrayList<Product>();
						if (object != null) {
							JSONArray productsArray = object.optJSONArray("Products");
							if (productsArray != null) {
								int length = productsArray.length();
								for (int i = 0; i < length; i++) {
									JSONObject ent = productsArray.optJSONObject(i);
									if (ent != null) {
										products.add(new Product(ent));
									}									
								}
							}
						}
						allProducts = products;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

            	// Categories are collected from the first category of each product. Only the first
            	// name seen for an id is kept, and products with no categories add nothing. A failed
            	// first fetch or an unreadable cached feed leaves allProducts null and no categories.
            	categories = new ArrayList<Product.Category>();
            	boolean found = false;
            	Product product = null;
                for (int i = 0; allProducts != null && i < allProducts.size(); i++) {
                    found = false;
                    product = allProducts.get(i);

                    // For example, if the first categories of three products have ids 3, 1 and 3,
                    // the list gets 3 and then 1. Sorting makes it 1, 3, and the "All" entry is
                    // then added after them.
                    if(product.getCategoryArray().length > 0) {
						for (int j = 0; j < categories.size(); j++) {
							if(product.getCategoryArray()[0].getId() == categories.get(j).getId()){
								found = true;
								break;
							}
						}
						if (!found) {
							categories.add(product.new Category(product.getCategoryArray()[0].getId(), product.getCategoryArray()[0].getName()));
						}
					}
                }

				// Sorts by ascending category id.
				Collections.sort(categories, new Comparator<Product.Category>() {
					@Override
					public int compare(Product.Category category, Product.Category category2) {
						return category.getId() >= category2.getId() ? 1 : -1;
					}
				});
                // "All" is added after sorting so it stays last. It is added only when allProducts
                // had at least one product, since product is set only inside the loop.
                if(product != null) categories.add(product.new Category(9, getResources().getString(R.string.all)));
            	
            	// Cached feed was used: refresh it in the background once
            	if (productsThread == null && hasFeedData) {
                    // Because the thread is static, the refresh runs at most once per process. It
                    // fetches the feed again and compares the raw string with the cache. Only when
                    // they differ does it store the new feed, clear the shared string and pass the
                    // new list to productsListener.
                    productsThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							Thread thread = RestClient.getAllProducts(ActivitySideMenu.this, country.getCode(), currency.getCode(), getLanguage(), new ResponseCallback<ArrayList<Product>>() {
								
								@Override
								public void onResponse(boolean success, boolean hasData, int code, ArrayList<Product> list) {
									if (success) {
										if (hasData) {
											if (!cachedProducts.equals(RestClient.allProductsFeedString)) {
												getPreferences().edit().putString("products_all", RestClient.allProductsFeedString).commit();
												if (productsListener != null) {
                                                    productsListener.onProductsLoaded(list);
                                                }
                                                RestClient.allProductsFeedString = null;
											}
										}										
									} else {
										if (resumed) {
											ErrorDialogs.showError(ActivitySideMenu.this);
											return;
										}
									}
								}
							});
							thread.start();
							try {
								thread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});

                    productsThread.start();
				}
            }
		}
	}
	
	private boolean loadCurrencies() {
		// Blocks until the currencies request ends, and returns false only if the wait is
		// interrupted. The first currency whose code matches PIO's, ignoring case, is kept and
		// saved, and the label is updated on the UI thread. With no match the current currency
		// stays.
		Thread currenciesThread = RestClient.getAllCurrencies(this, getLanguage(), new ResponseCallback<ArrayList<Currency>>() {

			@Override
			public void onResponse(boolean success, boolean hasData, int code, ArrayList<Currency> currencies) {
				ActivitySideMenu.currencies = currencies;
				for (Currency c : ActivitySideMenu.currencies) {
					if (c.getCode().equalsIgnoreCase(PIO.getCurrencyCode())) {
						ActivitySideMenu.this.currency = c;
						saveCurrencyPreference();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								updateCountryView();								
							}
						});			
						break;
					}
				}
			}
		});
		
		currenciesThread.start();
		try {
			currenciesThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * This blocks until the countries request ends, and returns false only if the wait is
	 * interrupted. On a code match the country is saved and a currency is chosen. That is PIO's
	 * currency when loadCurrency is set and the currency lookup was not interrupted, otherwise the
	 * country's own currency. Both product lists and the cached feed are then cleared so they
	 * reload for the new country. With no match, only the countries list changes.
	 */
	private boolean loadCountry(final String countryCode, final boolean loadCurrency) {
		Thread countriesThread = RestClient.getAllCountries(this, getLanguage(), new ResponseCallback<ArrayList<Country>>() {

			@Override
			public void onResponse(boolean success, boolean hasData, int code, ArrayList<Country> countries) {
				ActivitySideMenu.countries = countries;
				for (Country c : ActivitySideMenu.countries) {
					if (c.getCode().equalsIgnoreCase(countryCode)) {
						ErrorDialogs.log("COUNTRY WITH CODE: "+ c.getCode() + " FOUND!");
						ActivitySideMenu.this.country = c;
						saveCountry();
						if (loadCurrency) {
							if (!loadCurrencies()) {
								// Falls back to the country's own currency when the currency
								// lookup was interrupted.
								ActivitySideMenu.this.currency = ActivitySideMenu.this.country.getCurrency();
                                saveCurrencyPreference();
							}
						} else {							
							ActivitySideMenu.this.currency = ActivitySideMenu.this.country.getCurrency();
                            saveCurrencyPreference();
						}
                        clearLoadedProducts();
                        // Posted to the UI thread because updateCountryView changes views.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateCountryView();
                            }
                        });
						break;
					}
				}
			}
		});
		
		countriesThread.start();
		try {
			countriesThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void setPriceLabel(String price) {

		// Prices longer than 6 characters are split at the position of "{1}" in the currency
		// format, a comma is dropped and the size becomes 15dp. With format "${1}" and price
		// "$1,234.56", the split index is 1, giving "$" and "1,234.56", and the label reads "$"
		// over "1234.56". The index comes from the format, so price must be written in this
		// currency's format.
		if(price.length() > 6){
			
			String currency = price.substring(0, this.currency.getFormat().indexOf("{1}"));
			String prc = price.substring(this.currency.getFormat().indexOf("{1}"), price.length());
			
			if(prc.contains(",")){
				String[] prcA = prc.split(",");
				prc = prcA[0] + prcA[1];
			}
			
			price = currency + "\n" + prc;
			priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		}
		priceTextView.setText(price);
	
	}
	
	/**
	 * Flags are loaded at 70 by default, 50 on normal screens and 30 on small ones. The currency
	 * label is the format with its placeholder removed, so "${1}" shows "$". Before the first
	 * currency is stored (loadProducts stores one) the label is left as it is.
	 */
	private void updateCountryView() {
		if (currency != null) {
			((TextView) findViewById(R.id.text_view_change_currency)).setText(currency.getFormat().replace("{1}", ""));
		}
		ImageView imageView = (ImageView) findViewById(R.id.image_view_country);
		int size = 70;
		// The size checks read the screen size bits of the current configuration. A large or
		// extra-large screen keeps 70.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			size = 50;
		}
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			size = 30;
		}
		if (country != null) {
			imageLoader.load(country.getFlagUrl(), imageView, R.drawable.placeholder_flag, size);
		}
	}
	
	protected void loadSideMenuSources() {
		// Nothing is added when PIO hides the sources or has no list.
		if (PIO.isPhotoSourcesHiddenInSideMenu()) {
			return;
		}
		List<PhotoSource> availableSources = PIO.getPhotoSources();
		if (availableSources == null) {
			return;
		}
		if (PIO.getPhotoSources().size() > 0) {
			findViewById(R.id.linearlayout_accounts).setVisibility(View.VISIBLE);
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout_row_1);
			LinearLayout layout2 = (LinearLayout) findViewById(R.id.layout_row_2);
			LinearLayout layout3 = (LinearLayout) findViewById(R.id.layout_row_3);
			// PHONE is left out and at most six sources are kept. Three rows each use child 0 and
			// child 3. With three sources, sources[2] goes to row 2 child 0, sources[1] to row 1
			// child 3 and sources[0] to row 1 child 0, and rows 2 and 1 become visible.
			List<PhotoSource> sources = new ArrayList<PhotoSource>();
			for (PhotoSource source : availableSources) {
				if (source != PhotoSource.PHONE) {
					sources.add(source);
				}
			}
			int size = sources.size();
			size = size > 6 ? 6 : size;
			// Fill the buttons from the last one back; each case falls through to the next
            switch (size) {
            case 6:
                styleSourceButton(((TextView) layout3.getChildAt(3)), sources.get(5));
            case 5:
                styleSourceButton(((TextView) layout3.getChildAt(0)), sources.get(4));
                layout3.setVisibility(View.VISIBLE);
            case 4:
				styleSourceButton(((TextView) layout2.getChildAt(3)), sources.get(3));
			case 3:
				styleSourceButton(((TextView) layout2.getChildAt(0)), sources.get(2));
				layout2.setVisibility(View.VISIBLE);
			case 2:
				styleSourceButton(((TextView) layout1.getChildAt(3)), sources.get(1));
			case 1:
				styleSourceButton(((TextView) layout1.getChildAt(0)), sources.get(0));
				layout1.setVisibility(View.VISIBLE);
                default:
                    break;
			}
		}
	}

	public void updateCartBadge() {
		// Both badges are optional and show the cart's item count, so cart must already be loaded.
		TextView badge1 = (TextView) findViewById(R.id.textview_overlay_num_items);
		TextView badge2 = (TextView) findViewById(R.id.sidemenu_cart_num);

		if (badge1 != null) {
			badge1.setText(cart.getItems().size() + "");
		}

		if (badge2 != null) {
			badge2.setText(cart.getItems().size() + "");
		}
	}

	public void saveCart() {
		// The stored cart is read before the new one is written, so the counts can be compared.
		// Going from 2 stored items to 3 calls onCartChange(3) on the UI thread. A change that
		// keeps the count, such as a price refresh, calls nothing.
		if (PIO.getPioCallback() != null) {
			ShoppingCart cartFromData = ShoppingCart.fromJson(getPreferences().getString("shopping_cart", ""));
			if (cartFromData.getItems().size() != cart.getItems().size()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PIO.getPioCallback().onCartChange(cart.getItems().size());							
					}
				});				
			}
		}
		getPreferences().edit().putString("shopping_cart", cart.toString()).commit();
		// A non-empty cart records when it was last saved. An empty cart has that time removed.
		if (cart.getItems().size() > 0) {
			getPreferences().edit().putLong("cart_change_date", Calendar.getInstance().getTimeInMillis()).commit();
		} else {
			getPreferences().edit().remove("cart_change_date").commit();
		}		
	}

	protected void saveCountry() {
		if (country != null) {
			getPreferences().edit().putString("country", country.toString()).commit();
			// PIO's country code is cleared after saving. loadProducts(null) then leaves
			// loadCountries false, so the stored choice is not replaced by PIO's code.
			if (PIO.isCountryOnFeaturedProducts()) {
				PIO.setCountryCode(null);
			}
		}
	}
	
	protected void saveCurrencyPreference() {
		// Expects a currency to be set. It is written as its JSON string, the same form onResume
		// reads back.
		getPreferences().edit().putString("currency", currency.toString()).commit();
	}

	public SharedPreferences getPreferences() {
		// All the keys used here, such as cart, country, currency, feed cache and language, live
		// in this one preferences store.
		return AppUtils.getPreferences(this);
	}

	public void showLoading() {
		// Synchronized on the activity together with hideLoading. A new showLoading cancels any
		// pending dismissal, and the dialog is shown only if it is not already up.
		synchronized (this) {
			dismissPending = false;
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the loading dialog closes the whole screen.
						finish();
					}
				});
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	public void hideLoading() {
		synchronized (this) {
			// While paused the dialog can't be dismissed; onResume retries
			if (isLoadingShowing() && resumed) {
				// Dismissed only while showing and resumed. Otherwise, including when nothing is
				// showing, the dismissal is marked as pending for onResume.
				loadingDialog.dismiss();
				dismissPending = false;
			} else {
				dismissPending = true;
			}
		}		
	}

	protected boolean isLoadingShowing() {
		if (loadingDialog != null) {
			return loadingDialog.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * This mutable box lets the callback hand a price back. Its -1 stays when the SKU is not
	 * found or the stored variant fails to parse; a failed request puts the stored price in it.
	 */
	class PriceHolder {
		public double price;

		private PriceHolder() {
		}
	}

	private double fetchCartItemPrice(final CartItem cartItem) {
		
		
		final PriceHolder priceHolder = new PriceHolder();
		priceHolder.price = -1;
		
		// Blocks until the variants request ends. The price comes from the variant whose SKU
		// matches the cart item's stored variant, ignoring case.
		Thread variantsThread = RestClient.getProductVariants(this, cartItem.getProductId(), country.getCode(), currency.getCode(), getLanguage(), new ResponseCallback<ProductVariants>() {
			
			@Override
			public void onResponse(boolean success, boolean hasData, int code, ProductVariants variants) {
				if (!success) {
					priceHolder.price = cartItem.getPrice();
					return;
				}
				try {
					// The cart item's stored variant string is parsed only to read its SKU.
					ProductVariant v = new ProductVariant(new JSONObject((cartItem).getProductVariantString()));
					if (variants != null) {
						ArrayList<ProductVariant> variantsList = variants.getProductVariants();
						if (variantsList != null) {														
							for (int i = 0; i < variantsList.size(); i++) {
								ProductVariant currentVariant = variantsList.get(i);
								if (v.getSku().equalsIgnoreCase(currentVariant.getSku())) {
									priceHolder.price = currentVariant.getPriceInfo().getPrice();
									break;
								}
							}
						}
					}																		
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		variantsThread.start();
		try {
			variantsThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		
		
		return priceHolder.price;
	}
	
	public void initDatabase() {
		Log.d("DBInit", "Init");
		// The database is opened and closed on a new thread. The flag below is saved at once with
		// apply, before that thread finishes, so isDbInitialized can return true while the open is
		// still running.
		new Thread(){

			@Override
			public void run() {
				DatabaseHelper helper = new DatabaseHelper(ActivitySideMenu.this);
				helper.getReadableDatabase();
				helper.close();

			}
		}.start();
		getPreferences().edit().putBoolean("tag_db_init", true).apply();
	}
	
	public boolean isDbInitialized() {
		// Reports the flag that initDatabase saves. It defaults to false.
		return getPreferences().getBoolean("tag_db_init", false);
	}

	private TextWatcher listSearchWatcher = new TextWatcher() {
		
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // First typed character switches the menu to the product search list
            if (allProducts != null && editable.length() == 1) {
                findViewById(R.id.scroll_view_side_menu).setVisibility(View.GONE);
                findViewById(R.id.layout_for_listview).setVisibility(View.VISIBLE);
                clearButton.setImageResource(R.drawable.icon_x);
                if (sideMenuList.getAdapter() == null) {
                    int itemSize = 70;
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        itemSize = 50;
                    }
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                        itemSize = 30;
                    }

                    sideMenuList.setAdapter(new ProductsAdapter(ActivitySideMenu.this, ActivitySideMenu.allProducts, itemSize, -1));
                }

                resultsSearchInput.setText("");
                resultsSearchInput.addTextChangedListener(searchWatcher);
                resultsSearchInput.append(editable.toString());
                resultsSearchInput.requestFocus();
            }
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change filters the adapter with the whole current query.
            if (sideMenuList != null && sideMenuList.getAdapter() != null) {
                ((ProductsAdapter) (sideMenuList.getAdapter())).getFilter().filter(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied query detaches this watcher, shows the menu again and clears the side
            // field. listSearchWatcher ignores that empty text.
            if (s.length() == 0) {
                clearButton.setImageResource(R.drawable.icon_search_b);
                resultsSearchInput.removeTextChangedListener(searchWatcher);
                findViewById(R.id.scroll_view_side_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_for_listview).setVisibility(View.GONE);
                searchInput.setText("");
            }
        }
    };

	public int getSidebarOffset() {
		// Read from the "tag_sidebar_hor_offset" preference, with 100 when it is not set. onCreate
		// passes it to the sliding menu.
		return getPreferences().getInt("tag_sidebar_hor_offset", 100);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The gear icons are applied after the layout is set, because they are looked up in the
		// new content.
		super.setContentView(layoutResID);
		if (PIO.isMenuIconGear()) {
			applyGearMenuIcons();
		}
	}

    public String getLanguage() {
        // A stored "language" preference wins. Otherwise the device's language code, such as "en",
        // is sent with each request.
        return getPreferences().getString("language", Locale.getDefault().getLanguage());
    }
	
    protected void applyGearMenuIcons() {
    	// Either icon may be missing from a layout, so each is null-checked.
    	ImageView left = (ImageView) findViewById(R.id.imageview_menu);
    	ImageView right = (ImageView) findViewById(R.id.imageview_menu_right);
    	if (left != null) {
			left.setImageResource(R.drawable.btn_menu_gear);
		}
    	if (right != null) {
    		right.setImageResource(R.drawable.btn_menu_gear);
    	}
    }

	@Override
	public void finish() {
		// Cleared before finishing so that later hideLoading calls are deferred and the feed
		// callbacks show no errors.
		resumed = false;
		super.finish();
	}

}
