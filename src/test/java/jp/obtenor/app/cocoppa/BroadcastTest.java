/*
 * Robolectric tests that call the app's receivers and intent services directly through onReceive
 * or handleIntent, rather than sending real broadcasts. Each test then reads the outcome from the
 * shadow alarm and notification managers. Scheduled alarms are checked by pulling the saved intent
 * out of each PendingIntent. That intent is then run by hand to reach the deferred work.
 * Preference state in UserPrefs, AppPrefs or NotifyPrefs is set up first where a test needs it.
 */
package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.broadcast.InstallAppReceiver;
import jp.obtenor.app.cocoppa.broadcast.InstallAppService;
import jp.obtenor.app.cocoppa.broadcast.PinnedShortcutReciever;
import jp.obtenor.app.cocoppa.broadcast.UpdateBroadcastReceiver;
import jp.obtenor.app.cocoppa.notify.NotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** Broadcasts and scheduled notices: installs, updates, pinned shortcuts and the reminder alarms. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void installedAppGetsANoticeLater() throws Exception {
		// A token and a user id are stored before the install broadcast arrives.
		UserPrefs.setToken("signed-in");
		UserPrefs.setUserId(7);
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "Star Game";
		// The package is registered with the shadow package manager, and the label and icon
		// lookups rely on it for "Star Game".
		Shadows.shadowOf(app.getPackageManager()).installPackage(game);
		Shadows.shadowOf(app.getPackageManager()).setApplicationIcon("com.example.game",
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));

		// EXTRA_REPLACING marks a reinstall, and the assertion expects it to schedule no alarm.
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		replaced.putExtra(Intent.EXTRA_REPLACING, true);
		new InstallAppReceiver().onReceive(app, replaced);
		assertNull("an update is no install", alarms().getNextScheduledAlarm());

		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
		added.putExtra(Intent.EXTRA_UID, 10123);
		new InstallAppReceiver().onReceive(app, added);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The notice must be scheduled more than nine minutes past the current time.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 9 * 60 * 1000);
		Intent later = Shadows.shadowOf(alarm.operation).getSavedIntent();
		assertEquals(InstallAppService.class.getName(), later.getComponent().getClassName());

		// The shadow alarm manager only records alarms, so the service is run here with the
		// alarm's saved intent.
		Robolectric.buildIntentService(InstallAppService.class, later).create().handleIntent();
		Notification n = Shadows.shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Find icons for Star Game", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notice opens the app's own scheme, with the package name passed as the name
		// query parameter.
		assertEquals("cocoppa://cocoppa/package?name=com.example.game",
				Shadows.shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void updateNotifiesOncePerVersion() throws Exception {
		AppPrefs.markTerminalSuccess();
		Intent update = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
		new UpdateBroadcastReceiver().onReceive(app, update);
		assertEquals(1, Shadows.shadowOf(notifications()).size());
		assertTrue(AppPrefs.isNeedUpdatePopup());
		// Clearing the notifications means the second receive is counted alone, and a repeat for
		// the same version must post nothing.
		notifications().cancelAll();
		new UpdateBroadcastReceiver().onReceive(app, update);
		assertEquals(0, Shadows.shadowOf(notifications()).size());
	}

	@Test
	public void pinnedShortcutIsAnnounced() throws Exception {
		Subscriber subscriber = new Subscriber();
		EventBus.getDefault().register(subscriber);
		try {
			// An empty intent is enough to post ShortcutAdded. Unregistering in finally keeps the
			// subscriber off the shared default bus even if onReceive throws.
			new PinnedShortcutReciever().onReceive(app, new Intent());
		} finally {
			EventBus.getDefault().unregister(subscriber);
		}
		assertEquals(1, subscriber.seen.size());
	}

	/**
	 * EventBus finds handlers by the onEvent name and the parameter type, so this method must stay
	 * public with this signature.
	 */
	public static class Subscriber {
		final List<Object> seen = new ArrayList<Object>();

		public void onEvent(PinnedShortcutReciever.ShortcutAdded e) {
			seen.add(e);
		}
	}

	@Test
	public void remindersAreScheduledAndShown() throws Exception {
		NotifyPrefs.scheduleNotifications(app);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		// Exactly three reminder alarms are expected, each aimed at NotifyService and told apart
		// by the key_pf extra.
		assertEquals(3, scheduled.size());
		Intent third = null;
		for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
			Intent i = Shadows.shadowOf(a.operation).getSavedIntent();
			assertEquals(NotifyService.class.getName(), i.getComponent().getClassName());
			if ("pfkey_is_notify_3".equals(i.getStringExtra("key_pf"))) {
				third = i;
			}
		}
		// If no alarm carried the pfkey_is_notify_3 key, third stays null here.
		Robolectric.buildIntentService(NotifyService.class, third).create().handleIntent();
		assertTrue(NotifyPrefs.isNotify3Flagged());
		Notification n = Shadows.shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("It has been a while. See the latest icons.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Once flagged, the reminder is not scheduled again.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
		}
		// All alarms were cancelled just above, so only what this second call schedules is listed.
		NotifyPrefs.scheduleNotifications(app);
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			assertTrue(!"pfkey_is_notify_3".equals(Shadows.shadowOf(a.operation).getSavedIntent().getStringExtra("key_pf")));
		}
	}
}
