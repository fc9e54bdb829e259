package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Searches users by a key and value. The argument order matches StringPairRequest, with
 * showProgress before identifier.
 */
public class KeyValueRequest extends ApiTask {
	private String key;
	private String value;

	public KeyValueRequest(Context context,
			ApiCallback callback, boolean showProgress, String identifier,
			String key, String value) {
		super(context, callback, identifier, showProgress);
		this.key = key;
		this.value = value;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchUserByTarget(key, value);
	}
}
