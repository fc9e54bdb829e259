/*
 * Fetches tag content from ApiClient2 with no parameters. The constructor only forwards the
 * context, callback, uri and cache flag to ApiTask, reordering the last two.
 */
package jp.obtenor.app.cocoppa.search.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class TagListRequest extends ApiTask {

	public TagListRequest(Context context, ApiCallback callback, boolean isCachEnabled, String uri) {
		super(context, callback, uri, isCachEnabled);
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getTagContent();
	}

}
