/*
 * Background API task that deletes one wallpaper: doInBackground sends the id stored by the
 * constructor to ApiClient2.deleteWp and returns that response string for ApiTask to handle.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class WallpaperDeleteTask extends ApiTask{
	
	private String wpId;
	
	public WallpaperDeleteTask(Context context, String what, String id, ApiCallback callback){
		super(context, callback, what, true);
		this.wpId = id;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return ApiClient2.deleteWp(wpId);
	}
}
