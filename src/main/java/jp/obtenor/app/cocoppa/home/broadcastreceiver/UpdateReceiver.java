/*
 * Logs the package in the received broadcast's data, then calls ThemerPrefs.updateVersionCode and
 * treats its result as the previous version code; exceptions are printed and swallowed.
 */
package jp.obtenor.app.cocoppa.home.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.log.AppLog;

/**
 * 本体がアップデートされた場合のレシーバ
 * 
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppLog.debug("update app", "updateccpl");
            String packageName = intent.getDataString();
            AppLog.debug("update app", packageName);

            int oldVersion = ThemerPrefs.updateVersionCode();
            // Matches only this app's own package, a previous version code from 1 to 214, and
            // isTerminalApiDone() true.
            if (oldVersion > 0 && oldVersion < 215 && ThemerPrefs.isTerminalApiDone()
                    && packageName.equals("package:" + context.getPackageName())) {
                // 現在は何もしない
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
