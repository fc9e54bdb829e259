/*
 * On any broadcast, replies with a broadcast whose key_done_splash extra is
 * ThemerPrefs.isSplashDone(); exceptions are printed and swallowed.
 */
package jp.obtenor.app.cocoppa.home.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;

/**
 * スプラッシュ表示済みかどうかを通知するレシーバ
 */
public class SplashReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// スプラッシュ設定を通知
			Intent i = new Intent("jp.obtenor.app.cocoppa.home.theme.splash");
			i.putExtra("key_done_splash", ThemerPrefs.isSplashDone());
			context.sendBroadcast(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
