/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android), which cannot be had
 * here. The outcomes of AuthHelper.auth.
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthFail(int result, String err);

	void onAuthPassed(String name, WeiboToken token);
}
