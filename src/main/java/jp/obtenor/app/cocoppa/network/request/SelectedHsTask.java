/*
 * ApiTask with no inputs that calls ApiClient2.getHsSelected and returns its string unchanged.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class SelectedHsTask extends ApiTask {

	public SelectedHsTask(Context context, ApiCallback callback,
			String identifier) {
		// Progress is fixed to true, so callers cannot turn it off.
		super(context, callback, identifier, true);
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.getHsSelected();
	}
}
