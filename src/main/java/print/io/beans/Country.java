package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country: {"Code":"US","Name":"United States","FlagUrl":"...","Currency":Currency}.
 */
public class Country extends JsonBean {
	/**
	 * A country from its JSON.
	 */
	public Country(JSONObject json) {
		super(json);
	}

	/**
	 * The country of the given JSON text, or null for "" or bad JSON.
	 */
	public static Country fromJsonString(String text) {
		try {
			return new Country(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The code, e.g. "US".
	 */
	public String getCode() {
		return json.optString("Code");
	}

	/**
	 * The name, e.g. "United States".
	 */
	public String getName() {
		return json.optString("Name");
	}

	/**
	 * The URL of the flag image.
	 */
	public String getFlagUrl() {
		return json.optString("FlagUrl");
	}

	/**
	 * The country's own currency.
	 */
	public Currency getCurrency() {
		return bean("Currency", Currency::new);
	}
}
