/*
 * Shows a confirm dialog whose title and subtitle come from the "key_title" and "key_subtitle"
 * arguments. OK either calls the OnConfirmListener or, when none is set, finishes the host
 * activity with RESULT_OK. Both buttons then dismiss the dialog.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;

/*
 * 確認ダイヤログ
 */
public class ConfirmDialog extends BaseDialogFragment {
	private OnConfirmListener listener;

	/**
	 * The system makes the dialog again through this one, without a listener: OK then returns the
	 * page it shows to the screen, as SearchUrlActivity's listener does.
	 */
	public ConfirmDialog() {	}

	@SuppressLint("ValidFragment")
	public ConfirmDialog(OnConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_shortcut_confirm;
	}

	@Override
	public void onCreateDialogMain(Dialog dialog) {
		// Arguments must be set before the dialog is created; without them the bundle is null and
		// the lookups below throw.
		Bundle bundle = getArguments();
		String title = bundle.getString("key_title");
		String subtitle = bundle.getString("key_subtitle");

		TextView titleView = (TextView)dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);

		TextView subtitleView = (TextView)dialog.findViewById(R.id.dialog_subtitle);
		subtitleView.setText(subtitle);

		dialog.findViewById(R.id.dialog_ok).findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
				} else {
					// Hands the subtitle back under "key_url" and the title under "key_title" to
					// whoever started the host activity for a result.
					getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("key_url", subtitle).putExtra("key_title", title));
					getActivity().finish();
				}
				dismiss();
			}
		});

		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
