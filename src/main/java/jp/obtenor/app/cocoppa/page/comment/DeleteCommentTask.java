/*
 * Deletes one comment of a target through the API client on a background call, using the target
 * type and id plus the comment id. The worker name passed in lets the callback recognize this
 * result.
 */
package jp.obtenor.app.cocoppa.page.comment;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class DeleteCommentTask extends ApiTask {

	private String targetType;
	private long targetId;
	private long commentId;

	public DeleteCommentTask(Context context, boolean hasLoading, String worker, String targetType, long targetId,
			long commentId, ApiCallback callback) {
		super(context, callback, worker, hasLoading);
		this.targetType = targetType;
		this.targetId = targetId;
		this.commentId = commentId;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The raw response string is returned as is for the callback.
		return ApiClient2.deleteComment(targetType, targetId, commentId);
	}
}
