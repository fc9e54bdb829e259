package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Searches users by a target type and search type. The argument order matches RankingSearchTask, with
 * showProgress before identifier.
 */
public class TargetUserSearchTask extends ApiTask {
	private String targetType;
	private String searchType;

	public TargetUserSearchTask(Context context,
			ApiCallback callback, boolean showProgress, String identifier,
			String targetType, String searchType) {
		super(context, callback, identifier, showProgress);
		this.targetType = targetType;
		this.searchType = searchType;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchUserByTarget(targetType, searchType);
	}
}
