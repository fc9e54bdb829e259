/*
 * Keeps notification state in the app's shared preferences and schedules local alarms that start
 * NotifyService. scheduleNotifications saves the first launch once, stores the latest launch time,
 * and then calls scheduleReminders. scheduleReminders arms up to three alarms, depending on the
 * pfkey_is_notify_1 to 3 flags and on the like and download flags. Each alarm carries its
 * preference key as the key_pf extra and in the intent data, along with the text to show. The rest
 * of the class stores update counts, push codes and a segment mask for other code to read.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.PopMultiSearch;
import jp.obtenor.app.cocoppa.network.gsonmodel.User;
import jp.obtenor.app.cocoppa.notify.NotifyService;

public class NotifyPrefs {
    public static void setLikeNotified() {
        MyApplication.getPrefs().edit().putBoolean("pfkey_notify_is_like", true).commit();
    }

    public static boolean isLikeNotified() {
        return MyApplication.getPrefs().getBoolean("pfkey_notify_is_like", false);
    }

    public static void setDlNotified() {
        MyApplication.getPrefs().edit().putBoolean("pfkey_is_notify_is_dl", true).commit();
    }

    public static boolean isDlNotified() {
        return MyApplication.getPrefs().getBoolean("pfkey_is_notify_is_dl", false);
    }

    public static boolean isNotify1Flagged() {
        return MyApplication.getPrefs().getBoolean("pfkey_is_notify_1", false);
    }

    public static boolean isNotify2Flagged() {
        return MyApplication.getPrefs().getBoolean("pfkey_is_notify_2", false);
    }

    public static boolean isNotify3Flagged() {
        return MyApplication.getPrefs().getBoolean("pfkey_is_notify_3", false);
    }

    public static void scheduleNotifications(Context context) {
        // getFirstLaunchTime returns -1 when nothing is stored, so the first launch time is
        // written once and later launches leave it as it is.
        if (NotifyPrefs.getFirstLaunchTime() < 0) {
            NotifyPrefs.saveFirstLaunch();
        }
        NotifyPrefs.saveLaunchTime();
        NotifyPrefs.scheduleReminders(context);
    }

    public static void saveFirstLaunch() {
        MyApplication.getPrefs().edit().putLong("pfkey_notify_first_launch", System.currentTimeMillis()).commit();
    }

    public static long getFirstLaunchTime() {
        return MyApplication.getPrefs().getLong("pfkey_notify_first_launch", -1);
    }

    public static void scheduleReminders(Context context) {
        Calendar calendar = Calendar.getInstance();

        // The default here is 0, not -1. Through scheduleNotifications the time is already stored,
        // so this test passes; called directly before any first launch is saved, it sets no alarm.
        if (MyApplication.getPrefs().getLong("pfkey_notify_first_launch", 0) != 0) {
            // 初回起動から7日後
            if (!isNotify1Flagged() && !isLikeNotified()) {
                // The target is the first launch plus seven days at 12:00, keeping the seconds and
                // milliseconds of the first launch; adding to DAY_OF_WEEK moves the date by whole
                // days.
                calendar.setTimeInMillis(MyApplication.getPrefs().getLong("pfkey_notify_first_launch", 0));
                calendar.add(Calendar.DAY_OF_WEEK, 7);
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                // If that moment has already passed, AlarmManager fires right away, e.g. for a
                // first launch ten days ago with flag 1 still unset.
                NotifyPrefs.scheduleAlarm(context, calendar, "pfkey_is_notify_1", context.getString(R.string.notify_short_text1));
            }
            // 初回起動から3日後
            if (!isNotify2Flagged() && !isLikeNotified() && !isDlNotified()) {
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(MyApplication.getPrefs().getLong("pfkey_notify_first_launch", 0));
                calendar.add(Calendar.DAY_OF_MONTH, 3);
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                NotifyPrefs.scheduleAlarm(context, calendar, "pfkey_is_notify_2", context.getString(R.string.notify_short_text2));
            }
            // 現在から14日後
            if (!isNotify3Flagged()) {
                // Unlike the first two alarms, this one counts from now and keeps the current time
                // of day, so each launch moves it fourteen days further out while its flag stays
                // unset.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_WEEK, 14);
                NotifyPrefs.scheduleAlarm(context, calendar, "pfkey_is_notify_3", context.getString(R.string.notify_short_text3));
            }
        }
    }

    public static void scheduleAlarm(Context context, Calendar calendar, String key, String text) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotifyService.class);
        // Intent matching compares the data URI, and this URI differs per key, so each key gets
        // its own PendingIntent even though every call uses request code -1.
        intent.setData(Uri.parse(new StringBuffer().append("SCHEME://").append(key).toString()));
        intent.putExtra("key_text", text);
        intent.putExtra("key_pf", key);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this key but swaps in the new
        // extras; set with that same PendingIntent replaces its earlier alarm instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP takes wall-clock time and wakes the device when it fires.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void saveLaunchTime() {
        MyApplication.getPrefs().edit().putLong("pfkey_notify_launch_time", System.currentTimeMillis()).commit();
    }

    public static void saveUpdateCounts(User user) {
        // Counts are stored only for a logged-in user whose updates object is present; otherwise
        // the previous values stay.
        if (UserPrefs.isLoggedIn() && user.updates != null) {
            MyApplication.getPrefs().edit().putInt("pfkey_notify_likes", user.updates.like).commit();
            MyApplication.getPrefs().edit().putInt("pfkey_notify_comments", user.updates.comment).commit();
            // The stored follow count is follows plus cocoplay, e.g. 2 and 3 give 5.
            MyApplication.getPrefs().edit().putInt("pfkey_notify_follows", user.updates.follow + user.updates.cocoplay).commit();
            MyApplication.getPrefs().edit().putInt("pfkey_notify_screenings", user.updates.screening).commit();
        }
    }

    public static int getLikesCount() {
        return MyApplication.getPrefs().getInt("pfkey_notify_likes", 0);
    }

    public static int getCommentsCount() {
        return MyApplication.getPrefs().getInt("pfkey_notify_comments", 0);
    }

    public static int getFollowsCount() {
        return MyApplication.getPrefs().getInt("pfkey_notify_follows", 0);
    }

    public static int getScreeningsCount() {
        return MyApplication.getPrefs().getInt("pfkey_notify_screenings", 0);
    }

    public static String getPushCodeNews() {
        // Reads as an empty string until a code is stored.
        return MyApplication.getPrefs().getString("pfkey_tracking_push_code_news", "");
    }

    public static void setPushCodeNews(String push_code) {
        MyApplication.getPrefs().edit().putString("pfkey_tracking_push_code_news", push_code).commit();
    }

    public static String getPushCodeSpecial() {
        return MyApplication.getPrefs().getString("pfkey_tracking_push_code_special", "");
    }

    public static void setPushCodeSpecial(String push_code) {
        MyApplication.getPrefs().edit().putString("pfkey_tracking_push_code_special", push_code).commit();
    }

    public static void setSegmentMask(long segment_mask) {
        MyApplication.getPrefs().edit().putLong("pfkey_segment_mask", segment_mask).commit();
    }

    public static long getSegmentMask() {
        return MyApplication.getPrefs().getLong("pfkey_segment_mask", 0);
    }

    /**
     * Arms one campaign alarm three days from now at the current time of day, under the fixed key
     * pfkey_is_notify_campaign. As in scheduleAlarm, calling it again replaces the earlier alarm
     * and its content list.
     */
    public static void scheduleCampaignNotify(Context context, ArrayList<PopMultiSearch.PopUp.ContinueContent> continuecontents) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotifyService.class);
        intent.setData(Uri.parse(new StringBuffer().append("SCHEME://").append("pfkey_is_notify_campaign").toString()));
        intent.putExtra("key_text", context.getString(R.string.notify_campaign));
        intent.putExtra("key_pf", "pfkey_is_notify_campaign");
        intent.putExtra("key_continuecontents", continuecontents);
        PendingIntent pendingIntent = PendingIntent.getService(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
