/*
 * Lets the user choose a print type (called a shape here) and then a size for one product, finds
 * the product variant that carries both choices, and opens the image-upload screen with them. On
 * every resume, product details are loaded on a worker thread; updateCountryView then reads
 * currency, country, product and variants from preferences and the launching intent and fills the
 * shape row. Tapping a shape filters the variants on a worker thread and fills the size list.
 * Tapping a size parses its shown price, resolves the variant, fetches variants and build info
 * over the network, and starts the upload activity. The selection fields are shared across these
 * steps, so a shape must be selected before a size.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductBuildInfoSpace;
import print.io.beans.productvariants.ProductBuildOption;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;

import unnamed.VariantSizeAdapter;
import unnamed.ImageLoader;
import unnamed.ViewUtils;
import unnamed.ResponseCallback;
import unnamed.ErrorDialogs;

public class ActivityStepsListView extends ActivitySideMenu {

    private ImageLoader shapeImageLoader;
    private ListView sizeListView;

    private VariantSizeAdapter sizeAdapter;
    /**
     * Stays null until updateCountryView parses the intent's variant strings, which is why the
     * loops below check it first.
     */
    private ArrayList<ProductVariant> productVariants = null;
    /**
     * Set to the first variant that matches both selectedShape and selectedSize; when nothing
     * matches, it keeps the value from an earlier pick.
     */
    private ProductVariant selectedVariant;
    private View selectedShapeView;
    private Option selectedShape;
    /**
     * Distinct size options for the current shape, sorted, and rebuilt on every shape tap.
     */
    private ArrayList<Option> filteredOptions;
    private View selectedSizeView;
    private Option selectedSize;
    private Product product = null;
    private String printTypeName;
    private String printSizeName;
    /**
     * Built on a size tap and completed with the customize_product extra in loadBuildInfo before
     * it is launched; each tap first resets it to null.
     */
    private Intent imageUploadIntent;

    private AdapterView.OnItemClickListener sizeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            v.setSelected(true);
            // The size Option comes from the tag on the row's size text view, not from the adapter
            // position.
            selectedSize = (Option)v.findViewById(R.id.textview_print_size).getTag();
            imageUploadIntent = null;

            // The currency format marks the amount with "{1}", so removing the marker leaves only
            // the symbol text to strip. For example, format "${1}" gives "$", and "$24.99" parses
            // to 24.99. With "{1} €", the text "24,99 €" becomes "24,99", fails to parse, and the
            // retry reads "24.99".
            String currency = ActivityStepsListView.this.currency.getFormat().replace("{1}", "");
            String priceTxtStr = ((TextView)v.findViewById(R.id.textview_print_price)).getText().toString();
            double priceDbl = 0.0f;
            // retry with a comma as decimal separator
            try { priceDbl = Double.parseDouble(priceTxtStr.replace(currency, "")); } catch(NumberFormatException e) { priceDbl = Double.parseDouble(priceTxtStr.replace(currency, "").replace(",", ".")); }
            if (productVariants != null) {
                // Finds the first variant whose options include the selected size and the selected
                // shape, each matched by name and value ignoring case. Because of the else-if, an
                // option that matches the size is not also tested as the shape.
                for (ProductVariant pv : productVariants) {
                    boolean sizeAvailable = false;
                    boolean shapeAvailable = false;
                    for (Option po : pv.getOptions()) {
                        if (po.getName().equalsIgnoreCase(selectedSize.getName()) &&
                                po.getValue().equalsIgnoreCase(selectedSize.getValue())) {
                            sizeAvailable = true;
                        } else if (po.getName().equalsIgnoreCase(selectedShape.getName()) &&
                                po.getValue().equalsIgnoreCase(selectedShape.getValue())) {
                            shapeAvailable = true;
                        }
                    }
                    if (sizeAvailable && shapeAvailable) {
                        selectedVariant = pv;
                        break;
                    }
                }
            }
            imageUploadIntent = new Intent(ActivityStepsListView.this, ActivityImageUpload.class);
            imageUploadIntent.putExtra("selected_color", -2);
            imageUploadIntent.putExtra("selected_color_type", -1);
            imageUploadIntent.putExtra("product", product.toString());
            imageUploadIntent.putExtra("product_variant", selectedVariant.toString());
            imageUploadIntent.putExtra("selected_canvas_price", priceDbl);
            imageUploadIntent.putExtra("selected_canvas_price_currency_code", ActivityStepsListView.this.currency.getCode());
            imageUploadIntent.putExtra("selected_canvas_shape", selectedShape.toString());
            imageUploadIntent.putExtra("selected_canvas_size", selectedSize.toString());
            showLoading();
            // Variants are requested for the product id, country code, currency code and language.
            // All UI changes from the callback are posted with runOnUiThread.
            RestClient.getProductVariants(ActivityStepsListView.this, product.getId(), country.getCode(),
                    ActivityStepsListView.this.currency.getCode(),
                    getLanguage(), new ResponseCallback<ProductVariants>() {
                        @Override
                        public void onResponse(final boolean result, final boolean gotData, final int status, final ProductVariants variants) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (resumed) {
                                        // A false result is treated as a failed request and shows
                                        // both the connection dialog and the try-again view; a
                                        // successful request with no data shows only the try-again
                                        // view.
                                        if (!result) {
                                            hideLoading();
                                            tryAgainView.setVisibility(View.VISIBLE);
                                            ErrorDialogs.showConnectionError(ActivityStepsListView.this);
                                        } else if (!gotData) {
                                            hideLoading();
                                            tryAgainView.setVisibility(View.VISIBLE);
                                        } else {
                                            // Build info is requested for selectedVariant, the
                                            // variant of the tapped size, whose fields were
                                            // already put on the intent above.
                                            loadBuildInfo(selectedVariant);
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
        }
    };
    private View tryAgainView;

    /**
     * Requests build info for the variant's SKU, then derives the design size, overlay and image
     * area from it, stores them as JSON on imageUploadIntent, and launches that intent. It depends
     * on the size tap having filled imageUploadIntent first.
     */
    private void loadBuildInfo(final ProductVariant productVariant) {
        RestClient.getProductBuildInfo(ActivityStepsListView.this, productVariant.getSku(), getLanguage(), new ResponseCallback<ProductBuildInfoResponse>() {
            @Override
            public void onResponse(final boolean result, final boolean gotData, final int status, final ProductBuildInfoResponse buildInfos) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProductBuildInfo designInfo = null;
                        ProductBuildInfo imageInfo = null;
                        hideLoading();
                        if (resumed) {
                            if (result) {
                                if (gotData) {
                                    // Only the first build option and its first space are read.
                                    ProductBuildOption productBuildOption = buildInfos.getOptions().get(0);
                                    ProductBuildInfoSpace space = productBuildOption.getProductBuildInfoSpaces().get(0);
                                    ArrayList<ProductBuildInfo> productBuildInfos = space.getProductBuildInfos();
                                    // When several entries share a type, the last one of each type
                                    // is kept.
                                    for (int j = 0; j < productBuildInfos.size(); j++) {
                                        if (productBuildInfos.get(j).getType() == ProductBuildInfo.ProductBuildInfoType.DESIGN) {
                                            designInfo = productBuildInfos.get(j);
                                        } else if (productBuildInfos.get(j).getType() == ProductBuildInfo.ProductBuildInfoType.IMAGE) {
                                            imageInfo = productBuildInfos.get(j);
                                        }
                                    }
                                    // Width, height and overlay URL come from the design entry,
                                    // and the image entry is passed on unchanged.
                                    CustomizeProduct mCustomizeProduct = new CustomizeProduct("ID", designInfo.getWidth(), designInfo.getHeight(), designInfo.getOverlayImageUrl(), imageInfo, designInfo);
                                    imageUploadIntent.putExtra("customize_product", mCustomizeProduct.toJson().toString());
                                    // The same request code is checked in onActivityResult, so a
                                    // successful upload also closes this screen.
                                    startActivityForResult(imageUploadIntent, 48059);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    tryAgainView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tryAgainView.setVisibility(View.VISIBLE);
                                ErrorDialogs.showConnectionError(ActivityStepsListView.this);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the shape row from the intent's product-option JSON strings. Each value of the
     * option named printTypeName becomes a tappable item, with the Option stored as its tag.
     */
    private void populateShapes() {

        LinearLayout ll = (LinearLayout)findViewById(R.id.linearlayout_choose_shape);
        ll.removeAllViews();

        View viewToClick = null;
        ArrayList<String> productOptionsArray = getIntent().getStringArrayListExtra("product_options_string_array");
        if (productOptionsArray != null) {
            for (String productOption : productOptionsArray) {
                ProductOption po = null;
                try {
                    po = new ProductOption(new JSONObject(productOption));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Only the option named like printTypeName supplies shapes, and the loop stops
                // after the first one found.
                if (po.getName().equalsIgnoreCase(printTypeName)) {
                    ArrayList<Option> canvasOptions = po.getValues();
                    if (canvasOptions != null) {
                        int i = 0;
                        for (Option canvasOption : canvasOptions) {
                            View item = inflater.inflate(R.layout.item_canvas_wrap_shape, ll, false);
                            ImageView iv = (ImageView)item.findViewById(R.id.imageview_shape);
                            shapeImageLoader.load(canvasOption.getImageUrl(), iv, R.drawable.placeholder_flag_new, 400);
                            ((TextView)item.findViewById(R.id.textview_shape)).setText(canvasOption.getValue());
                            item.setTag(canvasOption);
                            item.setOnClickListener(shapeClickListener);
                            ll.addView(item);
                            // With three shapes, i is 0 and then 1 when the test passes, and 2
                            // when it fails, so item index 1 is kept. With a single shape, index 0
                            // is kept.
                            if (viewToClick == null || i < 2) { //second option by default
                                viewToClick = item;
                            }
                            i++;
                        }
                    }
                    break;
                }
            }
        }
        // Outside step-by-step mode, the default shape is tapped automatically so the size list
        // fills without user input. In step-by-step mode, the user has to pick a shape.
        if (viewToClick != null && !PIO.isStepByStep()) {
            viewToClick.performClick();
        }

    }

    /**
     * Collects each variant that has any option whose value exactly equals the selected shape's
     * value (case-sensitive), whatever the option name, and shows them in the size list through a
     * new adapter.
     */
    private void populateSizes() {

        ArrayList<ProductVariant> filteredVariants = new ArrayList<ProductVariant>();
        for (int i = 0; i < productVariants.size(); i++) {
            for (Option po : productVariants.get(i).getOptions()) {
                if (po.getValue().equals(selectedShape.getValue())) {
                    filteredVariants.add(productVariants.get(i));
                }
            }
        }
        sizeAdapter = new VariantSizeAdapter(this, filteredVariants);
        sizeListView.setAdapter(sizeAdapter);

    }

    /**
     * Stores the tapped shape, builds the size options for it on a worker thread, then refreshes
     * the size list on the UI thread and moves the highlight to the tapped item.
     */
    OnClickListener shapeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            showLoading();

            selectedShape = (Option)v.getTag();

            new Thread(new Runnable() {
                public void run() {
                    boolean result = false;
                    filteredOptions = new ArrayList<Option>();
                    if (selectedShape != null) {
                        if (productVariants != null) {
                            for (ProductVariant productVariant : productVariants) {
                                for (Option po : productVariant.getOptions()) {
                                    // A variant counts when its option named printTypeName has the
                                    // shape's value; its option named printSizeName is then taken
                                    // as that variant's size.
                                    if (po.getName().equalsIgnoreCase(printTypeName) &&
                                            po.getValue().equalsIgnoreCase(selectedShape.getValue())) {
                                        for (Option po2 : productVariant.getOptions()) {
                                            if (po2.getName().equalsIgnoreCase(printSizeName)) {
                                                // Duplicates are detected with Option's equals, so
                                                // the same size shared by several variants appears
                                                // once.
                                                if (!filteredOptions.contains(po2)) {
                                                    filteredOptions.add(po2);
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            // Sorting uses Option's natural ordering, so Option must be
                            // Comparable.
                            Collections.sort(filteredOptions);
                            result = true;
                        }
                    }

                    final boolean result2 = result;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();
                            if (resumed) {
                                if (!result2) {
                                    // The try-again view appears only when no shape or no variant
                                    // list is available.
                                    tryAgainView.setVisibility(View.VISIBLE);
                                } else {
                                    populateSizes();
                                }
                            }
                        }
                    });
                }
            }).start();
            // The highlight moves at once while filtering is still running on the worker thread;
            // the previously highlighted item is reset to transparent.
            ViewUtils.setBackgroundDrawable(v, R.drawable.bg_blue_phone_type);
            if (selectedShapeView != null && selectedShapeView != v) {
                selectedShapeView.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedShapeView = v;
        }
    };

    /**
     * Does the same price parsing and variant lookup as the list item listener, but starts the
     * upload activity straight away, with no network requests and no customize_product extra.
     */
    OnClickListener sizeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            selectedSize = (Option)v.getTag();
            ViewUtils.setBackgroundDrawable(v, R.drawable.bg_blue_phone_type);
            // Only one size item is highlighted at a time; the previous one is cleared when a
            // different view is tapped.
            if (selectedSizeView != null && selectedSizeView != v) {
                selectedSizeView.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedSizeView = v;

            String currency = ActivityStepsListView.this.currency.getFormat().replace("{1}", "");
            String priceTxtStr = ((TextView)v.findViewById(R.id.textview_print_price)).getText().toString();
            double priceDbl = 0.0f;
            // retry with a comma as decimal separator
            try { priceDbl = Double.parseDouble(priceTxtStr.replace(currency, "")); } catch(NumberFormatException e) { priceDbl = Double.parseDouble(priceTxtStr.replace(currency, "").replace(",", ".")); }
            if (productVariants != null) {
                for (ProductVariant pv : productVariants) {
                    boolean sizeAvailable = false;
                    boolean shapeAvailable = false;
                    for (Option po : pv.getOptions()) {
                        if (po.getName().equalsIgnoreCase(selectedSize.getName()) &&
                                po.getValue().equalsIgnoreCase(selectedSize.getValue())) {
                            sizeAvailable = true;
                        } else if (po.getName().equalsIgnoreCase(selectedShape.getName()) &&
                                po.getValue().equalsIgnoreCase(selectedShape.getValue())) {
                            shapeAvailable = true;
                        }
                    }
                    if (sizeAvailable && shapeAvailable) {
                        selectedVariant = pv;
                        break;
                    }
                }
            }
            Intent intent = new Intent(ActivityStepsListView.this, ActivityImageUpload.class);
            intent.putExtra("product_variant", selectedVariant.toString());
            intent.putExtra("selected_canvas_price", priceDbl);
            intent.putExtra("selected_canvas_price_currency_code", ActivityStepsListView.this.currency.getCode());
            intent.putExtra("product", product.toString());
            intent.putExtra("selected_canvas_shape", selectedShape.toString());
            intent.putExtra("selected_canvas_size", selectedSize.toString());
            startActivityForResult(intent, 48059);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    /**
     * Only sets up views and listeners; data loading is done in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_steps_listview);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        shapeImageLoader = new ImageLoader(this);

        tryAgainView = findViewById(R.id.dialog_please_try_again);

        sizeListView = (ListView)findViewById(R.id.listview_choose_size);
        // Size rows are handled by sizeItemClickListener, which takes the build-info path before
        // launching.
        sizeListView.setOnItemClickListener(sizeItemClickListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending shape image loads so none finish into views of a destroyed activity.
        shapeImageLoader.cancelAll();
    }

    @Override
    protected void onResume() {

        super.onResume();

        showLoading();

        // Product details are fetched off the UI thread each time the screen resumes, so the shape
        // row is rebuilt after returning from another screen.
        new Thread(new Runnable() {
            public void run() {
                startProductDetailsIntent(getIntent(), new ResultListener() {
                    @Override
                    public void onResult(final boolean result) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                hideLoading();
                                // Results that arrive while the activity is not resumed do not
                                // touch the views.
                                if (resumed) {
                                    if (result) {
                                        updateCountryView();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * Refreshes all selection inputs from storage and the intent, then rebuilds the shapes, and
     * through the default click also the sizes.
     */
    protected void updateCountryView() {

        // Currency and country are stored in preferences as JSON strings, with an empty string
        // used when no value is stored.
        this.currency = Currency.fromJsonString(getPreferences().getString("currency", ""));
        this.country = Country.fromJsonString(getPreferences().getString("country", ""));

        String productString = getIntent().getStringExtra("product");
        try {
            product = new Product(new JSONObject(productString));
            // The product parsed from the intent is replaced by the entry in allProducts with the
            // same id, if one exists.
            if (allProducts != null) {
                for (int i = 0; i < allProducts.size(); i++) {
                    if (allProducts.get(i).getId() == product.getId()) {
                        product = allProducts.get(i);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These names are matched, ignoring case, against option names in the product and variant
        // data.
        printTypeName = "Print Type";
        printSizeName = "Print Size";
        // Variant strings that fail to parse are logged and skipped, so the list may be shorter
        // than the extra.
        ArrayList<String> productVariantsArray = getIntent().getStringArrayListExtra("product_variants_string_array");
        if (productVariantsArray != null) {

            productVariants = new ArrayList<ProductVariant>();
            for (String productVariantString : productVariantsArray) {
                ProductVariant productVariant = null;
                try {
                    productVariant = new ProductVariant(new JSONObject(productVariantString));
                    productVariants.add(productVariant);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            populateShapes();

        } else {
            // With no variant extra, no shapes are built and only the try-again view is shown.
            tryAgainView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result from the upload screen leaves this screen open for a new choice.
        if (requestCode == 48059) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open coming-soon panel is closed first; only a second back press leaves the screen.
        if (findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE) {
            findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onClickHelp(View view) {
        // Both help text views are looked up inside the help panel; only the first one is
        // null-checked before both are used.
        TextView textViewPrintWrap = ((TextView)findViewById(R.id.item_help).findViewById(R.id.textview_help));
        TextView textViewPrintWrapBold = ((TextView)findViewById(R.id.item_help).findViewById(R.id.textview_help_bold));

        if (textViewPrintWrap != null) {
            // The canvas texts are the default, and the product-id checks below override them for
            // the listed products.
            textViewPrintWrap.setText(getString(R.string.help_text_canvas_choose_options_1));
            textViewPrintWrapBold.setText(getString(R.string.canvas_title));
            // product is set in updateCountryView, so help is meant to be opened after loading has
            // finished.
            int productId = product.getId();
            if (productId == PublicConstants.ProductIds.WOOD_PRINTS) {
                textViewPrintWrap.setText(getString(R.string.help_product_wood_prints_step_1_2));
                textViewPrintWrapBold.setText(getString(R.string.wood_prints_title));
            } else if (productId == 42) {
                textViewPrintWrap.setText(getString(R.string.help_product_metal_prints_step_1_2));
                textViewPrintWrapBold.setText(getString(R.string.metal_prints_title));
            } else if (productId == PublicConstants.ProductIds.ACRYLIC_PRINTS) {
                textViewPrintWrap.setText(getString(R.string.help_product_acrylic_print_1_2));
                textViewPrintWrapBold.setText(getString(R.string.acrylic_prints_title));
            } else if (productId == 41) {
                textViewPrintWrap.setText(getString(R.string.help_product_frame_print_1_2));
                textViewPrintWrapBold.setText(getString(R.string.framed_prints_title));
            }
        }
        findViewById(R.id.item_help).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickOk(View v) {
        // Acknowledging a dialog also hides the try-again view before the parent class handles the
        // click.
        if (tryAgainView.isShown()) {
            tryAgainView.setVisibility(View.GONE);
        }
        super.onClickOk(v);
    }
}
