/*
 * Stand-in for Login with Amazon (com.amazon.identity.auth.device), which cannot be had here.
 */
package com.amazon.identity.auth.device.authorization.api;

/** Keys of the bundles that the Amazon listeners receive. */
public class AuthzConstants {

	public enum BUNDLE_KEY {
		TOKEN("com.amazon.identity.auth.device.authorization.token"),
		PROFILE("com.amazon.identity.auth.device.authorization.profile");

		public final String val;

		BUNDLE_KEY(String val) {
			this.val = val;
		}
	}

	public enum PROFILE_KEY {
		USER_ID("user_id");

		public final String val;

		PROFILE_KEY(String val) {
			this.val = val;
		}
	}
}
