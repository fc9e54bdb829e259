package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Like by target type and id with no loading indicator.
 */
public class LikeCreateTask extends ApiTask {
	
	private String targetType;
	private long targetId,folderId;
	
	public LikeCreateTask(Context context, String url, String targetType, long targetId, ApiCallback callback) {
		super(context, callback, url, false);
		this.targetType = targetType;
		this.targetId = targetId;
		// folderId is always -1 for this task.
		this.folderId = -1;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.createLike(targetType, targetId, folderId);
	}
	

}
