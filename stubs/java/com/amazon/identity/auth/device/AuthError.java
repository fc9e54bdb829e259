/*
 * Stand-in for Login with Amazon (com.amazon.identity.auth.device), which cannot be had here.
 * Only the members the app calls. No Amazon service is reached: see AmazonAuthorizationManager.
 */
package com.amazon.identity.auth.device;

/** The error handed to a listener when an Amazon call fails. */
public class AuthError extends Exception {

	public AuthError(String message) {
		super(message);
	}
}
