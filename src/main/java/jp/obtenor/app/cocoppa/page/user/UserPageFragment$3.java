/*
 * Click handler that shows PopupDialogFragment through its static showDialog helper, using the
 * owning fragment's FragmentManager.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.dialog.PopupDialogFragment;

final class UserPageFragment$3 implements View.OnClickListener {
	private UserPageFragment fragment;

	UserPageFragment$3(UserPageFragment userPageFragment) {
		this.fragment = userPageFragment;
	}

	@Override
	public void onClick(View v) {
		PopupDialogFragment.showDialog(this.fragment.getFragmentManager());
	}
}
