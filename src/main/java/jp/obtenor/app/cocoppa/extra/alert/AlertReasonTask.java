/*
 * Fetches the report reasons for one target type in the background through ApiClient2 and hands
 * the response string to the ApiTask callback, with the progress flag set to true.
 */
package jp.obtenor.app.cocoppa.extra.alert;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class AlertReasonTask extends ApiTask {
	private String mTargetType;

	public AlertReasonTask(Context context,String targetType, ApiCallback callback, String targetUrl) {
		super(context, callback, targetUrl, true);
		mTargetType = targetType;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getAlertReasons(mTargetType);
	}
}
