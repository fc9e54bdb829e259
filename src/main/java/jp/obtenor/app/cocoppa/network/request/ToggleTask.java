package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Chooses between the application list and its tutorial form, keyed on the alternate flag.
 */
public class ToggleTask extends ApiTask {
	
	/**
	 * Nothing here sets this, so the default request is the one sent.
	 */
	private boolean alternate = false;
	
	public ToggleTask(Context context, ApiCallback callback, boolean showLoading, String url) {
		super(context, callback, url, showLoading);
		
	}

	@Override
	protected String doInBackground(Void... params) {
		if(this.alternate){
			return ApiClient2.getTutorialContent();
		}else{
			return ApiClient2.getApplicationContent();
		}
	}
	
	

}
