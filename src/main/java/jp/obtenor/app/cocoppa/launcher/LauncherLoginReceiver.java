/*
 * On any incoming broadcast, replies with the current login state through
 * LauncherBroadcasts.sendLogin, which adds the user id only when logged in.
 */
package jp.obtenor.app.cocoppa.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;

public class LauncherLoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherBroadcasts.sendLogin(context, UserPrefs.isLoggedIn());
    }
}
