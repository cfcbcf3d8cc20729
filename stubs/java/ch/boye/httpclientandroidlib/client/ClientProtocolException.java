/*
 * Stand-in for the HTTP client library's ClientProtocolException (httpclientandroidlib): the
 * library is not part of this SDK, which sends its requests itself. RestClient.productReadyMail throws it when the shop service answers
 * with a status other than 2xx.
 */
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

/**
 * Signals an HTTP answer that the request could not use.
 */
public class ClientProtocolException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with a message.
	 *
	 * @param message what went wrong
	 */
	public ClientProtocolException(String message) {
		super(message);
	}
}
