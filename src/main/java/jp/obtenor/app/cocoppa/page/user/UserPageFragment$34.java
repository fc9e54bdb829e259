/*
 * Handles the unblock request's result, only while the fragment is added. Success clears isBlock
 * and redraws the follow button. Failure re-enables followLayout and shows the connection error
 * dialog only for code 1.
 */
package jp.obtenor.app.cocoppa.page.user;

import jp.obtenor.app.cocoppa.network.ApiCallback;

//unblock this user call back
final class UserPageFragment$34 implements ApiCallback.ApiCallbackListener {
	private UserPageFragment fragment;

	UserPageFragment$34(UserPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void postSuccessExecute(String result, String tag) {
		if(fragment.isAdded()){
		fragment.userDetail.isBlock = 0;
		this.fragment.updateFollowButton();
		}
	}

	@Override
	public void postFailedExcute(String result, String tag, int code) {
		if (fragment.isAdded()) {
		fragment.followLayout.setEnabled(true);
			if (code == 1) {
			this.fragment.showConnectErrorDialog();
		}
	}
	}
}
