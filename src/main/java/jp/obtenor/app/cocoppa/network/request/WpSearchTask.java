/*
 * Collects wallpaper search criteria in fields at construction, and doInBackground hands all
 * eleven fields in one call to ApiClient2.searchWps, returning its string unchanged. The short
 * constructor delegates to the full one, so field assignment happens in one place.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;

/**
 * Wallpaper search task whose arguments go straight to ApiClient2.searchWps.
 */
public class WpSearchTask extends ApiTask {
	private String keyword;
	private String keywordType;
	private ItemParams itemParams;
	private String scope;
	private int isgetWpId;
	private int page;
	private int limit;
	private String sort;
	/**
	 * The array reference is stored as given, so changes the caller makes to it before
	 * doInBackground runs reach the request.
	 */
	private int[] tagIds;
	private int size;
	private int purchased;

	public WpSearchTask(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams itemParams,
			String scope, int isgetWpId, int page, int limit, String sort) {
		// The shorter form sends size 0, null tagIds and purchased 0.
		this(context, callback, showProgress, identifier, itemParams, scope, isgetWpId, page, limit, sort, 0, null, 0);
	}

	/**
	 * Here size comes before tagIds, as in searchWps. IconSearchTask has no size.
	 */
	public WpSearchTask(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams itemParams,
			String scope, int isgetWpId, int page, int limit, String sort, int size, int[] tagIds, int purchased) {
		super(context, callback, identifier, showProgress);
		this.itemParams = itemParams;
		this.scope = scope;
		this.isgetWpId = isgetWpId;
		this.page = page;
		this.limit = limit;
		this.sort = sort;
		this.size = size;
		this.tagIds = tagIds;
		this.purchased = purchased;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Argument order must match searchWps's parameter list; isgetWpId, page, limit, size and
		// purchased are all int, so a slip would still compile.
		return ApiClient2.searchWps(keyword, keywordType, itemParams, scope, isgetWpId, page, limit, sort, size, tagIds, purchased);
	}
}
