/*
 * Fetches one page of comments for a target through the API client. The worker name given at
 * construction is what the caller's callback checks to tell a full page from its single "mine"
 * lookup.
 */
package jp.obtenor.app.cocoppa.page.comment;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class SearchCommentTask extends ApiTask {

	private String targetType;
	private long targetId;
	private int pageSize;
	private long page;

	/**
	 * Default page size of 20, the same figure the comment screen uses when it counts the comments
	 * still left to load.
	 */
	public SearchCommentTask(Context context, boolean hasLoading, String worker, String targetType, long targetId, long page, ApiCallback callback) {
		super(context, callback, worker, hasLoading);
		this.targetType = targetType;
		this.targetId = targetId;
		this.page = page;
		this.pageSize = 20;
	}

	/**
	 * Takes an explicit page size; the comment screen uses size 1 to fetch just the user's newest
	 * comment.
	 */
	public SearchCommentTask(Context context, boolean hasLoading, String worker, String targetType, long targetId, long page, int pageSize, ApiCallback callback) {
		super(context, callback, worker, hasLoading);
		this.targetType = targetType;
		this.targetId = targetId;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchComments(targetType, targetId, page, pageSize);
	}
}
