package jp.obtenor.app.cocoppa.search.request;

import android.content.Context;

/**
 * The kisekae search request under the name its callers use: KisekaeSearchTask does the work.
 */
public class KisekaeSearchRequest extends KisekaeSearchTask {

	public KisekaeSearchRequest(Context context, ApiCallback callback, boolean isCacheEnabled, String cacheKey, int page, int pageSize) {
		super(context, callback, isCacheEnabled, cacheKey, page, pageSize);
	}
}
