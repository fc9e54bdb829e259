/*
 * Fetches one page of use history from ApiClient2, with the offset and limit fixed when the task
 * is built; the callback, message and dialog flag are passed on to ApiTask.
 */
package jp.obtenor.app.cocoppa.store.info.tasks;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * 明細ある情報取得タスク
 * 
 */
public class DetailInfoTask extends ApiTask {

    private int offset;
    private int limit;

    public DetailInfoTask(Context context, ApiCallback callback, boolean showDialog, String message, int offset,
            int limit) {
        // ApiTask takes message before showDialog, the reverse of this constructor's order.
        super(context, callback, message, showDialog);
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getUseHistory(this.offset, this.limit);
    }
}
