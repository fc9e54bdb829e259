/*
 * Shows a title-less, screen-centered dialog with a fixed image and an OK button, and reports one
 * outcome to ConfirmCancelListener. Pressing OK calls onConfirm and dismisses. Any dismissal not
 * caused by OK reaches onDismiss while confirmed is still true and calls onCancel. For any given
 * dismissal, at most one of the two callbacks fires.
 */
package jp.obtenor.app.cocoppa.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import jp.obtenor.app.customviews.ScaleImageView;

public class DownloadedConfirmForCCPHDialogFragment extends DialogFragment {

	public ConfirmCancelListener listener = null;

	// Stays true until the OK button is pressed; any other dismiss counts as a cancel.
	private boolean confirmed = true;

	public DownloadedConfirmForCCPHDialogFragment() {

	}

	@SuppressLint("ValidFragment")
	public DownloadedConfirmForCCPHDialogFragment(
			ConfirmCancelListener listener) {
		setRetainInstance(true);
		this.listener = listener;
	}

	@InjectView(R.id.button1)
	View mOkButton;

	@InjectView(R.id.image)
	ScaleImageView mImage;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.downloaded_confirm_for_ccphdialog_fragment);
		ButterKnife.inject(this, dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Sets the fixed image and removes any touch listener the view has.
		mImage.setImageResource(R.drawable.downloaded_confirm_for_ccphdialog_fragment_image);
		mImage.setOnTouchListener(null);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}

	@Optional
	@OnClick({ R.id.button1, R.id.other_contents })
	void onClick(View v) {
		// other_contents is routed here but has no case, so tapping it does nothing.
		switch (v.getId()) {
		case R.id.button1:
			if (listener != null) {
				// The flag is cleared before onConfirm and dismiss so the onDismiss that follows
				// skips onCancel. With no listener the flag stays true, but onDismiss also checks
				// the listener.
				this.confirmed = false;
				listener.onConfirm();
			}
			dismiss();
			break;
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// onDismiss also runs after OK, which is why the flag, not this method, decides whether a
		// cancel happened.
		if (this.confirmed && listener != null) {
			listener.onCancel();
		}
		super.onDismiss(dialog);
	}

	public interface ConfirmCancelListener {

		public void onConfirm();

		public void onCancel();
	}

}
