package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;

/**
 * Icon search task that passes item params, scope, isgetIconId, paging, sort, tag ids and purchased
 * straight to ApiClient2.searchIcons.
 */
public class IconSearchTask extends ApiTask {
	private String keyword;
	private String keywordType;
	private ItemParams itemParams;
	private String scope;
	private int isgetIconId;
	private int page;
	private int limit;
	private String sort;
	private int[] tagIds;
	private int purchased;

	public IconSearchTask(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams itemParams,
			String scope, int isgetIconId, int page, int limit, String sort, int[] tagIds) {
		// The shorter form sends purchased 0.
		this(context, callback, showProgress, identifier, itemParams, scope, isgetIconId, page, limit, sort, tagIds, 0);
	}

	/**
	 * page and limit are passed through as given. No defaults or range checks are applied here.
	 */
	public IconSearchTask(Context context, ApiCallback callback, boolean showProgress, String identifier, ItemParams itemParams,
			String scope, int isgetIconId, int page, int limit, String sort, int[] tagIds, int purchased) {
		super(context, callback, identifier, showProgress);
		this.itemParams = itemParams;
		this.scope = scope;
		this.isgetIconId = isgetIconId;
		this.page = page;
		this.limit = limit;
		this.sort = sort;
		this.tagIds = tagIds;
		this.purchased = purchased;

	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchIcons(keyword, keywordType, itemParams, scope, isgetIconId, page, limit, sort, tagIds, purchased);
	}
}
