/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK. The published SDK is an AAR whose
 * login needs Facebook's servers, so this plain class opens sessions at once, without a login
 * page, and keeps only the members the side menu calls.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign-in session holding a list of granted permissions. Every state change is reported to the
 * session's status callback straight away, on the calling thread.
 */
public class Session {

	private static Session activeSession;

	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;

	/**
	 * Makes a session that is not open.
	 */
	public Session(Context context) {
	}

	/**
	 * Returns the active session, or null.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Makes the session the active one; null clears it.
	 */
	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens a session holding "public_profile", makes it active and calls the callback with
	 * OPENED. The callback also hears the session's later changes.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		session.callback = callback;
		session.permissions.add("public_profile");
		setActiveSession(session);
		session.change(SessionState.OPENED);
		return session;
	}

	/**
	 * Returns whether the session is open.
	 */
	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	/**
	 * Returns whether the session is closed.
	 */
	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	/**
	 * Returns the granted permissions.
	 */
	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Grants the permissions asked that the session lacks and calls back with
	 * OPENED_TOKEN_UPDATED.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		change(SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Closes the session and calls back: CLOSED if it was open, CLOSED_LOGIN_FAILED if it never
	 * opened. A closed session stays as it is.
	 */
	public void close() {
		if (!isClosed()) {
			change(isOpened() ? SessionState.CLOSED : SessionState.CLOSED_LOGIN_FAILED);
		}
	}

	/**
	 * Drops the granted permissions and closes the session as close does.
	 */
	public void closeAndClearTokenInformation() {
		permissions.clear();
		close();
	}

	/**
	 * Returns false: the stand-in opens no login screen, so no result is its own.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void change(SessionState newState) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, null);
		}
	}

	/**
	 * Hears a session's state changes.
	 */
	public interface StatusCallback {

		/**
		 * Called with the session, its new state and the error that caused it, if any.
		 */
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * A request for more read permissions.
	 */
	public static class NewPermissionsRequest {

		private final List<String> permissions;

		/**
		 * Asks for the permissions on behalf of the activity.
		 */
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
