/*
 * Fetches color content for one target type as a string through ApiClient2, with the ApiTask base
 * receiving the context, the callback, the uri and the cache flag.
 */
package jp.obtenor.app.cocoppa.search.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class ColorListRequest extends ApiTask {
	private String targetType;

	/**
	 * The cache flag comes before the uri here, and the two are swapped into the base's order.
	 */
	public ColorListRequest(Context context, ApiCallback callback, boolean isCachEnabled, String uri, String targetType) {
		super(context, callback, uri, isCachEnabled);
		this.targetType = targetType;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getColorContent(targetType);
	}

}
