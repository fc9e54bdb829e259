package jp.obtenor.app.cocoppa.entry.api;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Sends the stored mail address to ApiClient2.forgetPassword off the main thread and returns its raw
 * response.
 */
public class ForgetPasswordTask extends ApiTask {

	private String mailAddress;

	public ForgetPasswordTask(Context context, ApiCallback callback, boolean isProgress, String method, String mailAddress) {
		super(context, callback, method, isProgress);
		this.mailAddress = mailAddress;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.forgetPassword(mailAddress);
	}
}
