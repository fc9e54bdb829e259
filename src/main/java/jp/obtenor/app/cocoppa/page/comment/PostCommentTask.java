/*
 * Creates a comment or a reply on a target through the API client. The two constructors differ
 * only in the reply id. The plain-post constructor stores -1, the same value the comment screen
 * uses to mean "not a reply", and the request itself is sent from doInBackground.
 */
package jp.obtenor.app.cocoppa.page.comment;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class PostCommentTask extends ApiTask {

	private String targetType;
	private String text;
	private long targetId;
	private long replyId;

	public PostCommentTask(Context context, boolean hasLoading, String worker, String targetType, long targetId,
			long replyId,
			String text, ApiCallback callback) {
		super(context, callback, worker, hasLoading);
		this.targetType = targetType;
		this.targetId = targetId;
		this.replyId = replyId;
		this.text = text;
	}

	/**
	 * Same as the reply constructor, with replyId fixed at -1.
	 */
	public PostCommentTask(Context context, boolean hasLoading, String worker, String targetType, long targetId, String text, ApiCallback callback) {
		super(context, callback, worker, hasLoading);
		this.targetType = targetType;
		this.targetId = targetId;
		this.replyId = -1;
		this.text = text;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The reply id is always sent, including -1 for a plain post.
		return ApiClient2.createComment(targetType, targetId, replyId, text);
	}
}
