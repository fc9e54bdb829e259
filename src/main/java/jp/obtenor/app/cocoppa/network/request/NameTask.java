package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.readContentIds with name; a null name replaces the "" default.
 */
public class NameTask extends ApiTask {
	
	private String name = "";
	
	public NameTask(Context context, boolean showLoading,
			String message, String name, ApiCallback callback) {
		super(context, callback, message, showLoading);
		this.name = name;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.readContentIds(name);
	}
	

}
