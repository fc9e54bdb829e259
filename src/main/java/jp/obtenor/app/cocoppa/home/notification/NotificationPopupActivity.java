/*
 * Shows a popup for one of two kinds of notification, over the lock screen: a push message with
 * text and/or an image, or a prompt to make this app the default home. Callers build the launch
 * intent with the static factories. onCreate reads the type extra and either finishes at once or
 * shows a dialog fragment. Each dialog reports back through a listener whose onDismissed finishes
 * the activity, so closing the dialog also closes the popup. The settings path ends in
 * openHomeSettings, which falls back to a home-intent launch when the system home settings screen
 * cannot be started.
 */
package jp.obtenor.app.cocoppa.home.notification;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.FakeHome;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.util.LauncherUtil;

public class NotificationPopupActivity extends FragmentActivity {

	/**
	 * Type read from key_notification_type; it stays -1 when the extra is absent, and -1 makes
	 * onCreate finish without showing anything.
	 */
	private int notificationType = -1;

	/**
	 * Read from key_repeat_flg and false when the extra is absent, which is always the case for
	 * intents from createPushIntent.
	 */
	private boolean repeatFlg = false;

	/**
	 * NEW_TASK lets a service or other non-activity context start this, and CLEAR_TASK clears any
	 * task the popup already had, so a new intent replaces an older popup instead of stacking on
	 * it.
	 */
	public final static Intent createRepeatIntent(Context context,
			int notificationType, boolean repeatFlg) {
		Intent intent = new Intent(context, NotificationPopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("key_notification_type", notificationType);
		intent.putExtra("key_repeat_flg", repeatFlg);
		return intent;
	}

	public final static Intent createIntent(Context context,
			int notificationType) {
		Intent intent = new Intent(context, NotificationPopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("key_notification_type", notificationType);
		intent.putExtra("key_repeat_flg", false);

		return intent;
	}

	/**
	 * Push intents always carry type 0 and leave out the repeat flag. The three strings are read
	 * back in onCreate and passed on to showPushDialog.
	 */
	public final static Intent createPushIntent(Context context,
			String pushText, String imageUrl, String urlScheme) {
		Intent intent = new Intent(context, NotificationPopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.putExtra("key_notification_type", 0);
		intent.putExtra("key_push_text", pushText);
		intent.putExtra("key_push_image_url", imageUrl);
		intent.putExtra("key_push_url_scheme", urlScheme);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null) {
			notificationType = intent.getIntExtra(
					"key_notification_type", -1);
			repeatFlg = intent.getBooleanExtra("key_repeat_flg", false);
		}
		// The checks run in order: a missing type finishes first, then the preference gate, and
		// only then does the window get its flags and the type switch run.
		if (notificationType == -1) {
			finish();
		} else if (!ThemerPrefs.isReviewPopupDisabled()){
			finish();
		} else {
			// Lets the dialog appear above the keyguard and wakes the screen, since these intents
			// can arrive while the device is locked.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

			switch (notificationType) {
			case 0: // push
				showPushDialog(intent.getStringExtra("key_push_text"),
						intent.getStringExtra("key_push_image_url"),
						intent.getStringExtra("key_push_url_scheme"));
				break;
			case 1: // remind to set as default home
				// The default-home prompt needs three things: popups allowed by preference, this
				// app not already the default home, and isFirstDefaultSetUp() true; failing any of
				// them finishes the activity.
				if (!ThemerPrefs.isAllowPopupSetDefault()) {
					finishSelf();
				} else if (LauncherUtil.isCocoppaDefaultHome(MyApplication.getInstance())) {
					finishSelf();
				} else if (ThemerPrefs.isFirstDefaultSetUp()) {
					showSettingsDialog();
				} else {
					finishSelf();
				}
				break;
			// Any other type, including 2, 3 and 4 as forwarded by NotificationService, finishes
			// without a dialog.
			default:
				finishSelf();
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 2014 the activity finishes only once LauncherUtil reports this app as
		// the default home. Every result, whatever its code, is still passed to super.
		if (requestCode == 2014) {
			if (LauncherUtil.isCocoppaDefaultHome(MyApplication.getInstance()))
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showPushDialog(String text, String imageUrl, String urlScheme) {
		// With neither text nor image there is nothing to show, so the activity finishes. A URL
		// scheme on its own is not enough.
		if (TextUtils.isEmpty(text) && TextUtils.isEmpty(imageUrl)) {
			finishSelf();
		} else {
			final PushDialogFragment pushDialog = PushDialogFragment.newInstance(text, imageUrl, urlScheme);
			pushDialog.setListener(new PushDialogFragment.PushDialogListener() {
				@Override
				public void onOpen(String urlScheme) {
					// Removes the status-bar notification that NotificationService posts under id
					// 1111 for the same push, then opens MainTopActivity with the scheme as its
					// data URI when the scheme is non-empty.
					NotificationManager manager = (NotificationManager) NotificationPopupActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(1111);
					Intent i = new Intent(NotificationPopupActivity.this, MainTopActivity.class);
					if (!TextUtils.isEmpty(urlScheme)) {
						i.setData(Uri.parse(urlScheme));
					}
					startActivity(i);
					pushDialog.dismiss();
				}

				@Override
				public void onClose() {
					pushDialog.dismiss();
				}

				// Both onOpen and onClose only dismiss the dialog, and the dismissal arrives here;
				// this is the single place the push path finishes the activity.
				@Override
				public void onDismissed() {
					finishSelf();
				}
			});
			// The platform fragment manager is used, not the support one, because
			// PushDialogFragment extends android.app.DialogFragment.
			pushDialog.show(getFragmentManager(), "dialog");
		}
	}

	private void finishSelf() {
		finish();
	}

	private void showSettingsDialog() {
		final SettingsDialogFragment settingsDialog = new SettingsDialogFragment();
		settingsDialog.setListener(new SettingsDialogFragment.SettingsDialogListener() {
			@Override
			public void onConfirm() {
				// Cancels any notification posted under id 2222 before the settings screen opens.
				// Dismissing the dialog then leads through onDismissed to finishSelf, so the popup
				// closes as settings start.
				NotificationManager manager = (NotificationManager) NotificationPopupActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(2222);

				ThemerPrefs.setBadgeMenuLauncherSetting(false);
				settingsDialog.dismiss();
				openHomeSettings();
			}

			@Override
			public void onClose() {
				settingsDialog.dismiss();
			}

			@Override
			public void onDismissed() {
				finishSelf();
			}
		});

		settingsDialog.show(getFragmentManager(), "dialog");
	}

	private void openHomeSettings() {
		// ACTION_HOME_SETTINGS may have no handler on a device; starting it then throws, and the
		// catch block takes over.
		try {
			Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
			startActivity(intent);
		} catch (Exception e) {
			// Fallback: clear this package's preferred activities and briefly enable FakeHome, so
			// that firing a HOME intent offers the system more than one home activity to choose
			// from.
			final PackageManager pm = getPackageManager();
			pm.clearPackagePreferredActivities("jp.obtenor.app.cocoppa");

			ComponentName compName = new ComponentName(NotificationPopupActivity.this,
					FakeHome.class);
			pm.setComponentEnabledSetting(
					compName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);

			// FakeHome is disabled again as soon as startActivity returns. DONT_KILL_APP keeps
			// this process alive through both component state changes.
			pm.setComponentEnabledSetting(
					compName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}
}
