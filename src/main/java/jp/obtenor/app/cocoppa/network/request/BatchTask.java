package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.downloadHs. The url is "" and no loading indicator is shown.
 */
public class BatchTask extends ApiTask {
	
	private long userId, itemId;
	private long[] ids;
	private String[] names, tags;

	public BatchTask(Context context, long userId,
			long itemId, long[] ids, String[] names, String[] tags, ApiCallback callback) {
		super(context, callback, "", false);
		this.userId = userId;
		this.itemId = itemId;
		// The arrays are held by reference, not copied.
		this.ids = ids;
		this.names = names;
		this.tags = tags;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.downloadHs(userId, itemId, ids, names, tags);
	}

}
