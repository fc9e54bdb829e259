/*
 * Fetches one page of attention Wps for an id through ApiClient2.getAttentionWps. The id, page and
 * page size are fixed at construction, and the cache key and flag are handed to ApiTask.
 */
package jp.obtenor.app.cocoppa.search.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class WpAttentionSearchTask extends ApiTask{
	private long id;
	private int page;
	private int pageSize;

	public WpAttentionSearchTask(Context context,ApiCallback callback,String cacheKey,boolean isCacheEnabled,
			long id,int page,int pageSize) {
		super(context, callback,cacheKey,isCacheEnabled);
		this.id=id;
		this.page=page;
		this.pageSize=pageSize;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getAttentionWps(id, page, pageSize);
	}

}
