/*
 * Fetches text with ApiClient.fetchUrlText(key) in the background, optionally showing message
 * while it runs.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class StringTask extends ApiTask {

	/**
	 * key goes to the fetch, while message is passed only to ApiTask.
	 */
	String key;
	
	public StringTask(Context context, boolean showLoading, String message, String key, ApiCallback callback) {
		super(context, callback, message, showLoading);
		this.key = key;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient.fetchUrlText(key);
	}
	

}
