package jp.obtenor.app.cocoppa.entry.api;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Sends the stored code to ApiClient2.forgetPassword off the main thread and returns its raw
 * response.
 */
public class AccountApiTask extends ApiTask {

	private String code;

	public AccountApiTask(Context context, ApiCallback callback, boolean isProgress, String method, String code) {
		super(context, callback, method, isProgress);
		this.code = code;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.forgetPassword(code);
	}
}
