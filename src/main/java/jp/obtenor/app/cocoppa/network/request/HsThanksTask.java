package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes wpId, iconIds and comment unchanged to ApiClient2.thanksHs. Progress is always shown,
 * and nothing is validated here.
 */
public class HsThanksTask extends ApiTask {
	private long wpId;
	private String iconIds;
	private String comment;

	public HsThanksTask(Context context, ApiCallback callback,
			String identifier, long wpId, String iconIds, String comment) {
		super(context, callback, identifier, true);
		this.wpId = wpId;
		this.iconIds = iconIds;
		this.comment = comment;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.thanksHs(wpId, iconIds, comment);
	}
}
