package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Follows the user with the given id (User/Follow).
 */
public class UserFollowTask extends ApiTask {
	
	private long userId;
	
	private String userIds;
	
	public UserFollowTask(Context context, boolean showLoading, String url, long userId, ApiCallback callback) {
		super(context, callback, url, showLoading);
		this.userId = userId;
		// userIds is always "" for this task.
		this.userIds = "";
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.followUser(userId, userIds);
	}

}
