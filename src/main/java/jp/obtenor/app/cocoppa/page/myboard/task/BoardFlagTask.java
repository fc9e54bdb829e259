package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Despite the class name, this calls ApiClient2.searchMyboardList, passing enabled first, then id
 * and index.
 */
public class BoardFlagTask extends ApiTask {
	private boolean enabled;
	private long id;
	private int index;

	public BoardFlagTask(Context context, boolean enabled, long id, int index,
			String tag, boolean onMemory, ApiCallback callback) {
		super(context, callback, tag, onMemory);
		this.enabled = enabled;
		this.id = id;
		this.index = index;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.searchMyboardList(enabled, id, index);
	}
}
