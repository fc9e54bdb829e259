package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes comment, materialType and materialId to ApiClient2.createMyboardPost. Constructor order differs from super:
 * tag and onMemory come last.
 */
public class MyboardCreateTask extends ApiTask {
	private String comment;
	private String materialType;
	private long materialId;

	public MyboardCreateTask(Context context, String comment, String materialType, long materialId,
			String tag, boolean onMemory, ApiCallback callback) {
		super(context, callback, tag, onMemory);
		this.comment = comment;
		this.materialType = materialType;
		this.materialId = materialId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.createMyboardPost(comment, materialType, materialId);
	}
}
