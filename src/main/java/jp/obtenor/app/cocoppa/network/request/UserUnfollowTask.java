/*
 * Keeps one user id, and doInBackground returns ApiClient2.unfollowUser(id) unchanged; message and
 * showLoading only go to ApiTask.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Unfollows the user with the given id (User/Unfollow).
 */
public class UserUnfollowTask extends ApiTask {

	private long id;
	
	/**
	 * Same argument order as UserBlockTask and UserUnblockTask, with callback last, though ApiTask
	 * takes it second.
	 */
	public UserUnfollowTask(Context context, boolean showLoading, String message, long id, ApiCallback callback) {
		super(context, callback, message, showLoading);
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.unfollowUser(id);
	}

}
