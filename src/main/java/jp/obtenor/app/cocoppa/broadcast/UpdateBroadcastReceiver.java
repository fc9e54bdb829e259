/*
 * Handles two system broadcasts: replacement of this app's own package, and device boot. After a
 * self-update it cancels an ISAI schedule once. Then, if AppPrefs reports terminal success, it may
 * reschedule reminders and posts an update notification only when the stored version name differs
 * from the current one. After posting, it stores the new name and flags an update popup. After
 * boot it only reschedules reminders, under the same terminal-success condition.
 */
package jp.obtenor.app.cocoppa.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.tahiti.util.Scheduler;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        String dataString = intent.getDataString();

        // The data string is compared against this app's own name in the "package:<name>" form, so
        // updates of other apps fall through both branches.
        if ( Intent.ACTION_PACKAGE_REPLACED.equals(intentAction) && dataString.equals("package:" + context.getPackageName())) {
            if (ISAIUtil.isISAI()) {
                // The getUsedCancel/setUsedCancel flag makes the cancellation run at most once
                // across updates.
                if (!ISAIUtil.getUsedCancel()) {
                    Scheduler.cancelSchedule(context);
                    ISAIUtil.setUsedCancel();
                }
            }

            // アップデートされたときに起動する処理をここに記述する
            if (AppPrefs.isTerminalSuccess()) {

                Intent nextIntent = new Intent(context, MainTopActivity.class);

                PendingIntent pendingIntent = PendingIntent.getActivity(context,0, nextIntent, 0);

                // The notification is built whenever terminal success holds, but it is posted only
                // further down, when the version name changed.
                final NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);

                notifyBuilder.setWhen(System.currentTimeMillis());
                notifyBuilder.setContentIntent(pendingIntent);
                notifyBuilder.setContentTitle(context.getString(jp.obtenor.app.ccpldataprovider.R.string.app_name));
                notifyBuilder.setContentText(context.getString(R.string.notification_update));
                notifyBuilder.setSmallIcon((android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) ? R.drawable.small_icon_text_for_white_b : R.drawable.small_icon_text_for_white);
                notifyBuilder.setAutoCancel(true);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = notifyBuilder.build();

                notification.icon = R.drawable.small_icon_text_for_white_b;

                // Reminders are rescheduled after an update only when the saved version code is
                // above 63.
                if (AppPrefs.isTerminalSuccess() && AppPrefs.getSavedAppVersionCode() > 63) {
                    NotifyPrefs.scheduleReminders(context);
                }

                String versionName = MyApplication.getVersionName();
                // An empty current name skips posting. With nothing saved, the default "" differs
                // from any non-empty current name, so the first update posts. A later replace with
                // the same name posts nothing and leaves the popup flag untouched.
                if (!TextUtils.isEmpty(versionName) && !versionName.equals(getSavedVersionName())) {
                    // The fixed id 1 means a newer update notification replaces an older one.
                    nm.notify(1, notification);
                    saveVersionName(versionName);
                    AppPrefs.setNeedUpdatePopup(true);
                }
            }
        }
        else if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
            //再起動した場合
            if (AppPrefs.isTerminalSuccess()) {
                NotifyPrefs.scheduleReminders(context);
            }
        }
    }

    /**
     * commit writes synchronously, and the key is shared with getSavedVersionName.
     */
    public static void saveVersionName(String versionName) {
        MyApplication.getPrefs().edit().putString("-version_name-", versionName).commit();
    }

    /**
     * Returns "" when no name has been saved yet.
     */
    public static String getSavedVersionName() {
        return MyApplication.getPrefs().getString("-version_name-", "");
    }
}
