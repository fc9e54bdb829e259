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
	private String query;
	private long since;
	private int count;
	private String category;
	private String extra;
	private String region;
	private int sortType;
	private String author;
	private int startIndex;
	private int flags;
	private String[] keywords;
	private long minId;
	private long maxId;
	private int page;

	private SearchParams filter;
	private int[] ids;
	// true when built with a SearchParams filter; the request then uses the params-based query
	private boolean isAlternate = false;

	/**
	 * The field-list constructors never set offset or sortKey, so those searches send offset 0 and
	 * an empty sortKey.
	 */
	private int offset = 0;

	private String sortKey = "";

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, String query,
			long since, int count, String category, String extra, String region, int sortType, String author,
			int startIndex, int flags, String[] keywords, long minId, long maxId) {
		super(context, callback, identifier, showProgress);
		this.query = query;
		this.since = since;
		this.count = count;
		this.category = category;
		this.extra = extra;
		this.region = region;
		this.sortType = sortType;
		this.author = author;
		this.startIndex = startIndex;
		this.flags = flags;
		this.keywords = keywords;
		this.minId = minId;
		this.maxId = maxId;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, SearchParams filter,
			int count, int page, int sortType, String extra, int offset, String sortKey, int[] ids) {
		super(context, callback, identifier, showProgress);
		this.filter = filter;
		this.count = count;
		this.page = page;
		this.sortType = sortType;
		this.extra = extra;
		// A null filter leaves isAlternate false. doInBackground then falls back to searchHs, and
		// query, since and the other field-list values keep their defaults.
		if (filter != null) {
			isAlternate = true;
		}
		this.offset = offset;
		this.sortKey = sortKey;
		this.ids = ids;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, String query,
			long since, int count, int page) {
		// Delegates with empty strings, zeros and no keywords. page is set after this() because no
		// delegated constructor takes it.
		this(context, callback, showProgress, identifier, query, since, count, "", "", "", 0, "", 0, 0, null);
		this.page = page;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, long minId,
			long maxId, int count, int page) {
		// Uses the fixed query "used" with since 0, so the search is narrowed only by the
		// minId..maxId range.
		this(context, callback, showProgress, identifier, "used", 0, count, "", "", "", 0, "", 0, 0, null, minId, maxId);
		this.page = page;
	}

	public SearchRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, String query,
			long since, int count, String category, String extra, String region, int sortType, String author,
			int startIndex, int flags, String[] keywords) {
		// minId and maxId default to 0 in this form.
		this(context, callback, showProgress, identifier, query, since, count, category, extra, region, sortType, author,
				startIndex, flags, keywords, 0, 0);
	}

	@Override
	protected String doInBackground(Void... params) {
		return isAlternate == false ? ApiClient2.searchHs(query, since, count, category, extra, region, sortType, author,
				startIndex, flags, joinWithSpaces(keywords), minId, maxId, page, offset, sortKey) : ApiClient2.searchHsByParams(filter, count,
				page, extra, sortType, sortKey, offset, ids);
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
