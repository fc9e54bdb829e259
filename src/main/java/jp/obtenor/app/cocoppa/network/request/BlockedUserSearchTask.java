package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

import java.util.List;

/**
 * User list search with search type "block". Only userId and page are set by the constructor, so
 * count stays -1, the strings stay empty and tasteIds stays null.
 */
public class BlockedUserSearchTask extends ApiTask {
	private long userId = -1;
	private int page = -1;
	private int count = -1;
	private String keyword = "";
	private String accountType = "";
	private String accessToken = "";
	private String tokenSecret = "";
	private String tokenKey = "";
	private String snsId = "";
	private List<String> tasteIds = null;
	private String searchType = "block";

	public BlockedUserSearchTask(Context context, ApiCallback callback, boolean showProgress, String identifier, long userId, int page) {
		super(context, callback, identifier, showProgress);
		this.userId = userId;
		this.page = page;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchUserList(searchType, userId, page, count, keyword, accountType, accessToken, tokenKey, tokenSecret, snsId, tasteIds);
	}

}
