package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Push: a message becomes a notification (and a pop-up while the screen is off); the token is registered. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends CoreTestSupport {

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void gcmMessageNotifiesAndPopsUpWhileScreenOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UserPrefs.setToken("signed-in");
		UserPrefs.setUserId(7);
		Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		assertFalse(((PowerManager) app.getSystemService(Context.POWER_SERVICE)).isScreenOn());
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("loc-key", "DO_FOLLOW_FORMAT");
		push.putExtra("loc-args", "[\"Hanako\",\"42\",\"\"]");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		assertEquals(1, Shadows.shadowOf(notifications()).size());

		Notification n = Shadows.shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Hanako followed you.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainTopActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("cocoppa://cocoppa/user_detail?id=42", open.getDataString());

		Intent popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PopUpNotificationActivity.class.getName(), popup.getComponent().getClassName());
		PopUpNotificationActivity shown = Robolectric.buildActivity(PopUpNotificationActivity.class, popup).setup().get();
		ShadowLooper.idleMainLooper();
		android.app.DialogFragment dialog = (android.app.DialogFragment) shown.getFragmentManager().findFragmentByTag("dialog");
		assertEquals("Hanako followed you.",
				((TextView) dialog.getDialog().findViewById(R.id.push_message)).getText().toString());
		dialog.getDialog().findViewById(R.id.openWebView).performClick();
		Intent top = Shadows.shadowOf(shown).getNextStartedActivity();
		assertEquals(MainTopActivity.class.getName(), top.getComponent().getClassName());
		assertEquals("cocoppa://cocoppa/user_detail?id=42", top.getDataString());
		assertTrue(shown.isFinishing());
	}

	@Test
	public void gcmMessageWithoutExtrasIsDropped() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		ShadowLooper.idleMainLooper();
		assertEquals(0, Shadows.shadowOf(notifications()).size());
	}

	@Test
	public void firebaseNotificationMessageIsShown() throws Exception {
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
		message.putExtra("gcm.notification.title", "News");
		message.putExtra("gcm.notification.body", "New icons are in");
		Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
		Notification n = Shadows.shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("New icons are in", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void refreshedTokenIsStoredAndRegistered() throws Exception {
		assertFalse(FirebaseInstanceId.getInstance().getToken().equals(UserPrefs.getRegistrationId()));
		Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
		assertEquals(FirebaseInstanceId.getInstance().getToken(), UserPrefs.getRegistrationId());
		ShadowLooper.idleMainLooper();
		assertNotNull(UserPrefs.getRegistrationId());
	}
}
