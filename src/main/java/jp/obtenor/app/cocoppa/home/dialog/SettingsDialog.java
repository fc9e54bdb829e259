/*
 * Shows a dialog whose button opens SettingsActivity and then closes the dialog; a touch outside
 * does not close it.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.preferences.activity.SettingsActivity;

public class SettingsDialog extends BaseDialogFragment {



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.settings_dialog);

		dialog.findViewById(R.id.home_settings_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAdded()) {
					return;
				}
				Intent intent = new Intent().setClass(getActivity(), SettingsActivity.class);
				// Started from the activity with request code 60, so the result goes to the
				// activity's onActivityResult rather than to this fragment, which is dismissed
				// right away.
				getActivity().startActivityForResult(intent, 60);
				dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

}
