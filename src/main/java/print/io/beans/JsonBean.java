package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the beans: keeps the JSON object a bean was made from, reads its fields, and writes
 * changes into it, so toString() gives the JSON with those changes.
 */
public abstract class JsonBean {
	/**
	 * Makes a bean from a JSON object.
	 */
	public interface Maker<T> {
		/**
		 * The bean for the given JSON object.
		 */
		T make(JSONObject json);
	}

	/**
	 * The JSON the bean was made from.
	 */
	protected final JSONObject json;

	/**
	 * Keeps the given JSON.
	 */
	protected JsonBean(JSONObject json) {
		this.json = json;
	}

	/**
	 * The bean in the named object field, or null when the field is absent.
	 */
	protected <T> T bean(String name, Maker<T> maker) {
		JSONObject object = json.optJSONObject(name);
		return object == null ? null : maker.make(object);
	}

	/**
	 * The beans in the named array field, empty when the field is absent.
	 */
	protected <T> ArrayList<T> list(String name, Maker<T> maker) {
		ArrayList<T> list = new ArrayList<T>();
		JSONArray array = json.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(maker.make(array.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * Sets the named field of the JSON; a null value removes it.
	 */
	protected void put(String name, Object value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A JSON array of the beans' JSON objects.
	 */
	protected static JSONArray array(List<? extends JsonBean> beans) {
		JSONArray array = new JSONArray();
		for (JsonBean bean : beans) {
			array.put(bean.json);
		}
		return array;
	}

	/**
	 * The JSON text of this bean.
	 */
	@Override
	public String toString() {
		return json.toString();
	}
}
