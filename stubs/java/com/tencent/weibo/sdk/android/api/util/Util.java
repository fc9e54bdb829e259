/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android), which cannot be had
 * here. Only the members the app calls: the SDK's settings and its small persistent store, kept
 * in the app's own SharedPreferences.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Util {

	private static final String PREFS = "tencent_weibo_sdk";

	private static final Properties config = new Properties();

	public static Properties getConfig() {
		return config;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The stored value, or "" when nothing is stored under the key. */
	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
