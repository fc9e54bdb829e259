/*
 * Background task that sends an id list and an allRead string to ApiClient2.markContentRead and
 * returns its response. Both constructors hand url and showLoading to ApiTask in the same way.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Posts a list of content ids with an optional allRead string.
 */
public class StringListTask extends ApiTask {
	
	private List<String> ids;
	
	/**
	 * The shorter constructor keeps this "", while the longer one replaces it with whatever is
	 * passed, including null.
	 */
	private String allRead = "";
	
	public StringListTask(Context context, boolean showLoading,
			String url, List<String> ids, String allRead, ApiCallback callback) {
		super(context, callback, url, showLoading);
		// The id list is kept by reference, not copied, so later caller changes are sent.
		this.ids = ids;
		this.allRead = allRead;
	}
	
	/**
	 * Leaves allRead as "".
	 */
	public StringListTask(Context context, boolean showLoading, String url, List<String> ids, ApiCallback callback){
		super(context, callback, url, showLoading);
		this.ids = ids;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.markContentRead(ids, allRead);
	}
	

}
