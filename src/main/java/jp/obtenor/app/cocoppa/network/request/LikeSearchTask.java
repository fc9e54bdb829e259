package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Paged likes search for one folder. The page size is 20 unless given explicitly.
 */
public class LikeSearchTask extends ApiTask {
	private long folderId;
	private int page;
	private int pageSize;
	private String targetType;

	public LikeSearchTask(Context context, String identifier, long folderId, int page, Boolean showProgress, ApiCallback callback) {
		this(context, identifier, folderId, page, 20, showProgress, callback);
	}

	public LikeSearchTask(Context context, String identifier, long folderId, int page, String targetType, Boolean showProgress,
			ApiCallback callback) {
		// targetType is assigned after delegation because the delegated constructor lacks it.
		// Without it, targetType stays null.
		this(context, identifier, folderId, page, 20, showProgress, callback);
		this.targetType = targetType;
	}

	public LikeSearchTask(Context context, String identifier, long folderId, int page, int pageSize, Boolean showProgress,
			ApiCallback callback) {
		// showProgress is a Boolean, so passing null throws NullPointerException on unboxing.
		super(context, callback, identifier, showProgress.booleanValue());
		this.folderId = folderId;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return ApiClient2.searchLikes(folderId, page, pageSize, targetType);
	}
}
