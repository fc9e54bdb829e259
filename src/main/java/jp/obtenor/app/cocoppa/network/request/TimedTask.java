package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Lookup by key and id with no loading indicator.
 */
public class TimedTask extends ApiTask {
	
	private String key;
	private long id,offset;
	
	public TimedTask(Context context, String url, String key, long id, ApiCallback callback) {
		super(context, callback, url, false);
		this.key = key;
		this.id = id;
		// Offset is always -1 for this task.
		this.offset = -1;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.createLike(key, id, offset);
	}
	

}
