/*
 * Unblocks the user with the given id through ApiClient2.unblockUser in the background and returns
 * the response string.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class UserUnblockTask extends ApiTask {

	private long id; 
	
	public UserUnblockTask(Context context, boolean showLoading, String url, long id, ApiCallback callback) {
		// url and showLoading go only to ApiTask, and the request itself uses only id.
		super(context, callback, url, showLoading);
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.unblockUser(id);
	}
	
}
