package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.NameValue;

/**
 * Posts NameValue pairs, optionally with a folder id; no loading indicator.
 */
public class LikeDeleteTask extends ApiTask {
	
	private ArrayList<NameValue> targets;
	private long folderId;
	
	/**
	 * Uses -1 as the folder id when none is given.
	 */
	public LikeDeleteTask(Context context, String url, ArrayList<NameValue> list, ApiCallback callback){
		this(context, url, -1, list, callback);
	}
	
	public LikeDeleteTask(Context context, String url, long folderId, ArrayList<NameValue> list, ApiCallback callback) {
		super(context, callback, url, false);
		// Stored by reference; changes before doInBackground are sent.
		targets = list;
		this.folderId = folderId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.deleteLikes(targets, folderId);
	}
	

}
