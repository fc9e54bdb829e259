package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.SearchParams;

/**
 * Runs one of two searches. With a non-null SearchParams filter it runs the params-based search;
 * otherwise it runs the field-list search through searchHs.
 */
public class SearchRequest extends ApiTask {
	private String searchType;
	private long userId;
	private int page;
	private String targetType;
	private String sort;
	private String keyword;
	private int count;
	private String unusedCategoryId;
	private int hsCategoryId;
	private int colorId;
	private String[] tags;
	private long iconId;
	private long wpId;
	private int limit;

	private SearchParams searchParams;
	private int[] tagIds;
	// true when built with a SearchParams filter; the request then uses the params-based query
	private boolean isAlternate = false;

	/**
	 * The field-list constructors never set loungeFlg or scope, so those searches send loungeFlg 0
	 * and an empty scope.
	 */
	private int loungeFlg = 0;

	private String scope = "";

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, String searchType,
			long userId, int page, String targetType, String sort, String keyword, int count, String unusedCategoryId,
			int hsCategoryId, int colorId, String[] tags, long iconId, long wpId) {
		super(context, callback, identifier, showProgress);
		this.searchType = searchType;
		this.userId = userId;
		this.page = page;
		this.targetType = targetType;
		this.sort = sort;
		this.keyword = keyword;
		this.count = count;
		this.unusedCategoryId = unusedCategoryId;
		this.hsCategoryId = hsCategoryId;
		this.colorId = colorId;
		this.tags = tags;
		this.iconId = iconId;
		this.wpId = wpId;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, SearchParams searchParams,
			int page, int limit, int count, String sort, int loungeFlg, String scope, int[] tagIds) {
		super(context, callback, identifier, showProgress);
		this.searchParams = searchParams;
		this.page = page;
		this.limit = limit;
		this.count = count;
		this.sort = sort;
		// A null filter leaves isAlternate false. doInBackground then falls back to searchHs, and
		// searchType, userId and the other field-list values keep their defaults.
		if (searchParams != null) {
			isAlternate = true;
		}
		this.loungeFlg = loungeFlg;
		this.scope = scope;
		this.tagIds = tagIds;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, String searchType,
			long userId, int page, int limit) {
		// Delegates with empty strings, zeros and no tags. limit is set after this() because no
		// delegated constructor takes it.
		this(context, callback, showProgress, identifier, searchType, userId, page, "", "", "", 0, "", 0, 0, null);
		this.limit = limit;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, long iconId,
			long wpId, int page, int limit) {
		// Uses the fixed search type "used" with userId 0, so the search is narrowed only by
		// iconId and wpId.
		this(context, callback, showProgress, identifier, "used", 0, page, "", "", "", 0, "", 0, 0, null, iconId, wpId);
		this.limit = limit;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, String searchType,
			long userId, int page, String targetType, String sort, String keyword, int count, String unusedCategoryId,
			int hsCategoryId, int colorId, String[] tags) {
		// iconId and wpId default to 0 in this form.
		this(context, callback, showProgress, identifier, searchType, userId, page, targetType, sort, keyword, count, unusedCategoryId,
				hsCategoryId, colorId, tags, 0, 0);
	}

	@Override
	protected String doInBackground(Void... params) {
		return isAlternate == false ? ApiClient2.searchHs(searchType, userId, page, targetType, sort, keyword, count, unusedCategoryId,
				hsCategoryId, colorId, joinWithSpaces(tags), iconId, wpId, limit, loungeFlg, scope) : ApiClient2.searchHsByParams(searchParams, page,
				limit, sort, count, scope, loungeFlg, tagIds);
	}

	/**
	 * Joins keywords with single spaces, so {"a","b","c"} gives "a b c". A null or empty array
	 * gives "".
	 */
	protected String joinWithSpaces(String[] keywords) {
		String result = "";
		if (keywords == null) {
			return result;
		}

		if (keywords.length == 0) {
			return result;
		}

		for (int i = 0; i < keywords.length; i++) {
			result += keywords[i];
			if (i != keywords.length - 1) {
				result += " ";
			}
		}
		return result;
	}

}
