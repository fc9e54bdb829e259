/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android), which cannot be had
 * here. A plain sign-in stand-in: single sign-on goes through the Tencent Weibo client app, and
 * when that app is not installed (always so here) the listener hears onWeiBoNotInstalled, so the
 * caller falls back to its web authorization (Authorize). It never signs anyone in.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.content.pm.PackageManager;

public class AuthHelper {

	private static final String WEIBO_PACKAGE = "com.tencent.WBlog";

	private static OnAuthListener listener;

	public static void register(Context context, long appKey, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static boolean auth(Context context, String extra) {
		if (listener == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			// The client is there but this stand-in cannot talk to it.
			listener.onWeiboVersionMisMatch();
		} catch (PackageManager.NameNotFoundException e) {
			listener.onWeiBoNotInstalled();
		}
		return true;
	}
}
