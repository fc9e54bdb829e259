package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes key, label and id to ApiClient2.createMyboardPost. Constructor order differs from super:
 * tag and onMemory come last.
 */
public class NamedBoardTask extends ApiTask {
	private String key;
	private String label;
	private long id;

	public NamedBoardTask(Context context, String key, String label, long id,
			String tag, boolean onMemory, ApiCallback callback) {
		super(context, callback, tag, onMemory);
		this.key = key;
		this.label = label;
		this.id = id;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.createMyboardPost(key, label, id);
	}
}
