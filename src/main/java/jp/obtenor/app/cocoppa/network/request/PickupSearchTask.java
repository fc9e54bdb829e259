package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Pickup search by target type. Only targetType and page vary; page size is fixed at 20, userId at
 * -1 and random at 0.
 */
public class PickupSearchTask extends ApiTask {

	private String targetType;
	private int random;
	private long userId;
	private int pageSize;
	private int page;

	public PickupSearchTask(Context context, ApiCallback callback, boolean showProgress, String identifier, String targetType,
			int page) {
		super(context, callback, identifier, showProgress);
		this.targetType = targetType;
		this.page = page;
		pageSize = 20;
		this.userId = -1;
		random = 0;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchPickup(targetType, page, pageSize, userId, random);
	}

}
