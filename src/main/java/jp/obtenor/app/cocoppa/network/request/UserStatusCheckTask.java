/*
 * Holds no request data: doInBackground returns ApiClient2.getUserStatusCheck() as is.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.getUserStatusCheck.
 */
public class UserStatusCheckTask extends ApiTask {

	public UserStatusCheckTask(Context context, boolean showLoading,
			String message, ApiCallback callback) {
		// Callback moves ahead of message to fit ApiTask's order; message and showLoading go
		// nowhere else.
		super(context, callback, message, showLoading);
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getUserStatusCheck();
	}

}
