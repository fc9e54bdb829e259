/*
 * Receives a broadcast and forwards the same intent to NotificationService through
 * startWakefulService, which holds a wake lock while the service starts; the broadcast result is
 * then set to OK.
 */
package jp.obtenor.app.cocoppa.home.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.obtenor.app.cocoppa.home.notification.NotificationService;

public class WakefulIntentHelper extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The component is built from this app's package name, so the forwarded intent can only
        // reach NotificationService in this app.
        ComponentName comp =
                new ComponentName(context.getPackageName(), NotificationService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));

        setResultCode(Activity.RESULT_OK);

    }
}
