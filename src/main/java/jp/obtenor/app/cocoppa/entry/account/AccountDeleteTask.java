package jp.obtenor.app.cocoppa.entry.account;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes timestamp, page and keyword unchanged to ApiClient2.deleteUser, with no range check on
 * page or timestamp.
 */
public class AccountDeleteTask extends ApiTask {

	private long timestamp;
	private int page;
	private String keyword;

	public AccountDeleteTask(Context context, ApiCallback callback, boolean isProgress, String method, long timestamp, int page, String keyword) {
		super(context, callback, method, isProgress);
		this.timestamp = timestamp;
		this.page = page;
		this.keyword = keyword;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.deleteUser(timestamp, page, keyword);
	}
}
