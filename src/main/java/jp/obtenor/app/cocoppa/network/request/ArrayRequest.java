package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;

/**
 * Icon search task that passes filter, author, sort, paging, region, ids and flags straight to
 * ApiClient2.searchIcons.
 */
public class ArrayRequest extends ApiTask {
	private String title;
	private String tag;
	private ItemParams filter;
	private String author;
	private int sortType;
	private int offset;
	private int limit;
	private String region;
	private int[] ids;
	private int flags;

	public ArrayRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams filter,
			String author, int sortType, int offset, int limit, String region, int[] ids) {
		// The shorter form sends flags 0.
		this(context, callback, showProgress, identifier, filter, author, sortType, offset, limit, region, ids, 0);
	}

	/**
	 * offset and limit are passed through as given. No defaults or range checks are applied here.
	 */
	public ArrayRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams filter,
			String author, int sortType, int offset, int limit, String region, int[] ids, int flags) {
		super(context, callback, identifier, showProgress);
		this.filter = filter;
		this.author = author;
		this.sortType = sortType;
		this.offset = offset;
		this.limit = limit;
		this.region = region;
		this.ids = ids;
		this.flags = flags;

	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchIcons(title, tag, filter, author, sortType, offset, limit, region, ids, flags);
	}
}
