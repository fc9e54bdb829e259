package jp.obtenor.app.cocoppa.entry.account;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.checkAccount with the user id, password and device id given at construction; the
 * returned string is the task's result.
 */
public class AccountCheckTask extends ApiTask {

	private String userId;
	private String password;
	private String deviceId;

	public AccountCheckTask(Context context, ApiCallback callback, boolean isProgress, String method, String userId, String password, String deviceId) {
		// ApiTask takes method before isProgress, the reverse of this constructor's order.
		super(context, callback, method, isProgress);
		this.userId = userId;
		this.password = password;
		this.deviceId = deviceId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.checkAccount(userId, password, deviceId);
	}
}
