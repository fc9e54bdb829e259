package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;

/**
 * Wallpaper search task whose arguments go straight to ApiClient2.searchWps.
 */
public class IndexedRequest extends ApiTask {
	private String title;
	private String tag;
	private ItemParams filter;
	private String author;
	private int sortType;
	private int offset;
	private int limit;
	private String region;
	private int[] ids;
	private int flag;
	private int mode;

	public IndexedRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams filter,
			String author, int sortType, int offset, int limit, String region) {
		// The shorter form sends flag 0, null ids and mode 0.
		this(context, callback, showProgress, identifier, filter, author, sortType, offset, limit, region, 0, null, 0);
	}

	/**
	 * Here flag comes before ids, unlike ArrayRequest where ids comes before flags.
	 */
	public IndexedRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams filter,
			String author, int sortType, int offset, int limit, String region, int flag, int[] ids, int mode) {
		super(context, callback, identifier, showProgress);
		this.filter = filter;
		this.author = author;
		this.sortType = sortType;
		this.offset = offset;
		this.limit = limit;
		this.region = region;
		this.flag = flag;
		this.ids = ids;
		this.mode = mode;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchWps(title, tag, filter, author, sortType, offset, limit, region, flag, ids, mode);
	}
}
