/*
 * ApiTask that passes one keyword string to ApiClient2.getPurchasedIconImages and returns the
 * response string as it is.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class StringParamRequest extends ApiTask {
	private String keyword;

	/**
	 * Unlike its siblings, this constructor takes the callback last, after keyword, and reorders
	 * it for the ApiTask constructor.
	 */
	public StringParamRequest(Context context, boolean showProgress,
			String identifier, String keyword, ApiCallback callback) {
		super(context, callback, identifier, showProgress);
		this.keyword = keyword;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getPurchasedIconImages(keyword);
	}
}
