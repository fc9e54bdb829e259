package jp.obtenor.app.cocoppa.entry.account;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.checkAccount with the account type, mail address and SNS id it was built with; the
 * returned string is the task's result.
 */
public class AccountCheckTask extends ApiTask {

	private String accountType;
	private String mailAddress;
	private String snsId;

	public AccountCheckTask(Context context, ApiCallback callback, boolean isProgress, String method, String accountType, String mailAddress, String snsId) {
		// ApiTask takes method before isProgress, the reverse of this constructor's order.
		super(context, callback, method, isProgress);
		this.accountType = accountType;
		this.mailAddress = mailAddress;
		this.snsId = snsId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.checkAccount(accountType, mailAddress, snsId);
	}
}
