/*
 * Click handler for the positive button of the e-mail password dialog: it keeps the login fragment
 * and that dialog together and hands both, plus the clicked view, to submitEmailLogin.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;

import jp.obtenor.app.cocoppa.widget.PasswordDialogFragment;

final class CocoppaLoginClickListener implements View.OnClickListener {

	private final LoginFragment fragment;
	private final PasswordDialogFragment dialog;

	private CocoppaLoginClickListener(LoginFragment fragment, PasswordDialogFragment fragment2) {
		this.fragment = fragment;
		this.dialog = fragment2;
	}

	public static View.OnClickListener create(LoginFragment fragment, PasswordDialogFragment dialog) {
		return new CocoppaLoginClickListener(fragment, dialog);
	}

	@Override
	public void onClick(View v) {
		fragment.submitEmailLogin(dialog, v);
	}
	
}
