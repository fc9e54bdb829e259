/*
 * Runs ApiClient2.sendAccountMail as a background ApiTask with no inputs of its own; the
 * constructor only forwards context, callback, API name and dialog flag to ApiTask.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;

public class AccountMailTask extends ApiTask {

	public AccountMailTask(Context context, ApiCallback callback,
			boolean isDialogShow, String apiName) {
		super(context, callback, apiName, isDialogShow);
	}

	@Override
	protected String doInBackground(Void... args) {
		return ApiClient2.sendAccountMail();
	}

}
