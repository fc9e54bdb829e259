/*
 * Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android), which cannot be had
 * here. A plain sign-in stand-in: the SDK's web authorization screen. No Tencent server can be
 * reached, so it signs no one in: it closes at once with RESULT_CANCELED and stores nothing.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
