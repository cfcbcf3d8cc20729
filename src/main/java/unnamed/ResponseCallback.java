package unnamed;

/**
 * Receives the answer of a server call.
 * @param <T> the type of the data the call returns
 */
public interface ResponseCallback<T> {

	/**
	 * Called off the UI thread when the call ends.
	 * @param success whether the server answered with success
	 * @param hasData whether the answer held data
	 * @param code the HTTP status code
	 * @param result the data, or null
	 */
	void onResponse(boolean success, boolean hasData, int code, T result);
}
