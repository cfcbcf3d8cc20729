/*
 * Stands in for the shop service, which is not part of this repository: a small working server
 * on 127.0.0.1 that answers the calls RestClient makes (GET with query parameters, one POST,
 * JSON in the fields the beans read) from the catalogue in catalogue.json (next to this file, on
 * the test class path as /shopserver/catalogue.json). Tests and the example start it in-process
 * and point RestClient.baseUrl at getBaseUrl().
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in shop server. Prices are held in USD and converted with the requested currency's
 * rate; unknown ids, skus and codes answer 404, missing parameters 400.
 */
public class ShopServer {

	/** The answer to every images/... path: a 2x2 PNG. */
	private static final byte[] PNG = png();

	private final HttpServer server;
	private final JSONObject catalogue;
	private final String baseUrl;
	private final List<JSONObject> productReadyMails = new CopyOnWriteArrayList<JSONObject>();

	/** An answer that is not 200: its status and message. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private ShopServer(HttpServer server, JSONObject catalogue) {
		this.server = server;
		this.catalogue = catalogue;
		this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
	}

	/**
	 * Loads the catalogue and starts a server on 127.0.0.1 on a free port.
	 *
	 * @return the running server
	 * @throws IOException when the catalogue can't be read or the port can't be bound
	 */
	public static ShopServer start() throws IOException {
		JSONObject catalogue;
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/catalogue.json")) {
			if (in == null) {
				throw new IOException("/shopserver/catalogue.json is not on the class path");
			}
			catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("catalogue.json is not valid JSON", e);
		}
		ShopServer shop = new ShopServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), catalogue);
		shop.server.start();
		return shop;
	}

	/**
	 * @return the server's address, "http://127.0.0.1:&lt;port&gt;/"
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @return each productreadymail request body ({"Email":..,"ProductId":..}) accepted so far, in order
	 */
	public List<JSONObject> getProductReadyMails() {
		return productReadyMails;
	}

	/**
	 * Stops the server at once.
	 */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		int code = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("images/")) {
				contentType = "image/png";
				body = PNG;
			} else {
				body = answer(path, query(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody())
						.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refusal | JSONException e) {
			code = e instanceof Refusal ? ((Refusal) e).code : 400;
			body = ("{\"Error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The JSON answer of one of RestClient's calls. */
	private JSONObject answer(String path, Map<String, String> query, InputStream requestBody)
			throws Refusal, JSONException, IOException {
		switch (path) {
		case "products": {
			country(param(query, "countryCode"));
			JSONObject currency = currency(param(query, "currencyCode"));
			param(query, "languageCode");
			JSONArray products = new JSONArray();
			JSONArray all = catalogue.getJSONArray("Products");
			for (int i = 0; i < all.length(); i++) {
				products.put(render(all.get(i), currency, "ProductOptions", "ProductVariants"));
			}
			return new JSONObject().put("Products", products);
		}
		case "productvariants": {
			JSONObject product = product(param(query, "productId"));
			country(param(query, "countryCode"));
			JSONObject currency = currency(param(query, "currencyCode"));
			param(query, "languageCode");
			return new JSONObject().put("ProductVariants", render(product.get("ProductVariants"), currency, "Layers"))
					.put("ProductOptions", render(product.get("ProductOptions"), currency));
		}
		case "buildinfo": {
			String sku = param(query, "sku");
			param(query, "languageCode");
			JSONArray products = catalogue.getJSONArray("Products");
			for (int i = 0; i < products.length(); i++) {
				JSONArray variants = products.getJSONObject(i).getJSONArray("ProductVariants");
				for (int j = 0; j < variants.length(); j++) {
					if (variants.getJSONObject(j).getString("Sku").equals(sku)) {
						JSONObject space = new JSONObject().put("Layers",
								render(variants.getJSONObject(j).get("Layers"), null));
						return new JSONObject().put("Options",
								new JSONArray().put(new JSONObject().put("Spaces", new JSONArray().put(space))));
					}
				}
			}
			throw new Refusal(404, "Unknown sku " + sku);
		}
		case "countries": {
			param(query, "languageCode");
			JSONArray countries = new JSONArray();
			JSONArray all = catalogue.getJSONArray("Countries");
			for (int i = 0; i < all.length(); i++) {
				JSONObject country = all.getJSONObject(i);
				countries.put(((JSONObject) render(country, null, "ShipDays", "ShipBaseCostUsd"))
						.put("Currency", currency(country.getString("Currency"))));
			}
			return new JSONObject().put("Countries", countries);
		}
		case "currencies":
			param(query, "languageCode");
			return new JSONObject().put("Currencies", catalogue.getJSONArray("Currencies"));
		case "shipestimate": {
			product(param(query, "productId"));
			JSONObject country = country(param(query, "countryCode"));
			JSONObject currency = currency(param(query, "currencyCode"));
			param(query, "languageCode");
			return new JSONObject().put("EstShipDays", country.getString("ShipDays"))
					.put("MinPrice", price(country.getDouble("ShipBaseCostUsd"), currency));
		}
		case "productreadymail": {
			JSONObject mail = new JSONObject(new String(requestBody.readAllBytes(), StandardCharsets.UTF_8));
			if (!mail.optString("Email").contains("@")) {
				throw new Refusal(400, "Not an email address: " + mail.optString("Email"));
			}
			productReadyMails.add(mail);
			return new JSONObject().put("Success", true);
		}
		default:
			throw new Refusal(404, "Unknown path " + path);
		}
	}

	/**
	 * A deep copy of a catalogue value as answered: each "XUsd" amount becomes the Price "X" in the
	 * currency, "images/..." paths get the server's address, the keys in omit are left out.
	 */
	private Object render(Object value, JSONObject currency, String... omit) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			for (Iterator<String> keys = in.keys(); keys.hasNext();) {
				String key = keys.next();
				if (Arrays.asList(omit).contains(key)) {
					continue;
				} else if (key.endsWith("Usd")) {
					out.put(key.substring(0, key.length() - 3), price(in.getDouble(key), currency));
				} else {
					out.put(key, render(in.get(key), currency, omit));
				}
			}
			return out;
		} else if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(render(in.get(i), currency, omit));
			}
			return out;
		} else if (value instanceof String && ((String) value).startsWith("images/")) {
			return baseUrl + value;
		}
		return value;
	}

	/** A Price of an amount in USD, converted to the currency and rounded to cents. */
	private static JSONObject price(double usd, JSONObject currency) throws JSONException {
		double amount = Math.round(usd * currency.getDouble("Rate") * 100) / 100.0;
		return new JSONObject().put("Price", amount).put("FormattedPrice",
				currency.getString("Format").replace("{1}", String.format(Locale.US, "%.2f", amount)));
	}

	private JSONObject product(String id) throws Refusal, JSONException {
		return find("Products", "Id", id, "product id");
	}

	private JSONObject country(String code) throws Refusal, JSONException {
		return find("Countries", "Code", code, "country code");
	}

	private JSONObject currency(String code) throws Refusal, JSONException {
		return find("Currencies", "Code", code, "currency code");
	}

	/** The entry of the catalogue list whose key holds the value (as text, ignoring case); 404 when none. */
	private JSONObject find(String list, String key, String value, String what) throws Refusal, JSONException {
		JSONArray entries = catalogue.getJSONArray(list);
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).get(key).toString().equalsIgnoreCase(value)) {
				return entries.getJSONObject(i);
			}
		}
		throw new Refusal(404, "Unknown " + what + " " + value);
	}

	/** A query parameter's value; 400 when it is missing or empty. */
	private static String param(Map<String, String> query, String name) throws Refusal {
		String value = query.get(name);
		if (value == null || value.isEmpty()) {
			throw new Refusal(400, "Missing parameter " + name);
		}
		return value;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static byte[] png() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
