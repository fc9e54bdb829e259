/*
 * Stand-in for Login with Amazon (com.amazon.identity.auth.device), which cannot be had here.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.shared.APIListener;

/** Receives the outcome of an authorization: success, error or cancel. */
public interface AuthorizationListener extends APIListener {

	void onCancel(Bundle cause);
}
