/*
 * Click handler that opens the list of users who liked the captured myboard entry, keyed by the
 * "myboard" type and the entry id.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;

final class UserPageFragment$13 implements View.OnClickListener {
	private UserPageFragment fragment;
	private MyboardList.Myboard myboard;

	UserPageFragment$13(UserPageFragment fragment, MyboardList.Myboard myboard) {
		this.fragment = fragment;
		this.myboard = myboard;
	}

	@Override
	public void onClick(View arg0) {
		// A goodCount of zero or less makes the click do nothing, so no empty like list is opened.
		if (this.myboard.goodCount > 0) {
			this.fragment.nextFragment(LikeUserListFragment.newInstance(
					"myboard", this.myboard.id));
		}
	}
}
