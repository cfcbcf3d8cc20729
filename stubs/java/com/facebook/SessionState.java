/*
 * Stand-in for com.facebook.SessionState of the Facebook Android SDK (an AAR whose login needs
 * Facebook's servers): the states the Session stand-in passes through.
 */
package com.facebook;

/**
 * The states of a Session.
 */
public enum SessionState {
	/** Made, not open yet. */
	CREATED,
	/** Open. */
	OPENED,
	/** Open, with permissions added. */
	OPENED_TOKEN_UPDATED,
	/** Closed after being open. */
	CLOSED,
	/** Closed without ever opening. */
	CLOSED_LOGIN_FAILED
}
