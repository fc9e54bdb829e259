/*
 * Shows an AlertDialog with a message, yes and no buttons and, when asked, a check box, and
 * reports one outcome to the listener. newInstance stores the texts and flags in the fragment
 * arguments and keeps the listener in a field, and onCreateDialog builds the dialog from those
 * arguments. The answered flag is shared by both button handlers, onCancel and onDismiss, so
 * onDismiss reports only when no button or cancel came first.
 */
package jp.obtenor.app.cocoppa.home.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;

/**
 * Yes/no question with an optional check box; the box's state comes back with the yes answer.
 */
public class ConfirmDialog extends BaseDialogFragment {

	public interface ConfirmDialogListener {
		void onConfirm(boolean isChecked);

		void onNegative();

		void onCancel();

		void onDismiss();
	}

	private ConfirmDialogListener listener;
	/**
	 * Set before the listener hears of a button or a cancel, so the dismissal that follows is not
	 * reported a second time.
	 */
	private boolean answered;

	public static ConfirmDialog newInstance(String message, String yes, String no, boolean checked,
			boolean showCheckBox, ConfirmDialogListener listener) {
		ConfirmDialog dialog = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("key_message", message);
		args.putString("key_yes", yes);
		args.putString("key_no", no);
		args.putBoolean("key_checked", checked);
		args.putBoolean("key_show_check", showCheckBox);
		dialog.setArguments(args);
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The box is built even when it is not shown, and then onConfirm receives the initial
		// key_checked value, since nothing can change it.
		final CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setText(R.string.confirm_show_again);
		checkBox.setChecked(args.getBoolean("key_checked"));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(args.getString("key_message"))
				.setPositiveButton(args.getString("key_yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answered = true;
						if (listener != null)
							listener.onConfirm(checkBox.isChecked());
					}
				})
				.setNegativeButton(args.getString("key_no"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answered = true;
						if (listener != null)
							listener.onNegative();
					}
				});
		if (args.getBoolean("key_show_check")) {
			builder.setView(checkBox);
		}
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		answered = true;
		if (listener != null)
			listener.onCancel();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!answered && listener != null)
			listener.onDismiss();
	}
}
