/*
 * Fetches the account withdrawal reasons in the background through ApiClient2.getWithdrawalShow
 * and passes the response to the callback; the progress flag is fixed to true.
 */
package jp.obtenor.app.cocoppa.extra.alert;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class WithdrawalReasonTask extends ApiTask {

    public WithdrawalReasonTask(Context context, ApiCallback callback, String targetUrl) {
        super(context, callback, targetUrl, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getWithdrawalShow();
    }
}
