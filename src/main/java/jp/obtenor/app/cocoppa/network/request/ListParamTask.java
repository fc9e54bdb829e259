package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.NameValue;

/**
 * Posts NameValue pairs, optionally with an id; no loading indicator.
 */
public class ListParamTask extends ApiTask {
	
	private ArrayList<NameValue> items;
	private long id;
	
	/**
	 * Uses -1 as the id when none is given.
	 */
	public ListParamTask(Context context, String url, ArrayList<NameValue> list, ApiCallback callback){
		this(context, url, -1, list, callback);
	}
	
	public ListParamTask(Context context, String url, long id, ArrayList<NameValue> list, ApiCallback callback) {
		super(context, callback, url, false);
		// Stored by reference; changes before doInBackground are sent.
		items = list;
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.deleteLikes(items, id);
	}
	

}
