/*
 * Asks the user to choose a home app and, on a tap, opens the system's home settings. The layout
 * is one of two, depending on LauncherUtil.isHomeSettingsAvailable(), and an optional key_title
 * argument replaces the title. When the settings screen cannot be started, the code clears the
 * app's preferred activities, enables FakeHome, starts the home intent and disables FakeHome
 * again.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.R;
import android.view.View;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.FakeHome;
import jp.obtenor.app.cocoppa.home.util.LauncherUtil;

public class HomeSettingsDialog extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(LauncherUtil.isHomeSettingsAvailable() ? R.layout.home_settings_dialog_2 : R.layout.home_settings_dialog);

		try {
			// Errors while setting the title are only logged, so a bad argument does not stop the
			// dialog from showing.
			if (getArguments() != null && getArguments().getString("key_title") != null) {
				TextView text = (TextView) dialog.findViewById(R.id.title);
				if (text != null) {
					text.setText(getArguments().getString("key_title"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.findViewById(R.id.home_settings_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click can arrive after the fragment has left its activity, when getActivity
				// would be null.
				if (!isAdded()) {
					return;
				}
				try {
					Intent setAsIntent = new Intent(Settings.ACTION_HOME_SETTINGS);
					startActivity(setAsIntent);
					HomeSettingsDialog.this.dismiss();
				} catch (Exception e) {

					try {
						PackageManager pm = getActivity().getPackageManager();
						pm.clearPackagePreferredActivities("jp.obtenor.app.cocoppa");
						// FakeHome stays enabled only around starting the home intent and is
						// disabled right after.
						ComponentName cn = new ComponentName(getActivity(), FakeHome.class);
						pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
								PackageManager.DONT_KILL_APP);

						Intent selector = new Intent(Intent.ACTION_MAIN);
						selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						selector.addCategory(Intent.CATEGORY_HOME);
						startActivity(selector);
						pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
								PackageManager.DONT_KILL_APP);
						if (isAdded()) {
							HomeSettingsDialog.this.dismiss();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// If the fallback failed part way, FakeHome may still be enabled, so it is
						// disabled here while an activity is still reachable.
						if (getActivity() != null) {
							try {
								getActivity().getPackageManager().setComponentEnabledSetting(
										new ComponentName(getActivity(), FakeHome.class),
										PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
										PackageManager.DONT_KILL_APP);
							} catch (Exception disableError) {
								disableError.printStackTrace();
							}
						}
					}

				}
			}
		});
		// The dialog closes only through its button, not by a touch outside.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}


}
