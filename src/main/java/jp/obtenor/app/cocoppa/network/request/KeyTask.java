package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Follows the user with the given id (User/Follow).
 */
public class KeyTask extends ApiTask {
	
	private long id;
	
	private String extra;
	
	public KeyTask(Context context, boolean showLoading, String url, long id, ApiCallback callback) {
		super(context, callback, url, showLoading);
		this.id = id;
		// extra is always "" for this task.
		this.extra = "";
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.followUser(id, extra);
	}

}
