/*
 * Click handler that hands the captured myboard entry's comment and the hosting activity to
 * BitmapLoader.showComment.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;

final class UserPageFragment$16 implements View.OnClickListener {
	private UserPageFragment fragment;
	private MyboardList.Myboard myboard;

	UserPageFragment$16(UserPageFragment fragment, MyboardList.Myboard myboard) {
		this.fragment = fragment;
		this.myboard = myboard;
	}

	@Override
	public void onClick(View v) {
		BitmapLoader.showComment(this.fragment.getActivity(),
				this.myboard.comment);
	}
}
