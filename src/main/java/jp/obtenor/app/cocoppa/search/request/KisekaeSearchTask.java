/*
 * Searches kisekae content one page at a time through ApiClient2, storing the page and page size
 * for doInBackground.
 */
package jp.obtenor.app.cocoppa.search.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class KisekaeSearchTask extends ApiTask{
	private int page;
	private int pageSize;
	/**
	 * Takes the cache flag before the cache key, then swaps them into ApiTask's key-then-flag
	 * order.
	 */
	public KisekaeSearchTask(Context context,ApiCallback callback,boolean isCacheEnabled,String cacheKey,int page,int pageSize) {
		super(context,callback,cacheKey,isCacheEnabled);
		this.page= page;
		this.pageSize=pageSize;
	}
	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchKisekae(page, pageSize);
	}

}
