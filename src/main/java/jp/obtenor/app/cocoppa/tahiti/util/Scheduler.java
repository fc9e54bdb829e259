/*
 * Schedules and cancels a repeating RTC_WAKEUP alarm that starts GetImageService. setSchedule
 * checks for a PendingIntent with request code -1; if none exists it starts the alarm one second
 * out, otherwise it may re-register it once with a weekly period. Two preference flags read
 * through MyApplication.getPrefs steer the period: the short-interval flag, default true, and a
 * long-span flag that records the weekly switch.
 */
package jp.obtenor.app.cocoppa.tahiti.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.tahiti.GetImageService;
import jp.obtenor.app.cocoppa.util.Logger;

public class Scheduler {
	private static final String PFKEY_INTERVAL = "pfkey_short_interval";
	private static final String PFKEY_IS_LONG = "pfkey_is_long";
	/** ミリ秒 */
	private static final long TRIGGER = 1000;
	/**
	 * Read once at class load: one hour (3,600,000 ms) when the short flag is set, otherwise a
	 * week (604,800,000 ms); later setIsShortInterval calls do not change it within the same
	 * process.
	 */
	private static final long INTERVAL = isShortInterval() ? 1 * 60 * 60 * 1000
			: 7 * 24 * 60 * 60 * 1000;

	public static void setSchedule(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long currentTime = System.currentTimeMillis();

		if (!isSetPending(context)) {
			Logger.logError("set alarm");
			PendingIntent pending = PendingIntent.getService(context, -1,
					new Intent(context, GetImageService.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + TRIGGER,
					INTERVAL, pending);
		} else {
			Logger.logError("already set alarm");
			// Runs once: with the short flag off and no switch recorded, it records the switch and
			// re-registers weekly; FLAG_UPDATE_CURRENT keeps the same PendingIntent, so
			// setRepeating replaces the earlier alarm.
			if (!isShortInterval() && !isLongSpan()) {
				setisLongSpan();
				PendingIntent pending = PendingIntent.getService(context, -1,
						new Intent(context, GetImageService.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
				am.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + TRIGGER,
						7 * 24 * 60 * 60 * 1000, pending);
			}
		}
	}

	public static boolean isShortInterval() {
		return MyApplication.getPrefs().getBoolean(PFKEY_INTERVAL, true);
	}

	public static void setIsShortInterval(boolean isShort) {
		MyApplication.getPrefs().edit().putBoolean(PFKEY_INTERVAL, isShort)
				.commit();
	}

	public static boolean isLongSpan() {
		return MyApplication.getPrefs().getBoolean(PFKEY_IS_LONG, false);
	}

	public static void setisLongSpan() {
		MyApplication.getPrefs().edit().putBoolean(PFKEY_IS_LONG, true)
				.commit();
	}

	/**
	 * FLAG_NO_CREATE yields null instead of creating one, so a non-null result means an earlier
	 * call left a matching PendingIntent.
	 */
	private static boolean isSetPending(Context context) {
		PendingIntent pending = PendingIntent.getService(context, -1,
				new Intent(context, GetImageService.class),
				PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			return true;
		} else {
			return false;
		}
	}

	public static void cancelSchedule(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the PendingIntent as well as the alarm makes the next isSetPending return
		// false, so setSchedule registers afresh.
		PendingIntent pending = PendingIntent.getService(context, -1,
				new Intent(context, GetImageService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pending);
		pending.cancel();
	}
}
