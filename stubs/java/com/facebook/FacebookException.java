/*
 * Stand-in for com.facebook.FacebookException of the Facebook Android SDK (an AAR whose login
 * needs Facebook's servers). The side menu only catches it; the stand-in never throws it.
 */
package com.facebook;

/**
 * An error of the Facebook SDK.
 */
public class FacebookException extends RuntimeException {
}
