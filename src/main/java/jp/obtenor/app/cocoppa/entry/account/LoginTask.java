/*
 * Logs a user in through ApiClient2.loginUser on the task's background thread and hands the
 * returned string back as the task's result. The seven values are stored by the constructor and
 * are not read again until doInBackground runs.
 */
package jp.obtenor.app.cocoppa.entry.account;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class LoginTask extends ApiTask {

	private String accountType;
	private String mailAddress;
	private String password;
	private String snsId;
	private String accessToken;
	private String tokenKey;
	private String tokenSecret;

	public LoginTask(Context context, ApiCallback callback, boolean isProgress, String method, String accountType, String mailAddress, String password, String snsId, String accessToken, String tokenKey, String tokenSecret) {
		super(context, callback, method, isProgress);
		this.accountType = accountType;
		this.mailAddress = mailAddress;
		this.password = password;
		this.snsId = snsId;
		this.accessToken = accessToken;
		this.tokenKey = tokenKey;
		this.tokenSecret = tokenSecret;
	}

	@Override
	protected String doInBackground(Void... params) {
		// All seven stored values are passed in constructor order, unchecked, so any null given to
		// the constructor reaches loginUser as is.
		return ApiClient2.loginUser(accountType, mailAddress, password, snsId, accessToken, tokenKey, tokenSecret);
	}
}
