package print.io.beans.productvariants;

import org.json.JSONObject;

import print.io.beans.JsonBean;

/**
 * An option value: {"Name":"Size","Value":"4x6 inch","CmValue":"10x15 cm","ImageUrl":".."}. Equal
 * by name and value, ordered by name then value.
 */
public class Option extends JsonBean implements Comparable<Option> {
	/**
	 * An option from its JSON.
	 */
	public Option(JSONObject json) {
		super(json);
	}

	/**
	 * The option name, e.g. "Size".
	 */
	public String getName() {
		return json.optString("Name");
	}

	/**
	 * The value, e.g. "4x6 inch".
	 */
	public String getValue() {
		return json.optString("Value");
	}

	/**
	 * The value in cm, "" when absent.
	 */
	public String getCmValue() {
		return json.optString("CmValue");
	}

	/**
	 * The URL of the value's picture, "" when absent.
	 */
	public String getImageUrl() {
		return json.optString("ImageUrl");
	}

	/**
	 * Whether the other is an option of the same name and value.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof Option && getName().equals(((Option) other).getName())
				&& getValue().equals(((Option) other).getValue());
	}

	/**
	 * A hash of the name and value.
	 */
	@Override
	public int hashCode() {
		return 31 * getName().hashCode() + getValue().hashCode();
	}

	/**
	 * Orders by name, then by value.
	 */
	@Override
	public int compareTo(Option other) {
		int byName = getName().compareTo(other.getName());
		return byName != 0 ? byName : getValue().compareTo(other.getValue());
	}
}
