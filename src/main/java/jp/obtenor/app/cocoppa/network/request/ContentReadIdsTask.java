/*
 * Runs ApiClient2.readContentIds in the background with the allRead string from the constructor
 * and returns its string as the task result.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.readContentIds with allRead; a null allRead replaces the "" default.
 */
public class ContentReadIdsTask extends ApiTask {
	
	private String allRead = "";
	
	/**
	 * message is passed to ApiTask in the url position, after callback.
	 */
	public ContentReadIdsTask(Context context, boolean showLoading,
			String message, String allRead, ApiCallback callback) {
		super(context, callback, message, showLoading);
		this.allRead = allRead;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.readContentIds(allRead);
	}
	

}
