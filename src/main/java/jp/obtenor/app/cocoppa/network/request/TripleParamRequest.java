package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes itemId, keyword and sortOrder unchanged to ApiClient2.thanksHs. Progress is always shown,
 * and nothing is validated here.
 */
public class TripleParamRequest extends ApiTask {
	private long itemId;
	private String keyword;
	private String sortOrder;

	public TripleParamRequest(Context context, ApiCallback callback,
			String identifier, long itemId, String keyword, String sortOrder) {
		super(context, callback, identifier, true);
		this.itemId = itemId;
		this.keyword = keyword;
		this.sortOrder = sortOrder;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.thanksHs(itemId, keyword, sortOrder);
	}
}
