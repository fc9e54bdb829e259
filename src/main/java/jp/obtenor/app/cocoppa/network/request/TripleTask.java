package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Posts an icon id with its title and package name; argument order is fixed by downloadIcon.
 */
public class TripleTask extends ApiTask{
	private String name,type;
	private long id;
	
	public TripleTask(Context context, boolean showLoading, String url, long id, String name,String type, ApiCallback callback) {
		super(context, callback, url, showLoading);
		this.name = name;
		this.id = id;
		this.type = type;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.downloadIcon(id, name, type);
	}

}
