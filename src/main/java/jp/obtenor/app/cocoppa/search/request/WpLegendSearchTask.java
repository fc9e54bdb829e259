/*
 * Loads one page of legend Wps through ApiClient2.getLegendWps. The constructor keeps the page and
 * page size, and gives the cache key and cache flag to the ApiTask base.
 */
package jp.obtenor.app.cocoppa.search.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class WpLegendSearchTask extends ApiTask{
	private int page;
	private int pageSize;

	public WpLegendSearchTask(Context context,ApiCallback callback,String cacheKey,boolean isCacheEnabled,
			  int page,int pageSize) {
		super(context, callback,cacheKey,isCacheEnabled);
		this.page=page;
		this.pageSize=pageSize;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getLegendWps(page, pageSize);
	}

}
