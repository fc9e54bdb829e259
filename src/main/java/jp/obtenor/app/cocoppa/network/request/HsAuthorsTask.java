/*
 * ApiTask that fetches the authors for one id through ApiClient2.getHsAuthors, with progress
 * always shown.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class HsAuthorsTask extends ApiTask {
	private long id;

	public HsAuthorsTask(Context context, ApiCallback callback,
			String identifier, long id) {
		super(context, callback, identifier, true);
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The response string from ApiClient2 becomes the task's result unchanged, and no parsing
		// happens here.
		return ApiClient2.getHsAuthors(id);
	}
}
