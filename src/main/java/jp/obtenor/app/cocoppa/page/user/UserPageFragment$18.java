/*
 * Click handler that opens the request board list for the shown user. It passes userId along with
 * the loaded detail's image and name, so userDetail must be loaded before any click.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardListFragment;

final class UserPageFragment$18 implements View.OnClickListener {
	private UserPageFragment fragment;

	UserPageFragment$18(UserPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.nextFragment(RequestBoardListFragment.newInstance(this.fragment.userId,  this.fragment.userDetail.image,this.fragment.userDetail.name));
	}
}
