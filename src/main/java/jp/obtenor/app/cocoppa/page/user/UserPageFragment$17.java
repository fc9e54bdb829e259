/*
 * Click handler that opens the captured myboard entry through
 * MyboardDetailFragment.newInstanceForComment instead of newInstance. It is pushed with the owning
 * fragment's nextFragment.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;

final class UserPageFragment$17 implements View.OnClickListener {
	private UserPageFragment fragment;
	private MyboardList.Myboard myboard;

	UserPageFragment$17(UserPageFragment fragment, MyboardList.Myboard myboard) {
		this.fragment = fragment;
		this.myboard = myboard;
	}

	@Override
	public void onClick(View arg0) {
		fragment.nextFragment(MyboardDetailFragment
				.newInstanceForComment(this.myboard));
	}
}
