package jp.obtenor.app.cocoppa.entry.account;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * The background call is ApiClient2.deleteAccount with the account type passed in; the returned string is
 * the task's result.
 */
public class AccountRequestTask extends ApiTask {

	private String accountType;

	public AccountRequestTask(Context context, ApiCallback callback, boolean isProgress, String method, String accountType) {
		super(context, callback, method, isProgress);
		this.accountType = accountType;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.deleteAccount(accountType);
	}
}
