/*
 * Stores rankingType and scope at construction, and doInBackground returns the string from
 * ApiClient2.searchRanking for them unchanged, while context, callback, identifier and
 * showProgress go only to ApiTask.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes a ranking type and scope to ApiClient2.searchRanking. The constructor takes showProgress
 * before identifier.
 */
public class RankingSearchTask extends ApiTask {
	private String rankingType;
	private String scope;

	public RankingSearchTask(Context context,
			ApiCallback callback, boolean showProgress, String identifier,
			String rankingType, String scope) {
		super(context, callback, identifier, showProgress);
		this.rankingType = rankingType;
		this.scope = scope;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Nothing is checked here, so a null rankingType or scope reaches searchRanking as given.
		return ApiClient2.searchRanking(rankingType, scope);
	}
}
