/*
 * Calls ApiClient2.getUserInfo in the background with no arguments and returns its string as the
 * task result; url only goes to ApiTask.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class CurrentUserInfoTask extends ApiTask {

	/**
	 * Always shows the loading indicator.
	 */
	public CurrentUserInfoTask(Context context, String url, ApiCallback callback) {
		super(context, callback, url, true);
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getUserInfo();
	}
	

}
