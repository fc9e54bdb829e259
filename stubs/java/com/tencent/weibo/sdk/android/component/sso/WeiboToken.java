/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android), which cannot be had
 * here. The token that a passed authorization hands to OnAuthListener.
 */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

	public String accessToken;
	public long expiresIn;
	public String openID;
}
