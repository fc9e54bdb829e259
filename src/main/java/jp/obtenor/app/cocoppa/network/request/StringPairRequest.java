package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes a ranking type and scope to ApiClient2.searchRanking. The constructor takes showProgress
 * before identifier.
 */
public class StringPairRequest extends ApiTask {
	private String key;
	private String value;

	public StringPairRequest(Context context,
			ApiCallback callback, boolean showProgress, String identifier,
			String key, String value) {
		super(context, callback, identifier, showProgress);
		this.key = key;
		this.value = value;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchRanking(key, value);
	}
}
