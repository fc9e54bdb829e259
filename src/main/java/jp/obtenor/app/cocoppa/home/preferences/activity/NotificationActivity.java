/*
 * Shows a single switch, built in code, that stores the notification toggles setting in
 * ThemerPrefs and starts or stops NotificationTogglesService to match.
 */
package jp.obtenor.app.cocoppa.home.preferences.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.widget.toggles.NotificationTogglesService;

/**
 * Notification settings: turns the toggles bar in the notification area on or off.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Switch toggle = new Switch(this);
		toggle.setId(R.id.notification_bar_switch);
		toggle.setText(R.string.setting_notification_bar);
		// The listener is attached after this line, so showing the stored state neither writes it
		// back nor touches the service.
		toggle.setChecked(ThemerPrefs.isNotificationBar());
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ThemerPrefs.setNotificationBar(isChecked);
				Intent service = new Intent(NotificationActivity.this, NotificationTogglesService.class);
				// Only changes after setup reach this listener; stopService on a service that is
				// not running has no effect.
				if (isChecked) {
					startService(service);
				} else {
					stopService(service);
				}
			}
		});
		setContentView(toggle);
	}
}
