/*
 * Fetches one page of purchase history from ApiClient2 using the offset and limit stored at
 * construction, and returns the string ApiClient2 gives back.
 */
package jp.obtenor.app.cocoppa.store.info.tasks;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * ページあるの情報取得タスク
 * 
 */
public class PagedInfoTask extends ApiTask {

    private int offset;
    private int limit;

    public PagedInfoTask(Context context, ApiCallback callback, boolean showDialog, String message, int offset,
            int limit) {
        // Message comes before showDialog here, matching ApiTask's order rather than this
        // constructor's.
        super(context, callback, message, showDialog);
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getPurchaseHistory(this.offset, this.limit);
    }
}
