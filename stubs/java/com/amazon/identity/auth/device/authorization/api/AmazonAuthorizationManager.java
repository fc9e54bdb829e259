/*
 * Stand-in for Login with Amazon (com.amazon.identity.auth.device), which cannot be had here.
 * A plain sign-in stand-in: there is no Amazon account service on this machine, so no token is
 * ever stored, every token, authorization and profile request answers with an AuthError, and
 * clearing the (empty) authorization state succeeds. It never signs anyone in.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

	public AmazonAuthorizationManager(Context context, Bundle options) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
	}

	public void getToken(String[] scopes, APIListener listener) {
		listener.onError(new AuthError("Login with Amazon is not available"));
	}

	public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
		listener.onError(new AuthError("Login with Amazon is not available"));
	}

	public void getProfile(APIListener listener) {
		listener.onError(new AuthError("Login with Amazon is not available"));
	}

	public void clearAuthorizationState(APIListener listener) {
		listener.onSuccess(new Bundle());
	}
}
