package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class BoardPostTask extends ApiTask {
	private long boardId;
	private long threadId;
	private String title;
	private String body;
	private long count;
	private long page;

	// Uses an empty body and a count of -1.
	public BoardPostTask(Context context, long boardId, long threadId,
			String title, long page, String tag,
			boolean onMemory, ApiCallback callback) {
		this(context, boardId, threadId, title, "", -1, page, tag, onMemory, callback);
	}
	
	/**
	 * Every field goes unchanged, in this order, to ApiClient2.postMyboardReply. Nothing is
	 * checked here, so a null title or body reaches that call as given.
	 */
	public BoardPostTask(Context context, long boardId, long threadId,
			String title, String body, long count, long page, String tag,
			boolean onMemory, ApiCallback callback) {
		super(context, callback, tag, onMemory);
		this.boardId = boardId;
		this.threadId = threadId;
		this.title = title;
		this.body = body;
		this.count = count;
		this.page = page;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.postMyboardReply(boardId, threadId, title, body,
				count, page);
	}
}
