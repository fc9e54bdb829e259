/*
 * Holds a target type, page, limit and user id, all final, and doInBackground returns
 * ApiClient2.searchPickup's string for them unchanged.
 */
package jp.obtenor.app.cocoppa.network.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Pickup/Search: the members picked up for a target type ("all", "icon", ...), one page at a time.
 */
public class PickupSearchRequest extends ApiTask {

	private final String targetType;
	private final int page;
	private final int limit;
	private final long userId;

	public PickupSearchRequest(Context context, ApiCallback callback, boolean showProgress, String api,
			String targetType, int page, int limit, long userId) {
		// api goes only to ApiTask; doInBackground does not use it.
		super(context, callback, api, showProgress);
		this.targetType = targetType;
		this.page = page;
		this.limit = limit;
		this.userId = userId;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The fifth searchPickup argument is always 0 here, and no constructor parameter can set
		// it.
		return ApiClient2.searchPickup(targetType, page, limit, userId, 0);
	}
}
