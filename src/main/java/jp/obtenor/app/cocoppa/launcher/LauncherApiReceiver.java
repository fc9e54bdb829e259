/*
 * Forwards every broadcast it receives to LauncherApiService by copying all of its extras into an
 * explicit service intent, so the work runs in the service.
 */
package jp.obtenor.app.cocoppa.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LauncherApiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent data = new Intent(context, LauncherApiService.class);
        data.putExtras(intent);
        context.startService(data);
    }
}
