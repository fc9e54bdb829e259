package jp.obtenor.app.cocoppa.network.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Follows several members in one User/Follow request: userIds is their ids joined by commas.
 */
public class FollowUsersRequest extends ApiTask {

	private final String userIds;

	public FollowUsersRequest(Context context, boolean showProgress, String api, String userIds, ApiCallback callback) {
		super(context, callback, api, showProgress);
		this.userIds = userIds;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.followUser(0, userIds);
	}
}
