/*
 * Shows one product's details and sends the user on to the next step of ordering it. In portrait,
 * onCreate runs startProductDetailsIntent on a worker thread and then calls loadProductDetails on
 * the UI thread. loadProductDetails fills the price, images and description, starts the shipping
 * estimate and the pulse, and fetches the variants once. Those variants then go to
 * loadVariantsOrBuildInfo, which prepares either nextIntent or the variant and option strings that
 * onClickChoose and startChooseIntent need before a tap on the buy button can start anything. In
 * landscape, the same activity shows only a full-screen image pager, and a tap returns to
 * portrait.
 */
package print.io;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.Product;
import print.io.beans.Product.ProductImage;
import print.io.beans.Product.ProductInfo;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfo.ProductBuildInfoType;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.productvariants.ShipPriceEstimate;
import print.io.network.RestClient;
import print.io.view.CustomScrollView;

import unnamed.ResponseCallback;
import unnamed.ErrorDialogs;
import unnamed.ProductImagePagerAdapter;

/**
 * Product detail activity
 */
public class ActivityProductDetails extends ActivitySideMenu {

    /**
     * Bottom buy bar inside the scroll content; shown while the image pager is still on screen.
     */
    private View buyItemView;
    /**
     * Buy bar pinned at the top; shown instead of buyItemView once the pager has scrolled away.
     */
    private View buyItemHeaderView;
    private View shippingInfoView;
    private View detailsView;
    /**
     * Choose button inside buyItemView; it pulses together with headerBuyButton.
     */
    private View buyButton;
    private View headerBuyButton;
    /**
     * Help popup, set only in portrait; onClickChoose fills it with product text and onClickOk
     * closes it and starts nextIntent.
     */
    private View helpView;
    /**
     * Error panel shown when a variants, build info or shipping request fails or has no data; set
     * only in portrait.
     */
    private View tryAgainDialog;
    private View comingSoonView;
    /**
     * Null until the coasters case in onClickChoose first looks it up, which is why the coasters
     * handlers test it for null.
     */
    private View coastersDialog;

    /**
     * Portrait pager sized 7:5 to the screen width; a tap on it switches to landscape.
     */
    private ViewPager imagesPager;
    /**
     * Landscape pager; a tap on it switches back to portrait.
     */
    private ViewPager fullScreenPager;
    private CustomScrollView scrollView;
    private ImageView fullSizeImage;

    private LinearLayout indicatorLayout;

    /**
     * Index of the page selected in whichever pager is active, updated by both page listeners.
     */
    private int currentImagePage;
    /**
     * True after a tap has asked for landscape and false once portrait is asked for again;
     * onClickImgFullScreen reads it.
     */
    private boolean isFullScreen = false;

    /**
     * Reused by the scroll listener on every scroll event, so no Rect is allocated per scroll.
     */
    private Rect visibleRect = new Rect();

    /**
     * Parsed from the "product" intent extra, or replaced by the matching entry in allProducts.
     */
    private Product product;
    /**
     * Prepared by loadVariantsOrBuildInfo only for the products that load build info;
     * onClickChoose returns early for those products while it is null, and when it is set, the
     * code does not fetch build info again.
     */
    private Intent nextIntent;
    /**
     * Set by onClickChoose just before it calls startChooseIntent, which reads it without a null
     * check.
     */
    private Intent chooseIntent = null;
    /**
     * One Animation shared by both buy buttons, so clearAnimations can reset it once for both.
     */
    private Animation pulseAnimation;

    /**
     * Filled together with optionStrings, once, in loadVariantsOrBuildInfo. While both are null,
     * startChooseIntent does nothing.
     */
    private ArrayList<String> variantStrings = null;
    private ArrayList<String> optionStrings = null;
    /**
     * Filled at most once, by the variants request in loadProductDetails; a null value is what
     * starts that request.
     */
    private ProductVariants productVariants;

    /**
     * The number of one-second waits before the buy buttons start to pulse, so 5 gives a 5 s delay.
     */
    private final int pulseDelaySeconds = 5;

    /**
     * The layout is chosen by the current orientation: portrait gets the full details screen, and
     * landscape gets only the full-screen pager with its own touch and page listeners. Both paths
     * then load the pulse animation and start the background product load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fields set in this branch stay null in landscape, which is why onBackPressed and
        // loadProductDetails check the orientation before they touch them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(R.layout.activity_product_details);
            tryAgainDialog = findViewById(R.id.dialog_please_try_again);
            helpView = findViewById(R.id.item_help);
            comingSoonView = findViewById(R.id.item_coming_soon);

            imagesPager = (ViewPager) findViewById(R.id.productImagesPager);
            fullScreenPager = (ViewPager) findViewById(R.id.pager_fullScreen);
            currentImagePage = 0;

            fullSizeImage = (ImageView) findViewById(R.id.imageview_full_size);
            scrollView = (CustomScrollView) findViewById(R.id.scroll_view_info);
            buyItemView = findViewById(R.id.item_buy_it);
            buyItemHeaderView = findViewById(R.id.item_buy_it_header);
            shippingInfoView = findViewById(R.id.item_shipping_info);
            // Both buy bars reuse the id button_choose, so each button is looked up inside its own
            // bar rather than through the activity.
            buyButton = buyItemView.findViewById(R.id.button_choose);
            headerBuyButton = buyItemHeaderView.findViewById(R.id.button_choose);
            headerBuyButton.setBackgroundResource(R.drawable.btn_blue_light);

            // Show the header buy bar once the image pager scrolls out of view
            scrollView.setScrollViewChangedListener(
                    new CustomScrollView.ScrollViewChangedListener()
                    {
                        @Override
                        public void onScrollViewChanged(int left, int top, int oldLeft, int oldTop)
                        {
                            // getLocalVisibleRect returns false once no part of the image pager is
                            // on screen; only then are the pinned header bar shown and the bottom
                            // bar hidden, and scrolling back reverses it.
                            scrollView.getHitRect(visibleRect);
                            if (!imagesPager.getLocalVisibleRect(visibleRect))
                            {
                                buyItemHeaderView.setVisibility(View.VISIBLE);
                                buyItemView.setVisibility(View.GONE);
                            }
                            else
                            {
                                buyItemHeaderView.setVisibility(View.GONE);
                                buyItemView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
        }
        else
        {
            // The landscape branch sets up only the pager and the indicators, and not the buy
            // bars, dialogs or scroll view.
            setContentView(R.layout.activity_product_details);
            imagesPager = (ViewPager) findViewById(R.id.productImagesPager);
            fullScreenPager = (ViewPager) findViewById(R.id.pager_fullScreen);
            try
            {
                // Android builds a new instance for landscape, so the product is read again here.
                product = new Product(new JSONObject(getIntent().getStringExtra("product")));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // FIT_CENTER shows each whole image inside the screen, while the portrait pager uses
            // FIT_XY to fill its 7:5 box.
            ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(this, product,
                                               ScaleType.FIT_CENTER);
            fullScreenPager.setAdapter(adapter);
            // This branch does not assign currentImagePage, so a new instance opens on page 0.
            fullScreenPager.setCurrentItem(currentImagePage);
            // A tap (not a swipe) leaves full screen
            OnTouchListener touchListener = new OnTouchListener()
            {
                // downX and upX keep the gesture's horizontal positions between the DOWN and UP
                // events; slop is the largest horizontal move, in pixels, that still counts as a
                // tap.
                float downX = 0;
                float upX = 0;
                private static final float slop = 5f;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    switch  (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            downX = motionEvent.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = motionEvent.getX();

                            // For example, a finger going down at x 100 and up at x 103 moves 3,
                            // which is under 5, so it counts as a tap; going up at x 140 counts as
                            // a swipe and is left to the pager.
                            if (Math.abs(downX - upX) < slop)
                            {
                                // Asking for portrait makes the activity come up again in the
                                // portrait layout, which is what leaves full screen.
                                setRequestedOrientation(ActivityInfo.
                                                        SCREEN_ORIENTATION_PORTRAIT);
                                isFullScreen = false;
                                return true;
                            }
                            else
                            {
                                // Resetting after a swipe keeps one gesture's positions from
                                // affecting the next one.
                                downX = 0;
                                upX = 0;
                            }
                            break;
                    }
                    // Returning false for DOWN and for swipes lets ViewPager still receive the
                    // events and page normally; only a tap is consumed.
                    return false;
                }
            };

            fullScreenPager.setOnTouchListener(touchListener);
            indicatorLayout = (LinearLayout) findViewById(R.id.layout_indicators);
            indicatorLayout.removeAllViews();

            // numberOfImages counts every image type entry equal to "AppDetails", ignoring case;
            // the count sets the number of indicator dots.
            int numberOfImages = 0;

            if (product != null)
            {
                for (ProductImage image : product.getProductImage())
                {
                    for (String type : image.getTypes())
                    {
                        if (type.equalsIgnoreCase("AppDetails"))
                        {
                            ++numberOfImages;
                        }
                    }
                }
            }

            // With zero or one counted image, no dots are added, and the page listener's
            // child-count check then skips all indicator work.
            if (numberOfImages > 1)
            {
                for (int i = 0; i < numberOfImages; ++i)
                {
                    View indicatorView = inflater.inflate(R.layout.item_indicator, indicatorLayout,
                                         false);
                    ((ImageView) indicatorView.findViewById(R.id.imageview_indicator))
                        .setBackgroundResource(R.drawable.icon_indicator_white);
                    indicatorLayout.addView(indicatorView);
                }

                // The first dot starts green to match page 0.
                if (indicatorLayout.getChildCount() > 0)
                {
                    ((ImageView) indicatorLayout.getChildAt(0).findViewById(
                        R.id.imageview_indicator)).setBackgroundResource(
                        R.drawable.icon_indicator_green);
                }
            }
            // On each page change, every dot is painted white and then the selected one green;
            // with 3 dots and position 2 selected, only the third is green.
            fullScreenPager.setOnPageChangeListener
            (
               new OnPageChangeListener()
               {

                   @Override
                   public void onPageSelected(int position)
                   {
                       currentImagePage = position;
                       // The dots are addressed by page position, which assumes the pager has no
                       // more pages than there are dots.
                       if (indicatorLayout.getChildCount() > 0)
                       {
                           for (int i = 0; i < indicatorLayout.getChildCount(); ++i)
                           {
                               ((ImageView) indicatorLayout.getChildAt(i).findViewById(
                                   R.id.imageview_indicator)).setBackgroundResource(
                                   R.drawable.icon_indicator_white);
                           }

                           ((ImageView) indicatorLayout.getChildAt(position).findViewById(
                               R.id.imageview_indicator)).setBackgroundResource(
                               R.drawable.icon_indicator_green);
                       }
                   }

                   @Override
                   public void onPageScrolled(int position, float positionOffset,
                                              int positionOffsetPixels)
                   {
                   }

                   @Override
                   public void onPageScrollStateChanged(int state)
                   {
                   }
               }
            );
        }
        // Loaded in both orientations, although only portrait has the buy buttons that run it.
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);

        // The loading view stays up until the worker's listener hides it on the UI thread.
        showLoading();
        (new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // startProductDetailsIntent runs off the UI thread with this activity's
                    // intent, and its listener gets a single success flag.
                    final Intent intent = getIntent();
                    startProductDetailsIntent(intent,
                                              new ResultListener()
                    {
                        @Override
                        public void onResult(final boolean result)
                        {
                            // Views may be changed only on the UI thread, so the result is posted
                            // back with runOnUiThread before loading is hidden.
                            runOnUiThread(
                                new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    hideLoading();
                                    // The product details load only when the load succeeded and
                                    // the activity is in the foreground. loadProductDetails itself
                                    // does nothing outside portrait.
                                    if (resumed && result)
                                    {
                                        loadProductDetails();
                                    }
                                }
                            });
                        }
                    });
                }
            }
            )).start();
    }

    /**
     * Read the stored currency and country, load the product's variants and shipping, and update
     * the views
     */
    private void loadProductDetails()
    {
        // Everything below uses views that exist only in the portrait layout, so in landscape the
        // method does nothing.
        if (getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT)
        {
            // The currency and country are kept as JSON strings in the preferences; their codes go
            // into the variants and shipping requests, and the currency formats prices.
            currency = Currency.fromJsonString(getPreferences().getString("currency", ""));
            country = Country.fromJsonString(getPreferences().getString("country", ""));

            final String productJson = getIntent().getStringExtra("product");
            try
            {
                product = new Product(new JSONObject(productJson));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // A listed product with the same id replaces the one parsed from the extra, so the
            // rest of the screen uses the listed object.
            if (allProducts != null)
            {
                for (int i = 0; i < allProducts.size(); ++i)
                {
                    if (allProducts.get(i).getId() == product.getId())
                    {
                        product = allProducts.get(i);
                        break;
                    }
                }
            }

            // Both retail price views show the same struck-through formatted retail price; the
            // copy takes its paint flags from the first view.
            TextView tvRetailPrice = (TextView) findViewById(R.id.textview_static_price);
            tvRetailPrice.setText(getString(R.string.retail_price,
                product.getRetailPrice()
                    .getFormatedPrice()
                ));
            tvRetailPrice.setPaintFlags(tvRetailPrice.getPaintFlags()
                                        | Paint.STRIKE_THRU_TEXT_FLAG);

            TextView tvRetailPriceCopy = (TextView) findViewById(R.id.textview_static_price_copy);
            tvRetailPriceCopy.setText(getString(R.string.retail_price,
                product.getRetailPrice()
                    .getFormatedPrice()
                ));
            tvRetailPriceCopy.setPaintFlags(tvRetailPrice.getPaintFlags()
                                        | Paint.STRIKE_THRU_TEXT_FLAG);

            // The same indicator setup as in landscape: one dot per counted "AppDetails" type
            // entry, with the first dot green, and only when more than one is counted.
            indicatorLayout = (LinearLayout) findViewById(R.id.layout_indicators);
            indicatorLayout.removeAllViews();

            int numberOfImages = 0;

            if (product != null)
            {
                for (ProductImage image : product.getProductImage())
                {
                    for (String type : image.getTypes())
                    {
                        if (type.equalsIgnoreCase("AppDetails"))
                        {
                            ++numberOfImages;
                        }
                    }
                }
            }

            if (numberOfImages > 1)
            {
                for (int i = 0; i < numberOfImages; ++i)
                {
                    View indicatorView = inflater.inflate(R.layout.item_indicator, indicatorLayout,
                                         false);
                    ((ImageView) indicatorView.findViewById(R.id.imageview_indicator))
                        .setBackgroundResource(R.drawable.icon_indicator_white);
                    indicatorLayout.addView(indicatorView);
                }

                if (indicatorLayout.getChildCount() > 0)
                {
                    ((ImageView) indicatorLayout.getChildAt(0).findViewById(
                        R.id.imageview_indicator)).setBackgroundResource(
                        R.drawable.icon_indicator_green);
                }
            }
            // The real screen width sizes the portrait pager.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int width = displaymetrics.widthPixels;
            // The height is five sevenths of the width; for a width of 1080, 1080 / 7 = 154.29,
            // times 5 = 771.43, cast down to 771 pixels.
            int height = (int) (5.f * (width / 7.f));
            imagesPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            // FIT_XY stretches each image to fill the 7:5 pager box.
            ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(this, product,
                                               ScaleType.FIT_XY);
            imagesPager.setAdapter(adapter);
            // Same dot logic as the landscape pager, here driven by the portrait pager.
            imagesPager.setOnPageChangeListener
            (
               new OnPageChangeListener()
               {

                   @Override
                   public void onPageSelected(int position)
                   {
                       currentImagePage = position;
                       if (indicatorLayout.getChildCount() > 0)
                       {
                           for (int i = 0; i < indicatorLayout.getChildCount(); ++i)
                           {
                               ((ImageView) indicatorLayout.getChildAt(i).findViewById(
                                   R.id.imageview_indicator)).setBackgroundResource(
                                   R.drawable.icon_indicator_white);
                           }

                           ((ImageView) indicatorLayout.getChildAt(position).findViewById(
                               R.id.imageview_indicator)).setBackgroundResource(
                               R.drawable.icon_indicator_green);
                       }
                   }

                   @Override
                   public void onPageScrolled(int position, float positionOffset,
                                              int positionOffsetPixels)
                   {
                   }

                   @Override
                   public void onPageScrollStateChanged(int state)
                   {
                   }
               }
            );

            // A tap (not a swipe) opens the images in full screen
            OnTouchListener touchLis = new OnTouchListener()
            {
                float downX = 0;
                float upX = 0;
                private static final float slop = 5f;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    switch  (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            downX = motionEvent.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = motionEvent.getX();

                            // Same 5-pixel tap test as in landscape; a tap here asks for
                            // landscape, which brings up the full-screen layout.
                            if (Math.abs(downX - upX) < slop)
                            {
                                setRequestedOrientation(ActivityInfo.
                                                        SCREEN_ORIENTATION_LANDSCAPE);
                                isFullScreen = true;
                                return true;
                            }
                            else
                            {
                                downX = 0;
                                upX = 0;
                            }
                            break;
                    }
                    // As in landscape, returning false for everything but a tap lets the pager
                    // keep its swipe paging.
                    return false;
                }
            };

            imagesPager.setOnTouchListener(touchLis);

            // The variants are requested only while productVariants is null, so a later call with
            // a stored response skips the request.
            if (productVariants == null)
            {
                showLoading();
                // The request runs on the returned thread, which is started only after the
                // callback is attached; the callback posts to the UI thread before touching views.
                Thread t = RestClient.getProductVariants(this, product.getId(), country.getCode(),
                                                         currency.getCode(), getLanguage(),
                                                         new ResponseCallback<ProductVariants>()
                        {
                            @Override
                            public void onResponse(final boolean success, final boolean hasData,
                                          int errorCode, final ProductVariants response)
                            {
                                runOnUiThread(
                                    new Runnable()
                                {
                                    public void run()
                                    {
                                        // While the activity is not resumed, the response is
                                        // dropped and only the loading view is hidden, so
                                        // productVariants stays null.
                                        if (resumed)
                                        {
                                            // Only a success with data stores the variants;
                                            // loadVariantsOrBuildInfo then hides the loading view
                                            // on each of its paths.
                                            if (success)
                                            {
                                                // A successful call with no data shows the try-again
                                                // panel without an error dialog.
                                                if (hasData)
                                                {
                                                    productVariants = response;
                                                    loadVariantsOrBuildInfo();
                                                }
                                                else
                                                {
                                                    hideLoading();
                                                    tryAgainDialog.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            else
                                            {
                                                // A failed call shows both the try-again panel and
                                                // the shared error dialog.
                                                hideLoading();
                                                tryAgainDialog.setVisibility(View.VISIBLE);

                                                ErrorDialogs.showError(ActivityProductDetails.this);
                                            }
                                        }
                                        else
                                        {
                                            hideLoading();
                                        }
                                    }
                                });
                            }
                        });
                t.start();
            }
            // These three steps do not wait for the variants request, so the name, price, shipping
            // and pulse appear while variants are still loading.
            showProductDetails(product);
            loadShippingEstimate();
            startPulseAnimation();
        }
    }

    /**
     * Keep the product variants and options as JSON strings, or for products that are
     * customized directly load the build info and prepare the customize intent
     */
    private void loadVariantsOrBuildInfo()
    {
        // Products 49, 50 and 48, metal magnets and coasters go to a customize screen built from
        // build info; every other product keeps its variants and options as strings for
        // startChooseIntent.
        if (product.getId() == 49
            || product.getId() == 50
            || product.getId() == 48
            || product.getId() == PublicConstants.ProductIds.METAL_MAGNETS
            || product.getId() == PublicConstants.ProductIds.COASTERS)
        {
            // Once nextIntent exists, the build info is not fetched again; only the loading view
            // is hidden.
            if (this.nextIntent != null)
            {
                hideLoading();
                return;
            }

            // Only the first variant is used; its SKU selects the build info, and it is passed on
            // as "product_variant".
            final ProductVariant variant = productVariants.getProductVariants().get(0);
            Thread t = RestClient.getProductBuildInfo(
                           this, variant.getSku(), getLanguage(),
                           new ResponseCallback<ProductBuildInfoResponse>()
                    {
                        @Override
                        public void onResponse(final boolean success, final boolean hasData,
                                      int errorCode, final ProductBuildInfoResponse response)
                        {
                            runOnUiThread(
                                new Runnable()
                            {
                                public void run()
                                {
                                    // The loading view is hidden before the resumed check, so it
                                    // also goes away when the response is dropped.
                                    hideLoading();
                                    if (resumed)
                                    {
                                        if (success)
                                        {
                                            if (hasData)
                                            {
                                                // The build infos come from the first option's first
                                                // build info space only.
                                                List<ProductBuildInfo> info =
                                                response.getOptions().get(0)
                                                        .getProductBuildInfoSpaces().get(0)
                                                        .getProductBuildInfos();

                                                ProductBuildInfo productInfoDesign = null;
                                                ProductBuildInfo productInfoImage = null;

                                                // The loop keeps the last DESIGN entry and the last
                                                // IMAGE entry; entries of any other type are
                                                // ignored.
                                                for (int i = 0; i < info.size(); ++i)
                                                {
                                                    if (info.get(i).getType()
                                                        == ProductBuildInfoType.DESIGN)
                                                    {
                                                        productInfoDesign = info.get(i);
                                                    }
                                                    else
                                                    if (info.get(i).getType()
                                                        == ProductBuildInfoType.IMAGE)
                                                    {
                                                        productInfoImage = info.get(i);
                                                    }
                                                }

                                                // The width, height and overlay URL come from the
                                                // DESIGN entry; both entries are also stored whole,
                                                // so onClickDuplicate can later read the image
                                                // rectangle and the overlay.
                                                CustomizeProduct customizeProduct =
                                                new CustomizeProduct("ID",
                                                                     productInfoDesign.getWidth(),
                                                                     productInfoDesign.getHeight(),
                                                                     productInfoDesign
                                                                         .getOverlayImageUrl()
                                                                     ,
                                                                     productInfoImage,
                                                                     productInfoDesign);
                                                // Product 49 goes to ActivityStickerbooksType, and
                                                // the other build-info products go to image upload;
                                                // all of them get the same three extras.
                                                if (product.getId() == 49)
                                                {
                                                    nextIntent = new Intent(
                                                                     ActivityProductDetails.this
                                                                     ,
                                                                     ActivityStickerbooksType.class
                                                                     );
                                                }
                                                else
                                                {
                                                    nextIntent = new Intent(
                                                                     ActivityProductDetails.this
                                                                     ,
                                                                     ActivityImageUpload.class);
                                                }
                                                // Each extra is a string, so the receiving activity
                                                // parses the product, the variant and the customize
                                                // product again.
                                                nextIntent.putExtra("product", product.toString());
                                                nextIntent.putExtra("product_variant",
                                                                    variant.toString());
                                                nextIntent.putExtra("customize_product",
                                                                   customizeProduct
                                                                       .toJson().toString());
                                            }
                                            else
                                            {
                                                // With no data or a failure, nextIntent stays null,
                                                // and onClickChoose then returns early for these
                                                // products.
                                                tryAgainDialog.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        else
                                        {
                                            tryAgainDialog.setVisibility(View.VISIBLE);
                                            ErrorDialogs.showError(ActivityProductDetails.this);
                                        }
                                    }
                                }
                            }
                            );
                        }
                    }
                           );

            t.start();

        }
        else
        {
            // The variant path needs no second request, so the loading view goes away at once.
            hideLoading();
            // The guard keeps a second call from rebuilding lists that startChooseIntent may
            // already have handed out.
            if (variantStrings == null && optionStrings == null)
            {
                ArrayList<ProductVariant> variants = productVariants.getProductVariants();
                ArrayList<ProductOption> options = productVariants.getProductOptions();

                ArrayList<String> jsonVariants = new ArrayList<String>();
                ArrayList<String> jsonOptions = new ArrayList<String>();

                for (ProductVariant productVariant : variants)
                {
                    // Each variant is passed on as its toString() form, which startChooseIntent
                    // and the target activities treat as JSON.
                    jsonVariants.add(productVariant.toString());
                }

                for (ProductOption productOption : options)
                {
                    jsonOptions.add(productOption.toString());
                }
                variantStrings = jsonVariants;
                optionStrings = jsonOptions;
            }
        }
    }

    /**
     * Load the shipping information for the current country
     */
    private void loadShippingEstimate()
    {
        // The request runs on the thread returned by getShipPriceEstimate, which is started at the
        // end of this call; its callback posts to the UI thread.
        RestClient.getShipPriceEstimate(
           this, product.getId(), country.getCode(), currency.getCode(),getLanguage(),
           new ResponseCallback<ShipPriceEstimate>()
           {
               @Override
               public void onResponse(final boolean success, final boolean hasData, int errorCode,
                             final ShipPriceEstimate response)
               {
                   runOnUiThread(
                       new Runnable()
                   {
                       public void run()
                       {
                           // Nothing is shown unless the activity is resumed; an empty or failed
                           // response shows the try-again panel, and only a failure also shows the
                           // error dialog.
                           if (resumed)
                           {
                               if (success)
                               {
                                   if (hasData)
                                   {
                                       // The arrival fill reads the estimated ship days followed
                                       // by the arrival label, for example "5 " plus that label.
                                       TextView estShipDays = (TextView) shippingInfoView.findViewById(
                                               R.id.textview_shipping_info_arrival_text_fill);
                                       estShipDays.setText(response.getEstShipDays() + " " +
                                           getResources().getString(
                                               R.string.shipping_info_arrival_text));
                                       // Without a minimum price, both price views keep their
                                       // layout text.
                                       if (response.getMinPrice() != null)
                                       {
                                           TextView minShipPrice =
                                           (TextView) shippingInfoView.findViewById(
                                               R.id.textview_shipping_info_price_text_fill);
                                           minShipPrice.setText(
                                               response.getMinPrice().getFormatedPrice());

                                           TextView estimatedShippingCost =
                                           (TextView) findViewById(R.id.textview_ship_cost);

                                           // The estimated cost casts the price to int before
                                           // formatting, so a price of 7.99 is formatted from 7,
                                           // while the fill view above shows the formatted price
                                           // itself.
                                           estimatedShippingCost
                                                   .setText(getResources().getString(
                                                       R.string.est_ship_cost) + " " + currency
                                                                   .format((int) response
                                                                               .getMinPrice()
                                                                               .getPrice()));
                                       }

                                       TextView arrival = (TextView) findViewById(R.id.textview_arrival);
                                       // The arrival line is built from the est_arrival string,
                                       // PIO.formatDate(10) and the est_arrival_days string, and
                                       // not from the response's ship days.
                                       final String arrivalString =
                                               getResources().getString(R.string.est_arrival) + " "
                                       +
                                       PIO.formatDate(10) + " " + getResources().getString(
                                           R.string.est_arrival_days);
                                       arrival.setText(arrivalString);
                                   }
                                   else
                                   {
                                       tryAgainDialog.setVisibility(View.VISIBLE);
                                   }
                               }
                               else
                               {
                                   tryAgainDialog.setVisibility(View.VISIBLE);
                                   ErrorDialogs.showError(ActivityProductDetails.this);
                               }
                           }
                       }
                   });
               }
           }
                   ).start();
    }

    /**
     * Start the pulse animation on the buy buttons
     */
    private void startPulseAnimation()
    {
        (new Thread(
            new Runnable()
        {
            public void run()
            {
                // The loop waits pulseDelaySeconds seconds in total. An interrupt is only
                // printed and the remaining waits still run.
                for (int i = 0; i < pulseDelaySeconds; ++i)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // After the wait, the start is posted to the UI thread, and only a resumed
                // activity starts the pulse.
                runOnUiThread(
                    new Runnable()
                {
                    public void run()
                    {
                        if (resumed)
                        {
                            // Both buttons run the one shared Animation object.
                            buyButton.startAnimation(pulseAnimation);
                            headerBuyButton.startAnimation(pulseAnimation);
                        }
                    }
                }
                );
            }
        }
            )).start();
    }

    /**
     * Clear the buy button's animation
     **/
    private void clearAnimations()
    {
        // Called first in onClickChoose, so any tap on a buy button stops the pulse.
        if (buyButton.getAnimation() != null)
        {
            buyButton.clearAnimation();
        }

        if (headerBuyButton.getAnimation() != null)
        {
            headerBuyButton.clearAnimation();
        }

        // The reset returns the shared animation to its start for both buttons.
        pulseAnimation.reset();
    }

    /**
     * Pass the loaded product variants to the chosen activity and start it
     **/
    public void startChooseIntent()
    {
        // A tap before loadVariantsOrBuildInfo has filled variantStrings does nothing; in
        // particular, the build-info products never fill it.
        if (variantStrings != null)
        {
            // Shower curtains, beach bags and product 62 get only the first variant and its price,
            // while other products get the full variant and option lists.
            if (product.getId() == PublicConstants.ProductIds.SHOWER_CURTAINS
                || product.getId() == PublicConstants.ProductIds.BEACH_BAGS
                || product.getId() == 62)
            {
                // For example, with three variants, only the first one's JSON is passed as
                // "product_variant".
                chooseIntent.putExtra("product_variant", variantStrings.get(0));

                // The first variant is parsed again to read its price; if parsing fails, the error
                // is only printed and the activity still starts without "selected_canvas_price".
                try
                {
                    ProductVariant variant = new ProductVariant(
                                                 new JSONObject(variantStrings.get(0)));
                    chooseIntent.putExtra("selected_canvas_price",
                                          variant.getPriceInfo().getPrice());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Both lists go under keys that the chosen grid activity reads; optionStrings is
                // set at the same time as variantStrings.
                chooseIntent.putStringArrayListExtra("product_variants_string_array",
                                                     variantStrings);
                chooseIntent.putStringArrayListExtra("product_options_string_array",
                                                     optionStrings);
            }
            // Request code 48059 is shared with every start from this activity, so
            // onActivityResult handles all of them alike.
            startActivityForResult(chooseIntent, 48059);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only starts made with 48059 are handled here; other request codes go to the parent.
        if (requestCode == 48059)
        {
            // A result of OK from the next screen is passed back up, and this screen closes; any
            // other result leaves the user here.
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed()
    {
        // In landscape, Back leaves full screen by asking for portrait instead of closing the
        // activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isFullScreen = false;
        }
        else if (comingSoonView.getVisibility() == View.VISIBLE)
            {
                comingSoonView.setVisibility(View.GONE);
            }
            else
            {
                // Only when neither full screen nor the coming-soon panel is showing does Back
                // close the activity, sliding out to the right.
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
    }

    @Override
    public void onClickOk(View v)
    {
        // The help popup is shown only from onClickChoose, whose build-info paths return early
        // while nextIntent is null, so OK here starts nextIntent.
        if (helpView != null && helpView.isShown())
        {
            // The body text goes back to the default help_text, because onClickChoose overwrote it
            // with product-specific text.
            TextView textView = (TextView) helpView.findViewById(R.id.textview_help);
            textView.setText(R.string.help_text);
            helpView.setVisibility(View.GONE);
            startActivityForResult(nextIntent, 48059);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // OK also closes the try-again panel when it is showing.
        if (tryAgainDialog.isShown())
        {
            tryAgainDialog.setVisibility(View.GONE);
        }

        // The parent's OK handling runs after this screen's own panels are handled.
        super.onClickOk(v);
    }

    /**
     * Closes any open panels, then starts nextIntent with coasters type 4.
     */
    public void onClickAddMoreImages(View v)
    {
        if (tryAgainDialog.isShown())
        {
            tryAgainDialog.setVisibility(View.GONE);
        }

        if (coastersDialog != null)
        {
            coastersDialog.setVisibility(View.GONE);
        }

        // The type is written onto nextIntent itself, so it stays on later starts of the same
        // intent until onClickDuplicate sets 1.
        nextIntent.putExtra("product_coasters_type", 4);
        startActivityForResult(nextIntent, 48059);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Starts a copy of nextIntent with coasters type 1 and a customize product that has one
     * subimage and one overlay added; nothing starts if the extra is missing or does not parse.
     */
    public void onClickDuplicate(View v)
    {
        if (tryAgainDialog.isShown())
        {
            tryAgainDialog.setVisibility(View.GONE);
        }

        if (coastersDialog != null)
        {
            coastersDialog.setVisibility(View.GONE);
        }

        // Type 1 is written onto nextIntent itself, as in onClickAddMoreImages.
        nextIntent.putExtra("product_coasters_type", 1);
        // The customize product is read from the JSON that loadVariantsOrBuildInfo stored, so this
        // needs nextIntent to come from that path.
        String jsonCustomizeProduct = nextIntent.getStringExtra("customize_product");
        if (jsonCustomizeProduct != null)
        {
            try
            {
                CustomizeProduct customizeProduct = new CustomizeProduct(
                                                        new JSONObject(jsonCustomizeProduct));
                // One subimage spans the IMAGE build info rectangle (x1, y1 to x2, y2) and one
                // overlay uses the DESIGN overlay URL. The result goes on a copy of nextIntent, so
                // another pick starts again from the build info's own customize product.
                customizeProduct.getSubimages().add(new CustomizeProductSubimage(
                                                        customizeProduct.getProductInfoImage()
                                                                        .getX1(),
                                                        customizeProduct.getProductInfoImage()
                                                                        .getY1(),
                                                        customizeProduct.getProductInfoImage()
                                                                        .getX2(),
                                                        customizeProduct.getProductInfoImage()
                                                                        .getY2()));
                customizeProduct.getOverlays().add(new CustomizeProductOverlay(
                                                        customizeProduct.getProductInfoDesign()
                                                                        .getOverlayImageUrl()));
                Intent duplicateIntent = new Intent(nextIntent);
                duplicateIntent.putExtra("customize_product", customizeProduct.toJson().toString());
                startActivityForResult(duplicateIntent, 48059);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides fullSizeImage only while isFullScreen is true, and clears the flag.
     */
    public void onClickImgFullScreen(View v)
    {
        if (isFullScreen)
        {
            fullSizeImage.setVisibility(View.GONE);
            isFullScreen = false;
        }
    }

    /**
     * Toggles one expandable details section; the clicked image's tag holds the LinearLayout it
     * shows or hides.
     */
    public void onClickPlusMinus(View v)
    {
        // showProductDetails stores the content layout in the tag and sets the id to 1, so the
        // first tap collapses the section.
        LinearLayout layoutContentItems = (LinearLayout) v.getTag();

        // The view id holds the expanded state: 0 collapsed, 1 expanded
        if (v.getId() == 0)
        {
            ((ImageView) v).setImageResource(R.drawable.btn_minus);
            v.setId(1);
            layoutContentItems.setVisibility(View.VISIBLE);
        }
        else
        {
            ((ImageView) v).setImageResource(R.drawable.btn_plus);
            v.setId(0);
            layoutContentItems.setVisibility(View.GONE);
        }
    }

    /**
     * The order of the checks matters: the pulse is stopped on every tap, then a missing product,
     * a coming-soon product and a build-info product without nextIntent each end the tap before
     * any routing by product id.
     */
    public void onClickChoose(View v)
    {
        clearAnimations();

        if (product == null)
        {
            return;
        }

        // A coming-soon product shows the email sign-up panel that onClickSend submits.
        if (product.isComingSoon())
        {
            comingSoonView.setVisibility(View.VISIBLE);
            return;
        }
        int id = product.getId();

        // These five products need the intent that loadVariantsOrBuildInfo prepares from build
        // info, so a tap before that request has succeeded does nothing.
        if (id == 49 || id == 50 || id == 48
            || id == PublicConstants.ProductIds.METAL_MAGNETS
            || id == PublicConstants.ProductIds.COASTERS)
        {
            if (nextIntent == null)
            {
                return;
            }
        }

        // Each grid branch makes a new chooseIntent with the product JSON and hands it to
        // startChooseIntent, which adds the variants and starts it.
        if (id == 57
            || id == 58
            || id == PublicConstants.ProductIds.FLEECE_BLANKETS
            || id == PublicConstants.ProductIds.WOVEN_BLANKETS)
        {
            chooseIntent = new Intent(this, ActivityPhoneCaseGrid.class);
            chooseIntent.putExtra("product", product.toString());
            startChooseIntent();
        }
        else
        if (id == PublicConstants.ProductIds.THICK_PRINTS
            || id == PublicConstants.ProductIds.MAGNETGRAM)
            {
                chooseIntent = new Intent(this, ActivityThickPrintGrid.class);
                chooseIntent.putExtra("product", product.toString());
                startChooseIntent();
            }
            else
            if (id == 50
                || id == 48)
                {
                    // For 50 and 48, a tap shows the help popup with a photo count, and the OK
                    // button in onClickOk goes on to nextIntent; while the popup is already
                    // visible, a further tap does nothing.
                    if (helpView != null && helpView.getVisibility() == View.GONE)
                    {
                        TextView textHelpBold = (TextView) helpView.findViewById(R.id.textview_help_bold);

                        String photoInfo;
                        // Product 50 formats number_photo_info with "Minibooks" and "100", and 48
                        // with "Tinybooks" and "72".
                        if (product.getId() == 50)
                        {
                            photoInfo = getString(R.string.number_photo_info, "Minibooks", "100");
                        }
                        else
                        {
                            photoInfo = getString(R.string.number_photo_info, "Tinybooks", "72");
                        }
                        textHelpBold.setVisibility(View.VISIBLE);
                        textHelpBold.setText(photoInfo);
                        TextView textHelp = (TextView) helpView.findViewById(R.id.textview_help);
                        textHelp.setText(R.string.number_photo_info_pt2);
                        helpView.setVisibility(View.VISIBLE);
                    }
                }
                else
                if (id == PublicConstants.ProductIds.METAL_MAGNETS)
                {
                    TextView textHelp;
                    // Metal magnets also go through the help popup and onClickOk, with the
                    // metal_magnets_popup text.
                    if (helpView != null && helpView.getVisibility() == View.GONE)
                    {
                        textHelp = (TextView) helpView.findViewById(R.id.textview_help);
                        textHelp.setText(getString(R.string.metal_magnets_popup));
                        helpView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        return;
                    }
                }
                else
                if (id == 49)
                {
                    // Product 49 needs no popup; its prepared intent starts at once.
                    startActivityForResult(nextIntent, 48059);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                if (id == PublicConstants.ProductIds.ACRYLIC_PRINTS
                    || id == 42
                    || id == 43
                    || id == 41
                    || id == PublicConstants.ProductIds.WOOD_PRINTS)
                    {
                        chooseIntent = new Intent(this, ActivityCanvasWrapsGrid.class);
                        chooseIntent.putExtra("product", product.toString());
                        startChooseIntent();
                    }
                    else
                    if (id == PublicConstants.ProductIds.SHOWER_CURTAINS || id
                        == 62
                        || id == PublicConstants.ProductIds.BEACH_BAGS)
                        {
                            // This branch adds the currency code, which the price passed by
                            // startChooseIntent is given in.
                            chooseIntent = new Intent(this, ActivityChooseGridLayout.class);
                            chooseIntent.putExtra("product", product.toString());
                            chooseIntent.putExtra("selected_canvas_price_currency_code",
                                                  currency.getCode());
                            startChooseIntent();
                        }
                        else
                        if (id == PublicConstants.ProductIds.THROW_PILLOWS)
                        {
                            chooseIntent = new Intent(this, ActivityThrowPillowGrid.class);
                            chooseIntent.putExtra("product", product.toString());
                            startChooseIntent();
                        }
                        else
                        if (id == 47)
                        {
                            chooseIntent = new Intent(this, ActivityAcrylicBlocksGrid.class);
                            chooseIntent.putExtra("product", product.toString());
                            startChooseIntent();
                        }
                        else
                        if (id == 121)
                        {
                            chooseIntent = new Intent(this, ActivityStepsListView.class);
                            chooseIntent.putExtra("product", product.toString());
                            startChooseIntent();
                        }
                        else
                        if (id == PublicConstants.ProductIds.COASTERS)
                        {
                            // The coasters type kept by PIO decides the path: 1 reuses
                            // onClickDuplicate, 4 reuses onClickAddMoreImages, and any other value
                            // shows the dialog that offers both.
                            switch (PIO.getCoastersType())
                            {
                            case 1:
                                onClickDuplicate(v);
                                break;
                            case 4:
                                onClickAddMoreImages(v);
                                break;
                            default:
                                // The dialog is looked up and filled on each show, with the text
                                // and icons for four different images and for one image
                                // duplicated.
                                coastersDialog = findViewById(R.id.dialog_coasters);

                                ((TextView) coastersDialog.findViewById(R.id.textview_are_you_sure))
                                    .setText(getString(R.string.coaster_text));

                                ((TextView) coastersDialog.findViewById(R.id.textview_add_more_images))
                                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_coaster_4_different, 0, 0);

                                ((TextView) coastersDialog.findViewById(R.id.textview_duplicate))
                                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_coaster_4_duplicated, 0, 0);

                                ((TextView) coastersDialog.findViewById(R.id.textview_add_more_images))
                                    .setText(getString(R.string.coaster_4_different));
                                ((TextView) coastersDialog.findViewById(R.id.textview_duplicate))
                                    .setText(getString(R.string.coaster_1_duplicated));

                                coastersDialog.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        else
                        {
                            // Any product id not matched above gets a short "not supported" toast.
                            Toast.makeText(getApplicationContext(), R.string.product_not_supported,
                                           Toast.LENGTH_SHORT).show();
                        }
    }

    public void onClickBack(View v)
    {
        onBackPressed();
    }

    public void onClickSearch(View v)
    {

    }


    public void onClickCloseComingSoon(View v)
    {
        comingSoonView.setVisibility(View.GONE);
    }

    /**
     * Sends the coming-soon email request on a worker thread after a minimal address check, then
     * clears and hides the panel.
     */
    public void onClickSend(View v)
    {
        final String email = ((EditText) comingSoonView.findViewById(
            R.id.edittext_enter_your_email)).getText().toString();

        // The address needs an "@" and more than 3 characters; "a@b" is rejected and "a@bc"
        // passes.
        if (!email.contains("@") || email.length() <= 3)
        {
            Toast.makeText(getApplicationContext(), R.string.not_valid_mail, Toast
                           .LENGTH_SHORT).show();
            return;
        }

        // The network call runs off the UI thread, and each of its three exception types is only
        // printed, so the user gets no feedback on failure.
        Thread thread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        RestClient.productReadyMail(
                            email, product, ActivityProductDetails.this);
                    }
                    catch (ClientProtocolException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            );
        // The field is cleared and the panel hidden right after the thread starts, without waiting
        // for the request.
        thread.start();
        ((EditText) comingSoonView.findViewById(R.id.edittext_enter_your_email)).setText("");
        comingSoonView.setVisibility(View.GONE);
    }

    /**
    * Show the product's name, price, description and details list
    *
    * @param product the product to show
    */
    private void showProductDetails(Product product)
    {
        ((TextView) findViewById(R.id.textview_product_details)).setText(product.getName());

        // The price is formatted to two decimals with the default locale before currency.format is
        // applied; a price of 12.5 becomes "12.50".
        String price;
        if (product.getId() == PublicConstants.ProductIds.METAL_MAGNETS)
        {
            // Metal magnets use their own price string, and all other products use starting_at;
            // the same text goes to the main view and to both buy bars.
            price = getString(
                R.string.metal_magnets_price,
                currency.format(
                    String.format("%.02f",
                                  product.getPriceInfo().getPrice())));
        }
        else
        {
            price = getString(R.string.starting_at,
                currency.format(
                    String.format("%.02f",
                                  product.getPriceInfo().getPrice())));
        }

        ((TextView) findViewById(R.id.textview_product_name)).setText(product.getName());
        ((TextView) buyItemView.findViewById(R.id.textview_product_name_bottom))
            .setText(product.getName());
        ((TextView) buyItemHeaderView.findViewById(R.id.textview_product_name_bottom))
            .setText(product.getName());

        ((TextView) findViewById(R.id.textview_starting_at)).setText(price);
        ((TextView) buyItemView.findViewById(R.id.textview_starting_at_bottom))
             .setText(price);
        ((TextView) buyItemHeaderView.findViewById(R.id.textview_starting_at_bottom))
            .setText(price);

        // The description block is added to layout_items without clearing it first, so each call
        // appends one more block.
        LinearLayout layoutItems = (LinearLayout) findViewById(R.id.layout_items);
        View productDetailsDescription = inflater.inflate(R.layout.item_product_details_description,
                                         layoutItems, false);
        LinearLayout layoutContentItems = (LinearLayout) productDetailsDescription
                                          .findViewById(
            R.id.layout_content_items);
        TextView textViewDescription = (TextView) productDetailsDescription.findViewById(
            R.id.textview_content_name);
        textViewDescription.setTextColor(getResources().getColor(R.color.product_details_header_1));
        textViewDescription.setText(getString(R.string.description));

        // "Text" entries are counted first, so the loop below can tell which one is the last.
        int introductionCount = 0;
        for (ProductInfo info : product.getInfo())
        {
            if (info.getContentType().equalsIgnoreCase("Text"))
            {
                ++introductionCount;
            }
        }

        // Only the first content string of each "Text" entry is shown, and every entry but the
        // last ends with a newline; with three entries, the first two get "\n".
        int introductionCountPosition = 0;
        for (ProductInfo info : product.getInfo())
        {
            if (info.getContentType().equalsIgnoreCase("Text"))
            {
                View introductionView = inflater.inflate(R.layout.item_product_details_introduction,
                                                         layoutContentItems, false);

                if (introductionCount - 1 == introductionCountPosition)
                {
                    ((TextView) introductionView
                         .findViewById(R.id.textview_introduction))
                        .setText(info.getContent()[0]);
                }
                else
                {
                    ((TextView) introductionView
                         .findViewById(R.id.textview_introduction))
                        .setText(info.getContent()[0] + "\n");
                }

                layoutContentItems.addView(introductionView);
                introductionCountPosition++;
            }
        }

        ((ImageView) productDetailsDescription.findViewById(R.id.imageview_plus_minus))
            .setTag(layoutContentItems);
        ((ImageView) productDetailsDescription.findViewById(R.id.imageview_plus_minus))
                .setId(1);
        // The toggle's id is set to 1 to mark the section as expanded for onClickPlusMinus.
        layoutItems.addView(productDetailsDescription);

        // Each string of every "List" entry becomes its own row, and a non-null key is repeated on
        // each of those rows; a list with 3 strings gives 3 rows with the same key.
        detailsView = findViewById(R.id.item_details);
        LinearLayout layoutListItems = (LinearLayout) detailsView.findViewById(
            R.id.layout_list_items);
        for (ProductInfo info : product.getInfo())
        {
            if (info.getContentType().equalsIgnoreCase("List"))
            {
                for (String text : info.getContent())
                {
                    View textDetailItemView = inflater.inflate(
                                                  R.layout.item_product_details_text, layoutListItems,
                                                  false);

                    // Rows without a key leave the key view as the layout sets it.
                    if (info.getKey() != null)
                    {
                        ((TextView) textDetailItemView
                           .findViewById(R.id.textview_details_key))
                           .setText(info.getKey());
                    }
                    ((TextView) textDetailItemView
                        .findViewById(R.id.textview_details_content))
                        .setText(text);
                    layoutListItems.addView(textDetailItemView);
                }
            }
        }
    }
}
