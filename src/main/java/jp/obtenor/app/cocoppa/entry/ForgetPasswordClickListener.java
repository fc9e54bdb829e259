/*
 * Click handler for the help action of the password dialog: it keeps the login fragment and that
 * dialog together so openForgetPassword can close the dialog before moving on to the reset screen.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;

import jp.obtenor.app.cocoppa.widget.PasswordDialogFragment;

final class ForgetPasswordClickListener implements View.OnClickListener {

	private final LoginFragment fragment;
	private final PasswordDialogFragment dialog;

	private ForgetPasswordClickListener(LoginFragment fragment, PasswordDialogFragment fragment2) {
		this.fragment = fragment;
		this.dialog = fragment2;
	}

	public static View.OnClickListener create(LoginFragment fragment, PasswordDialogFragment dialog) {
		return new ForgetPasswordClickListener(fragment, dialog);
	}

	@Override
	public void onClick(View v) {
		fragment.openForgetPassword(dialog, v);
	}
	
}
