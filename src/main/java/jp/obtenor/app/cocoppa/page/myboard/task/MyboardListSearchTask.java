/*
 * Keeps isOneself, userId and page, and doInBackground returns ApiClient2.searchMyboardList's
 * string for them; tag and onMemory go only to ApiTask, which receives callback before them.
 */
package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.searchMyboardList, passing isOneself first, then userId
 * and page.
 */
public class MyboardListSearchTask extends ApiTask {
	private boolean isOneself;
	private long userId;
	private int page;

	public MyboardListSearchTask(Context context, boolean isOneself, long userId, int page,
			String tag, boolean onMemory, ApiCallback callback) {
		super(context, callback, tag, onMemory);
		this.isOneself = isOneself;
		this.userId = userId;
		this.page = page;
	}

	@Override
	protected String doInBackground(Void... params) {
		// No value is checked, so the given userId is sent even when isOneself is true.
		return ApiClient2.searchMyboardList(isOneself, userId, page);
	}
}
