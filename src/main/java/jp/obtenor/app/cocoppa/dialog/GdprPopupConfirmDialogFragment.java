/*
 * Shows a confirmation dialog whose single ok button closes it and finishes the host activity.
 * ButterKnife.inject in onCreateDialogMain connects that button's click to ok.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.obtenor.app.cocoppa.R;

public class GdprPopupConfirmDialogFragment extends BaseDialogFragment {

	public GdprPopupConfirmDialogFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_gdpr_popup_confirm;
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		ButterKnife.inject(this, dialog);
		// Back presses and outside touches cannot close it, so ok is the only way out.
		setCancelable(false);
	}

	@OnClick(R.id.ok)
	void ok() {
		dismiss();
		getActivity().finish();
	}

}
