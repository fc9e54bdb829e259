package jp.obtenor.app.cocoppa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.broadcastreceiver.SplashReceiver;
import jp.obtenor.app.cocoppa.home.gcm.WakefulIntentHelper;
import jp.obtenor.app.cocoppa.home.notification.NotificationPopupActivity;
import jp.obtenor.app.cocoppa.home.notification.NotificationService;
import jp.obtenor.app.cocoppa.home.preferences.activity.NotificationActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.SettingsActivity;
import jp.obtenor.app.cocoppa.home.tracking.InstallReferrerReceiver;
import jp.obtenor.app.cocoppa.home.widget.toggles.NotificationTogglesService;
import jp.obtenor.app.cocoppa.home.widget.toggles.ToggleActionReceiver;

/**
 * The home screen's receivers and the notification toggles: the splash flag is answered, the
 * install referrer is kept, the home screen checks for push registration, a push wakes the
 * notification service, which shows it as a notification and a popup, and the toggles, turned on in
 * the home settings, show in the notification bar and their buttons switch Wi-Fi and open the home
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeReceiversTest {

    @Test
    public void receiversAnswerKeepAndWake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Splash: any request is answered with the splash flag.
        ThemerPrefs.setSplashDone();
        new SplashReceiver().onReceive(app, new Intent("request"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("jp.obtenor.app.cocoppa.home.theme.splash", answer.getAction());
        assertTrue(answer.getBooleanExtra("key_done_splash", false));

        // Install referrer: source, campaign and content are kept.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ad&utm_campaign=spring&utm_content=banner");
        new InstallReferrerReceiver().onReceive(app, referrer);
        assertEquals("ad", ThemerPrefs.getReferrer());
        assertEquals("spring", ThemerPrefs.getSubReferrer());
        assertEquals("banner", ThemerPrefs.getContentReferrer());

        // Push registration starts with the home screen: this host has no Google Play services,
        // so their notice shows.
        Robolectric.buildActivity(Launcher.class).setup();
        android.app.AlertDialog gms = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gms.isShowing());
        assertTrue(shadowOf(gms).getMessage().toString().contains("Google Play services"));

        // Push: the message wakes the notification service with its extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("loc-args", "[\"Hello\"]");
        app.sendOrderedBroadcast(push.setClass(app, WakefulIntentHelper.class), null);
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("[\"Hello\"]", service.getStringExtra("loc-args"));

        // The service posts the notification and opens the popup; Open leads into the app.
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        Intent popup = null;
        for (long end = System.currentTimeMillis() + 10000; popup == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            popup = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1111));
        assertEquals(NotificationPopupActivity.class.getName(), popup.getComponent().getClassName());
        NotificationPopupActivity activity = Robolectric.buildActivity(NotificationPopupActivity.class, popup).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.pushText)).getText().toString());
        dialog.findViewById(R.id.openBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainTopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(1111));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void togglesShowAndSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        // The home settings' "Toggles in the notification bar" opens the switch that starts them.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linearLayoutStatusbarDetail).performClick();
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        notification.findViewById(R.id.notification_bar_switch).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationTogglesService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(801);
        assertNotNull(n);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ToggleActionReceiver receiver = new ToggleActionReceiver();
        receiver.onReceive(app, new Intent(ToggleActionReceiver.TOGGLE_INTENT_ACTION_WIFI));
        assertFalse(wifi.isWifiEnabled());
        receiver.onReceive(app, new Intent(ToggleActionReceiver.TOGGLE_INTENT_ACTION_WIFI));
        assertTrue(wifi.isWifiEnabled());

        receiver.onReceive(app, new Intent(ToggleActionReceiver.TOGGLE_INTENT_ACTION_THEMER));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), opened.getComponent().getClassName());
    }
}
