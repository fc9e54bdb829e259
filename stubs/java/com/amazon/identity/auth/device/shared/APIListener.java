/*
 * Stand-in for Login with Amazon (com.amazon.identity.auth.device), which cannot be had here.
 */
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

/** Receives the outcome of an Amazon API call. */
public interface APIListener {

	void onSuccess(Bundle response);

	void onError(AuthError error);
}
