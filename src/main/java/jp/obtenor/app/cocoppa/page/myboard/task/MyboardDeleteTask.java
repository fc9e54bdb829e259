/*
 * Deletes the myboard post with the given id through ApiClient2.deleteMyboard inside an ApiTask,
 * returning that call's string; the constructor takes onMemory before tag, reversing the
 * superclass order.
 */
package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class MyboardDeleteTask extends ApiTask {

	private long id;
	public MyboardDeleteTask(Context context, boolean onMemory,
			String tag, long id, ApiCallback callback) {
		super(context, callback, tag, onMemory);
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.deleteMyboard(id);
	}
}
