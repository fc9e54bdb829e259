package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Posts an icon id with its title and package name; argument order is fixed by downloadIcon.
 */
public class IconDownloadTask extends ApiTask{
	private String title,packageName;
	private long iconId;
	
	public IconDownloadTask(Context context, boolean showLoading, String url, long iconId, String title,String packageName, ApiCallback callback) {
		super(context, callback, url, showLoading);
		this.title = title;
		this.iconId = iconId;
		this.packageName = packageName;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.downloadIcon(iconId, title, packageName);
	}

}
