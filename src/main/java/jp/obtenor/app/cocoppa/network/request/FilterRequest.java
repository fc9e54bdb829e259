package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

import java.util.List;

/**
 * User list search with kind "block". Only since and page are set by the constructor, so limit
 * stays -1, the strings stay empty and tags stays null.
 */
public class FilterRequest extends ApiTask {
	private long since = -1;
	private int page = -1;
	private int limit = -1;
	private String keyword = "";
	private String region = "";
	private String country = "";
	private String sortOrder = "";
	private String tag = "";
	private String author = "";
	private List<String> tags = null;
	private String kind = "block";

	public FilterRequest(Context context, ApiCallback callback, boolean showProgress, String identifier, long since, int page) {
		super(context, callback, identifier, showProgress);
		this.since = since;
		this.page = page;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchUserList(kind, since, page, limit, keyword, region, country, tag, sortOrder, author, tags);
	}

}
