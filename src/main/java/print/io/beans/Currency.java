package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A currency: {"Code":"USD","Name":"US Dollar","Format":"${1}","Rate":1.0}.
 */
public class Currency extends JsonBean {
	/**
	 * A currency from its JSON.
	 */
	public Currency(JSONObject json) {
		super(json);
	}

	/**
	 * The currency of the given JSON text, or null for "" or bad JSON.
	 */
	public static Currency fromJsonString(String text) {
		try {
			return new Currency(new JSONObject(text));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The code, e.g. "USD".
	 */
	public String getCode() {
		return json.optString("Code");
	}

	/**
	 * The name, e.g. "US Dollar".
	 */
	public String getName() {
		return json.optString("Name");
	}

	/**
	 * The format, holding "{1}" where the amount goes, e.g. "${1}".
	 */
	public String getFormat() {
		return json.optString("Format");
	}

	/**
	 * The format with the amount put at "{1}".
	 */
	public String format(String amount) {
		return getFormat().replace("{1}", amount);
	}

	/**
	 * The format with the amount put at "{1}".
	 */
	public String format(int amount) {
		return format(Integer.toString(amount));
	}
}
