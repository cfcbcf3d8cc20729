package unnamed;

/**
 * The state of the Facebook sign-in shared by the screens.
 */
public final class FacebookState {

	private FacebookState() {
	}

	/** How many times the photo permission was asked again in this sign-in. */
	public static int loginAttempts;

	/** Whether a request for more permissions is waiting for its answer. */
	public static boolean pendingPublishReauthorization;
}
