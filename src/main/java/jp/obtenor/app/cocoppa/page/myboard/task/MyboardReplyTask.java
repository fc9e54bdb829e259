package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class MyboardReplyTask extends ApiTask {
	private long rootMyboardId;
	private long replyMyboardId;
	private String comment;
	private String materialType;
	private long materialId;
	private long replyUserId;

	// Uses an empty materialType and a materialId of -1.
	public MyboardReplyTask(Context context, long rootMyboardId, long replyMyboardId,
			String comment, long replyUserId, String tag,
			boolean onMemory, ApiCallback callback) {
		this(context, rootMyboardId, replyMyboardId, comment, "", -1, replyUserId, tag, onMemory, callback);
	}
	
	/**
	 * Every field goes unchanged, in this order, to ApiClient2.postMyboardReply. Nothing is
	 * checked here, so a null comment or materialType reaches that call as given.
	 */
	public MyboardReplyTask(Context context, long rootMyboardId, long replyMyboardId,
			String comment, String materialType, long materialId, long replyUserId, String tag,
			boolean onMemory, ApiCallback callback) {
		super(context, callback, tag, onMemory);
		this.rootMyboardId = rootMyboardId;
		this.replyMyboardId = replyMyboardId;
		this.comment = comment;
		this.materialType = materialType;
		this.materialId = materialId;
		this.replyUserId = replyUserId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.postMyboardReply(rootMyboardId, replyMyboardId, comment, materialType,
				materialId, replyUserId);
	}
}
