/*
 * Handles alarm and push intents on IntentService's worker thread. Alarms scheduled by
 * NotificationUtil carry types 1 to 4 and are forwarded to NotificationPopupActivity together with
 * their repeat flag. Every other type is treated as a GCM message. For a normal message the
 * service parses loc-args, posts a status-bar notification and badge when the payload asks for
 * them, and starts the push popup, then completes the wakeful intent.
 */
package jp.obtenor.app.cocoppa.home.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.gcm.WakefulIntentHelper;

import org.json.JSONArray;

public class NotificationService extends IntentService {

	/**
	 * Builds the intent that NotificationUtil.scheduleAlarm wraps in a PendingIntent.
	 * onHandleIntent reads the same two keys back.
	 */
	public final static Intent createIntent(Context context, int notificationType, boolean repeatFlg) {
		Intent intent = new Intent(context, NotificationService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("key_notification_type", notificationType);
		intent.putExtra("key_repeat_flg", repeatFlg);

		return intent;
	}

	/**
	 * IntentService uses the name for its worker thread. The no-argument constructor below
	 * supplies a fixed name.
	 */
	public NotificationService(String name) {
		super(name);
	}

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final int notificationType = intent.getIntExtra("key_notification_type", -1);
		final boolean repeatFlg = intent.getBooleanExtra("key_repeat_flg", false);

		DebugLog.debug("CCPL- NotificationService","-------[" + NotificationService.class.getSimpleName()
				+ "]onHandleIntent type:"+notificationType);

		// Types 1 to 4 go straight to the popup activity with the original type and repeat flag.
		// Anything else, including the -1 default for GCM intents that lack the key, takes the
		// push path.
		switch (notificationType) {
		case 4:        // fall through
		case 1:        // fall through
		case 2:        // fall through
		case 3:
			// The popup itself decides whether to show anything; only type 1 gets a dialog there.
			Intent in = NotificationPopupActivity.createRepeatIntent(
					NotificationService.this, notificationType, repeatFlg);
			startActivity(in);
			break;
		default:
			// GCM push message
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			if (!extras.isEmpty()) {
				// Send-error and deleted messages are only logged. Only MESSAGE_TYPE_MESSAGE goes
				// on to parse the payload.
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					DebugLog.debug("CCPL- NotificationService","messageType:" + messageType + ", body:" + extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					DebugLog.debug("CCPL- NotificationService","messageType:" + messageType + ", body:" + extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					DebugLog.debug("CCPL- NotificationService","messageType:" + messageType + ", body:" + extras.toString());
					String pushText = extras.getString("loc-args");
					String mainText = "";
					String urlScheme = "";
					String imageUrl = "";
					String badge = "";
					try {
						DebugLog.debug("CCPL- NotificationService","pushText[]:" + pushText.toString());
						JSONArray array = new JSONArray(pushText);
						mainText = array.getString(0);
						if (array.length() >= 2) {
							urlScheme = array.getString(1);
						}
						if (array.length() >= 3) {
							imageUrl = array.getString(2);
						}
						if (array.length() >= 4) {
							badge = array.getString(3);
						}
					} catch (Exception e) {
						DebugLog.error("CCPL- NotificationService","", e);
					}

					DebugLog.debug("CCPL- NotificationService","mainText:" + mainText);
					DebugLog.debug("CCPL- NotificationService","urlScheme:" + urlScheme);
					DebugLog.debug("CCPL- NotificationService","imageUrl:" + imageUrl);
					DebugLog.debug("CCPL- NotificationService","badge:" + badge);


					// A push is shown only when isReviewPopupDisabled() is true and either text or
					// an image URL is present. The status-bar notification needs text, the badge
					// needs the exact string "on", and the popup is started in both cases.
					if (ThemerPrefs.isReviewPopupDisabled()) {
						if (!TextUtils.isEmpty(mainText) || !TextUtils.isEmpty(imageUrl)) {
							if (!TextUtils.isEmpty(mainText)) {
								// Id 1111 matches the id that NotificationPopupActivity cancels
								// when the user opens the push.
								NotificationUtil.showNotification(
										getApplicationContext(),
										mainText,
										urlScheme,
										1111);
							}
							if ("on".equals(badge)) {
								NotificationUtil.sendBadgeCount(getApplicationContext(), 1);
							}

							final Intent i = NotificationPopupActivity.createPushIntent(
									getApplicationContext(), mainText, imageUrl, urlScheme);
							startActivity(i);
						}
					}
				}
			}
			// Reached only on the push path; intents of types 1 to 4 break out of the switch
			// before this.
			WakefulIntentHelper.completeWakefulIntent(intent);

			break;
		}
	}
}
