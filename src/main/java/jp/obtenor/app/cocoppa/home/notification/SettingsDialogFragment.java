/*
 * Dialog that asks the user to set this app as the default home. It picks one of two layouts from
 * LauncherUtil.isHomeSettingsAvailable() and writes a "don't ask again" checkbox straight to
 * ThemerPrefs. Its buttons and dismissal go to a listener, and the host both dismisses the dialog
 * and opens the home settings. Sizing and window flags match PushDialogFragment.
 */
package jp.obtenor.app.cocoppa.home.notification;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.util.LauncherUtil;

public class SettingsDialogFragment extends DialogFragment {
	/**
	 * While this is null, the buttons do nothing.
	 */
	SettingsDialogListener listener;

	public interface SettingsDialogListener {
		void onClose();
		void onConfirm();
		void onDismissed();
	}

	public SettingsDialogFragment() {

	}

	public void setListener(SettingsDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The two layouts must both contain the checkBox, checkBoxLayout, setBtn and closeBtn
		// views, because each is looked up and used without a null check.
		dialog.setContentView(LauncherUtil.isHomeSettingsAvailable() ? R.layout.dialog_settings_24up : R.layout.dialog_settings);

		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A ticked box stores false for allow-popup, and NotificationPopupActivity then
				// skips this prompt for type 1. The box's initial state comes from the layout, not
				// from the preference.
				ThemerPrefs.setAllowPopupSetDefault(!checkBox.isChecked());
			}
		});

		final View holder = dialog.findViewById(R.id.checkBoxLayout);
		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the surrounding row toggles the box, which fires the listener above and
				// updates the preference.
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		final View setBtn = dialog.findViewById(R.id.setBtn);
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
			    }
			}
		});

		final View closeBtn = dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
			    }
			}
		});

		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager.LayoutParams lpar = dialog.getWindow().getAttributes();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
		lpar.width = w;
		lpar.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lpar.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lpar);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Every dismissal reaches the listener, whether from setBtn, closeBtn or the back key, so
		// the host finishes in each case.
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismissed();
		}
	}
}
