package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Paged likes search for one group. The page size is 20 unless given explicitly.
 */
public class PagedRequest extends ApiTask {
	private long groupId;
	private int page;
	private int pageSize;
	private String query;

	public PagedRequest(Context context, String identifier, long id, int page, Boolean showProgress, ApiCallback callback) {
		this(context, identifier, id, page, 20, showProgress, callback);
	}

	public PagedRequest(Context context, String identifier, long id, int page, String searchWords, Boolean showProgress,
			ApiCallback callback) {
		// query is assigned after delegation because the delegated constructor does not take it.
		// Without searchWords it stays null.
		this(context, identifier, id, page, 20, showProgress, callback);
		query = searchWords;
	}

	public PagedRequest(Context context, String identifier, long groupId, int page, int pageSize, Boolean showProgress,
			ApiCallback callback) {
		// showProgress is a Boolean, so passing null throws NullPointerException on unboxing.
		super(context, callback, identifier, showProgress.booleanValue());
		this.groupId = groupId;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return ApiClient2.searchLikes(groupId, page, pageSize, query);
	}
}
