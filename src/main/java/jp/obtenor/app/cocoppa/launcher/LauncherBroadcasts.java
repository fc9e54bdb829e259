/*
 * Static helpers that send the broadcasts the launcher listens for: a wallpaper makeup signal, a
 * tag content string, and the login state.
 */
package jp.obtenor.app.cocoppa.launcher;

import android.content.Context;
import android.content.Intent;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;

public class LauncherBroadcasts {

    public static void sendMakeupWp(Context context) {
        Intent makeupBroadcast = new Intent("jp.obtenor.app.cocoppa.launcher.MakeupWp");
        context.sendBroadcast(makeupBroadcast);
    }

    public static void sendContentTag(Context context, String tag) {
        Intent contentTagBroadcast = new Intent("jp.obtenor.app.cocoppa.launcher.Content.Tag");
        contentTagBroadcast.putExtra("key_content_tag", tag);
        context.sendBroadcast(contentTagBroadcast);
    }

    public static void sendLogin(Context context, boolean isLoggedIn) {
        Intent loginBroadcast = new Intent("jp.obtenor.app.cocoppa.launcher.User.Login");
        // Only the login broadcast is limited to this app's own package. The other two go to any
        // receiver registered for their actions.
        loginBroadcast.setPackage(context.getPackageName());
        // When logged out, the same action is sent without "key_login", so receivers test whether
        // the extra is present.
        if (isLoggedIn) loginBroadcast.putExtra("key_login", UserPrefs.getUserId());
        context.sendBroadcast(loginBroadcast);
    }
}
