/*
 * Background task that sends a list of serializable name/value targets and a destination folder id
 * to ApiClient2.copyLikes, and returns its string response.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.SerialNameValue;

/**
 * Posts SerialNameValue pairs with a folder id; the loading indicator is always shown.
 */
public class LikeCopyTask extends ApiTask {
	
	private ArrayList<SerialNameValue> targets;
	private long folderId;
	
	public LikeCopyTask(Context context, String url, ArrayList<SerialNameValue> targets, long folderId, ApiCallback callback){
		super(context, callback, url, true);
		// The list is kept by reference, so caller changes made before doInBackground runs are
		// sent.
		this.targets = targets;
		this.folderId = folderId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.copyLikes(targets, folderId);
	}

}
