package jp.obtenor.app.cocoppa.entry.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Takes no parameters. Its background work is only ApiClient2.logout, whose string becomes the
 * result.
 */
public class LogoutRequestTask extends ApiTask {

	public LogoutRequestTask(Context context, ApiCallback callback, boolean isProgress, String method) {
		super(context, callback, method, isProgress);
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.logout();
	}
}
