package print.io.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.JsonBean;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ShipPriceEstimate;

import unnamed.ResponseCallback;

/**
 * The calls to the shop service: GETs with query parameters below baseUrl, and one POST, answered
 * with JSON in the fields the beans read (404 for an unknown id, sku or code). Each getX call returns an unstarted Thread that
 * sends the request and then calls the callback on that thread with: success (an HTTP 2xx
 * answer), hasData (a non-empty list or a non-null object), the HTTP status (-1 when no answer
 * came) and the parsed result (on failure an empty list for list results, null otherwise).
 */
public class RestClient {

	/**
	 * The address of the shop service; every call goes to a path below it.
	 */
	public static String baseUrl = "http://localhost:8080/";

	/**
	 * The raw text of the last products feed, set by getAllProducts before its callback runs.
	 */
	public static String allProductsFeedString;

	/** Turns the text of a 2xx answer into the call's result. */
	private interface Parser<T> {
		T parse(String body) throws JSONException;
	}

	/**
	 * Loads every product, with prices in the given currency; the feed's text is also left in
	 * {@link #allProductsFeedString}.
	 *
	 * @param context the caller
	 * @param countryCode the country, such as "US"
	 * @param currencyCode the currency of the prices, such as "USD"
	 * @param languageCode the language, such as "en"
	 * @param callback gets the products
	 * @return the unstarted request thread
	 */
	public static Thread getAllProducts(Context context, String countryCode, String currencyCode, String languageCode,
			ResponseCallback<ArrayList<Product>> callback) {
		return get("products", new ArrayList<Product>(), body -> {
			allProductsFeedString = body;
			return list(body, "Products", Product::new);
		}, callback, "countryCode", countryCode, "currencyCode", currencyCode, "languageCode", languageCode);
	}

	/**
	 * Loads a product's variants and options, with prices in the given currency.
	 *
	 * @param context the caller
	 * @param productId the product
	 * @param countryCode the country
	 * @param currencyCode the currency of the prices
	 * @param languageCode the language
	 * @param callback gets the variants
	 * @return the unstarted request thread
	 */
	public static Thread getProductVariants(Context context, int productId, String countryCode, String currencyCode,
			String languageCode, ResponseCallback<ProductVariants> callback) {
		return get("productvariants", null, body -> new ProductVariants(new JSONObject(body)), callback,
				"productId", Integer.toString(productId), "countryCode", countryCode, "currencyCode", currencyCode,
				"languageCode", languageCode);
	}

	/**
	 * Loads the build info (design and image areas) of a variant.
	 *
	 * @param context the caller
	 * @param sku the variant's sku
	 * @param languageCode the language
	 * @param callback gets the build info
	 * @return the unstarted request thread
	 */
	public static Thread getProductBuildInfo(Context context, String sku, String languageCode,
			ResponseCallback<ProductBuildInfoResponse> callback) {
		return get("buildinfo", null, body -> new ProductBuildInfoResponse(new JSONObject(body)), callback,
				"sku", sku, "languageCode", languageCode);
	}

	/**
	 * Loads every country the shop ships to.
	 *
	 * @param context the caller
	 * @param languageCode the language
	 * @param callback gets the countries
	 * @return the unstarted request thread
	 */
	public static Thread getAllCountries(Context context, String languageCode, ResponseCallback<ArrayList<Country>> callback) {
		return get("countries", new ArrayList<Country>(), body -> list(body, "Countries", Country::new), callback,
				"languageCode", languageCode);
	}

	/**
	 * Loads every currency the shop prices in.
	 *
	 * @param context the caller
	 * @param languageCode the language
	 * @param callback gets the currencies
	 * @return the unstarted request thread
	 */
	public static Thread getAllCurrencies(Context context, String languageCode,
			ResponseCallback<ArrayList<Currency>> callback) {
		return get("currencies", new ArrayList<Currency>(), body -> list(body, "Currencies", Currency::new), callback,
				"languageCode", languageCode);
	}

	/**
	 * Loads the shipping estimate of a product to a country.
	 *
	 * @param context the caller
	 * @param productId the product
	 * @param countryCode the country shipped to
	 * @param currencyCode the currency of the price
	 * @param languageCode the language
	 * @param callback gets the estimate
	 * @return the unstarted request thread
	 */
	public static Thread getShipPriceEstimate(Context context, int productId, String countryCode, String currencyCode,
			String languageCode, ResponseCallback<ShipPriceEstimate> callback) {
		return get("shipestimate", null, body -> new ShipPriceEstimate(new JSONObject(body)), callback,
				"productId", Integer.toString(productId), "countryCode", countryCode, "currencyCode", currencyCode,
				"languageCode", languageCode);
	}

	/**
	 * Asks the shop to mail the user when a coming-soon product is ready. Runs on the caller's thread.
	 *
	 * @param email the user's email address
	 * @param product the product
	 * @param context the caller
	 * @throws ClientProtocolException when the answer is not 2xx
	 * @throws IOException when no answer came
	 * @throws JSONException when the request could not be written
	 */
	public static void productReadyMail(String email, Product product, Context context)
			throws ClientProtocolException, IOException, JSONException {
		String json = new JSONObject().put("Email", email).put("ProductId", product.getId()).toString();
		int code = send("productreadymail", json, new StringBuilder());
		if (code / 100 != 2) {
			throw new ClientProtocolException("The shop service answered HTTP " + code);
		}
	}

	/**
	 * Makes the thread of a GET call: path with the URL-encoded name/value pairs of params, the
	 * answer parsed by parser, failed as the result when there is none.
	 */
	private static <T> Thread get(final String path, final T failed, final Parser<T> parser,
			final ResponseCallback<T> callback, final String... params) {
		return new Thread(new Runnable() {

			@Override
			public void run() {
				int code = -1;
				T result = failed;
				try {
					StringBuilder query = new StringBuilder(path);
					for (int i = 0; i < params.length; i += 2) {
						query.append(i == 0 ? '?' : '&').append(params[i]).append('=')
								.append(URLEncoder.encode(params[i + 1], "UTF-8"));
					}
					StringBuilder body = new StringBuilder();
					code = send(query.toString(), null, body);
					if (code / 100 == 2) {
						result = parser.parse(body.toString());
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
				boolean hasData = result instanceof ArrayList ? !((ArrayList<?>) result).isEmpty() : result != null;
				callback.onResponse(code / 100 == 2, hasData, code, result);
			}
		});
	}

	/**
	 * Sends one request below {@link #baseUrl}: a GET, or a POST of json when it is not null.
	 * Returns the HTTP status and appends the text of a 2xx answer to body.
	 */
	private static int send(String pathAndQuery, String json, StringBuilder body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + pathAndQuery).openConnection();
		try {
			if (json != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 == 2) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				body.append(bytes.toString("UTF-8"));
			}
			return code;
		} finally {
			connection.disconnect();
		}
	}

	/** The beans made from the array under key in the answer's JSON. */
	private static <T> ArrayList<T> list(String body, String key, JsonBean.Maker<T> item) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		JSONArray array = new JSONObject(body).optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(item.make(array.getJSONObject(i)));
		}
		return list;
	}
}
