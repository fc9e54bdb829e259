/*
 * Background task that may show a loading message and returns the string response for whatever API
 * path the caller supplies.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.requestApi with path as passed.
 */
public class PathTask extends ApiTask {
	
	private String path;
	
	public PathTask(Context context, boolean showLoading,
			String message, String path, ApiCallback callback) {
		// message goes to ApiTask for the loading display, while path is kept for the request.
		super(context, callback, message, showLoading);
		this.path = path;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.requestApi(path);
	}
	

}
