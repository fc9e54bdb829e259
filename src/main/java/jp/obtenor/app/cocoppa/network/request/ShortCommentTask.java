package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.getShortComments with the comment text; the url is fixed to
 * "Content/ShortComment".
 */
public class ShortCommentTask extends ApiTask {
	
	private String comment;
	
	public ShortCommentTask(Context context, ApiCallback callback, String comment) {
		super(context, callback, "Content/ShortComment");
		this.comment = comment;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getShortComments(comment);
	}

}
