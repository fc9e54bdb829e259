/*
 * Click handler that pushes the detail page for the myboard entry captured at construction, using
 * MyboardDetailFragment.newInstance through the owning fragment's nextFragment.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;

final class UserPageFragment$11 implements View.OnClickListener {
	private UserPageFragment fragment;
	private MyboardList.Myboard myboard;

	UserPageFragment$11(UserPageFragment fragment, MyboardList.Myboard myboard) {
		this.fragment = fragment;
		this.myboard = myboard;
	}

	@Override
	public void onClick(View arg0) {
		fragment.nextFragment(MyboardDetailFragment.newInstance(this.myboard));
	}
}
