package jp.obtenor.app.cocoppa.home.themestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;

/**
 * A message with a right button (its label given) and, when asked, a left cancel button. The
 * listener hears which button was pressed.
 */
public class ConfirmDialog2 extends BaseDialogFragment {

	public interface ConfirmDialogListener {
		void onLeftClick();

		void onCenterClick();

		void onRightClick();
	}

	private ConfirmDialogListener listener;

	public static ConfirmDialog2 newInstance(String message, String rightText, boolean showLeft,
			ConfirmDialogListener listener) {
		return newInstance(message, rightText, showLeft, true, listener);
	}

	public static ConfirmDialog2 newInstance(String message, String rightText, boolean showLeft,
			boolean cancelable, ConfirmDialogListener listener) {
		ConfirmDialog2 dialog = new ConfirmDialog2();
		Bundle args = new Bundle();
		args.putString("key_message", message);
		args.putString("key_right", rightText);
		args.putBoolean("key_show_left", showLeft);
		dialog.setArguments(args);
		dialog.setCancelable(cancelable);
		dialog.listener = listener;
		return dialog;
	}

	public static ConfirmDialog2 create(String message, String rightText, boolean showLeft,
			boolean cancelable, ConfirmDialogListener listener) {
		return newInstance(message, rightText, showLeft, cancelable, listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system makes the dialog again (a turned screen, a restored process) without its
		// listener, so a press would tell no one: it closes, and the screen asks again where it
		// needs to (a load that fails again shows its error anew).
		if (savedInstanceState != null && listener == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(args.getString("key_message"))
				.setPositiveButton(args.getString("key_right"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.onRightClick();
					}
				});
		if (args.getBoolean("key_show_left")) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null)
						listener.onLeftClick();
				}
			});
		}
		return builder.create();
	}
}
