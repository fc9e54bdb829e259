/*
 * Reacts to a package-install broadcast by logging an analytics event and setting an alarm that
 * starts InstallAppService ten minutes later, passing the installed package name. It does this
 * only for a logged-in user who has install pushes enabled, and updates of an existing package are
 * ignored.
 */
package jp.obtenor.app.cocoppa.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;

public class InstallAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isReplacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false);
        if (isReplacing) return;

        if (!UserPrefs.isLoggedIn()) return;
        if (!AppPrefs.isPushInstallApp()) return;

        String packageName = intent.getDataString();
        // The data string has the form "package:<name>", so removing the prefix leaves the bare
        // name, e.g. "package:com.foo.bar" becomes "com.foo.bar".
        packageName = packageName.replace("package:", "");
        if (TextUtils.isEmpty(packageName)) return;
        AppPrefs.trackEventWithLabel("install_app", "install_app", packageName);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 10);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, InstallAppService.class);
        // Putting the package name in the data makes the intent, and so the PendingIntent, differ
        // per package. A second install of the same package matches the same PendingIntent, so
        // FLAG_UPDATE_CURRENT with set replaces its pending alarm.
        i.setData(Uri.parse(new StringBuffer().append("SCHEME://").append(packageName).toString()));
        i.putExtra("key_packageName", packageName);
        PendingIntent pending = PendingIntent.getService(context, -1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }
}
