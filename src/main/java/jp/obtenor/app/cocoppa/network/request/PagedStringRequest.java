package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Pickup search by keyword. Only keyword and page vary; page size is fixed at 20, since at -1 and
 * mode at 0.
 */
public class PagedStringRequest extends ApiTask {

	private String keyword;
	private int mode;
	private long since;
	private int pageSize;
	private int page;

	public PagedStringRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, String keyword,
			int page) {
		super(context, callback, identifier, showProgress);
		this.keyword = keyword;
		this.page = page;
		pageSize = 20;
		this.since = -1;
		mode = 0;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchPickup(keyword, page, pageSize, since, mode);
	}

}
