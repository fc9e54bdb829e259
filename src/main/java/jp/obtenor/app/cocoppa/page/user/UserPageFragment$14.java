/*
 * Click handler that pushes MyboardDetailFragment for the myboard entry it was built with, through
 * the owning fragment's nextFragment, the same way as the other detail buttons.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;

final class UserPageFragment$14 implements View.OnClickListener {
	private UserPageFragment fragment;
	private MyboardList.Myboard myboard;

	UserPageFragment$14(UserPageFragment fragment, MyboardList.Myboard myboard) {
		this.fragment = fragment;
		this.myboard = myboard;
	}

	@Override
	public void onClick(View arg0) {
		this.fragment.nextFragment(MyboardDetailFragment
				.newInstance(this.myboard));
	}
}
