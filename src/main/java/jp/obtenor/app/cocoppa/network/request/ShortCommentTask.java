package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.getShortComments with the target type; the url is fixed to
 * "Content/ShortComment".
 */
public class ShortCommentTask extends ApiTask {
	
	private String targetType;
	
	public ShortCommentTask(Context context, ApiCallback callback, String targetType) {
		super(context, callback, "Content/ShortComment");
		this.targetType = targetType;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getShortComments(targetType);
	}

}
