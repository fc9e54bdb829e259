package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Posts a string list with an optional extra string.
 */
public class StringListTask extends ApiTask {
	
	private List<String> items;
	
	private String extra = "";
	
	public StringListTask(Context context, boolean showLoading,
			String message, List<String> keys, String item, ApiCallback callback) {
		super(context, callback, message, showLoading);
		this.items = keys;
		this.extra = item;
	}
	
	/**
	 * Leaves extra as "".
	 */
	public StringListTask(Context context, boolean showLoading, String message, List<String> keys, ApiCallback callback){
		super(context, callback, message, showLoading);
		this.items = keys;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.markContentRead(items, extra);
	}
	

}
