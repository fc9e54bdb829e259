/*
 * Shows a two-button confirmation dialog, stretched to most of the screen width, and reports the
 * user's choice to a listener. Each button dismisses the dialog first and then calls onConfirm or
 * onCancel. The call is skipped when no listener was given.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import jp.obtenor.app.cocoppa.R;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;

public class ConfirmDialog extends BaseDialogFragment {

	public interface ConfirmListener
	{
		public void onConfirm();
		public void onCancel();
	}

	/**
	 * Set only through the one-argument constructor. The no-argument constructor leaves it null,
	 * so clicks then only dismiss the dialog.
	 */
	protected ConfirmListener listener;

	public ConfirmDialog() {
		// Retaining the instance keeps this fragment object, and with it the listener field,
		// across configuration changes.
		setRetainInstance(true);
	}

	@SuppressLint("ValidFragment")
	public ConfirmDialog(ConfirmListener l) {
		setRetainInstance(true);
		listener = l;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.dialog_confirm_store);

		dialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmDialog.this.dismiss();
						if(listener != null)
							listener.onConfirm();
					}
				});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmDialog.this.dismiss();
						if(listener != null)
							listener.onCancel();
					}
				});

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics p = getResources().getDisplayMetrics();
		// Width is 95 percent of the display width, truncated to an int; on a 1080-pixel-wide
		// screen that gives 1026 pixels. Height keeps the window's own value.
		lp.width = (int) (p.widthPixels * 0.95);

		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		try
		{
			dismiss();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
