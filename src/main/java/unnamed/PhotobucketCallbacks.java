package unnamed;

/**
 * Callbacks of the Photobucket account.
 */
public final class PhotobucketCallbacks {

	private PhotobucketCallbacks() {
	}

	/**
	 * Receives the outcome of a Photobucket action, off the UI thread.
	 */
	public interface ResultCallback {

		/**
		 * @param result whether the action succeeded
		 * @param msg a message the user can read, or null
		 */
		void onResult(boolean result, String msg);
	}
}
