package unnamed;

/**
 * Receives the outcome of an action with a message for the user.
 */
public interface StringCallback {

	/**
	 * @param result whether the action succeeded
	 * @param msg a message the user can read, or null
	 */
	void onResult(boolean result, String msg);
}
