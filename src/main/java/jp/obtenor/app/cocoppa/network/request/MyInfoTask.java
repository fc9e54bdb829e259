/*
 * Fetches the settings top data through ApiClient2.getSettingTop, optionally showing
 * loadingMessage. No request values are stored.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class MyInfoTask extends ApiTask {

	public MyInfoTask(Context context, ApiCallback callback,
			boolean showLoading, String loadingMessage) {
		// The constructor takes showLoading before the message but passes them to ApiTask in the
		// other order.
		super(context, callback, loadingMessage, showLoading);
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getSettingTop();
	}

}
