/*
 * Click handler that opens the user's myboard list, choosing the fragment variant from the loaded
 * user detail and the account-type flags.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.text.TextUtils;
import android.view.View;

import jp.obtenor.app.cocoppa.page.myboard.MyboardListFragment;

//opens the user's myboard page
final class UserPageFragment$10 implements View.OnClickListener {
	private UserPageFragment fragment;

	UserPageFragment$10(UserPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {

		// A blank first comment gives the empty variant, as does a null or empty myboard list.
		// Otherwise the official variant is used if isCp, isTieup or isFamily is set, and the
		// plain list if none is.
		if (fragment.userDetail.myboard != null && fragment.userDetail.myboard.size()!=0
				&&!TextUtils.isEmpty(fragment.userDetail.myboard.get(0).comment)) {
			if(fragment.isCp||fragment.isTieup||fragment.isFamily){
				fragment.nextFragment(MyboardListFragment
					.newOfficialInstance(fragment.userId));
			}else{
				fragment.nextFragment(MyboardListFragment
					.newInstance(fragment.userId));
			}
		} else {
			fragment.nextFragment(MyboardListFragment
					.newEmptyInstance(fragment.userId));
		}

	
	}
}
