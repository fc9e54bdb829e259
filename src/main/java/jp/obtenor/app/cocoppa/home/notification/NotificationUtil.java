/*
 * Schedules the alarms that drive NotificationService, posts the status-bar notification for
 * pushes, and sends a launcher badge count. scheduleUtilizationAlarms builds three noon alarms and
 * hands each to scheduleAlarm, which wraps a NotificationService intent in a PendingIntent. When
 * an alarm fires, the service forwards it to NotificationPopupActivity. The badge path looks up
 * this app's launcher activity and broadcasts the count for it.
 */
package jp.obtenor.app.cocoppa.home.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.DebugLog;

public class NotificationUtil {

	public static void scheduleAlarm(Context context, Calendar date, int type, String typeString) {
		scheduleAlarm(context, date, type, false, typeString);
	}

	/**
	 * All alarms share request code -1, so the MIME type set from typeString is what keeps their
	 * PendingIntents apart. Intents that differ only in type are not equal, so each type keeps its
	 * own alarm, while scheduling the same type again updates its extras and replaces the pending
	 * alarm.
	 */
	public static void scheduleAlarm(Context context, Calendar date, int type, boolean repeat, String typeString) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = NotificationService.createIntent(
				context,
				type,
				repeat);
		i.setType(typeString);
		PendingIntent pendingIntent = PendingIntent.getService(
				context,
				-1,
				i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);

		DebugLog.debug("CCPL Notification", "alarm set!!");

		// ログ処理
		StringBuffer mStringBuffer = new StringBuffer();
		mStringBuffer.append("setting time is...");
		int year = date.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so the log adds one: March, stored as 2, prints as 3.
		// Minutes and seconds print without padding, so noon prints as 12:0:0.
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int minute = date.get(Calendar.MINUTE);
		int second = date.get(Calendar.SECOND);
		StringBuffer dateText = mStringBuffer.append(year + "/" + month + "/"
				+ day + " " + hour + ":" + minute + ":" + second);
		String dateView = new String(dateText);
		DebugLog.debug("CCCPL", dateView);
	}

	public static void showNotification(Context context, String text, String urlScheme, int notificationId) {
		CharSequence msg = text;

		Intent intent = new Intent(context, MainTopActivity.class);
		if (!TextUtils.isEmpty(urlScheme)) {
			intent.setData(Uri.parse(urlScheme));
		}
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and
		// replaces it, so a tap delivers the latest URI. Posting under the same notificationId
		// replaces an earlier notification with that id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setTicker(msg);
		mBuilder.setContentTitle(context.getString(R.string.app_name_coco));
		mBuilder.setContentText(msg);
		mBuilder.setSmallIcon(R.drawable.ic_notification);
		// Auto-cancel removes the notification once it is tapped.
		mBuilder.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		notification.icon = R.drawable.ic_notification;

		// 通知の実行
		nm.notify(notificationId, notification);
	}

	public static void sendBadgeCount(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);

		DebugLog.debug("CCPL- NotificationUtil", "launcherClassName:" + launcherClassName);

		// Without a launcher activity of our own there is no class to name, so no broadcast is
		// sent.
		if (launcherClassName == null) {
			return;
		}
		// The broadcast names this package and its launcher class with the count; nothing here
		// checks that any receiver handles the action.
		Intent badgeCount = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

		badgeCount.putExtra("badge_count", count);
		badgeCount.putExtra("badge_count_package_name", context.getPackageName());
		badgeCount.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(badgeCount);
	}

	public static String getLauncherClassName(Context context) {
		final PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
		// Returns the first MAIN/LAUNCHER activity whose package matches ours, ignoring case; with
		// several matches, the query order decides which one.
		for (ResolveInfo res : resolves) {
			// アプリのパッケージ名は同じ。なのでActivityクラス名まで取得。
			if (res.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return res.activityInfo.name;
			}
		}
		return null;
	}

	public static void scheduleUtilizationAlarms(Context context) {
		// Each alarm is set for 12:00 a given number of days ahead, keeping the current seconds:
		// run at 09:30:15, the first fires at 12:00:15 twenty-eight days later.
		Calendar date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 12);
		date.set(Calendar.MINUTE, 00);
		date.add(Calendar.DATE, 7 * 4);

		// The two type-2 alarms differ only in typeString, which is what lets both stay scheduled
		// at once.
		scheduleAlarm(context, date, 2, "utilization_4week");

		date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 12);
		date.set(Calendar.MINUTE, 00);
		date.add(Calendar.DATE, 7 * 8);
		scheduleAlarm(context, date, 2, "utilization_8week");

		date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 12);
		date.set(Calendar.MINUTE, 00);
		date.add(Calendar.DATE, 7 * 1);
		scheduleAlarm(context, date, 3, "utilization_not_set_as_default_1week");
	}
}
