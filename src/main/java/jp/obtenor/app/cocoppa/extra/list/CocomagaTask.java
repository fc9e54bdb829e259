package jp.obtenor.app.cocoppa.extra.list;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches one page of Cocomaga entries. allRead starts at 0 and nothing in this class changes
 * it.
 */
public class CocomagaTask extends ApiTask {

    private int page;
    private int limit;
    private int allRead;

    public CocomagaTask(Context context, ApiCallback callback, boolean showProgress,
            String targetUrl, int page, int limit) {
        super(context, callback, targetUrl, showProgress);
        this.page = page;
        this.limit = limit;
        allRead = 0;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getCocomaga(page, limit, allRead);
    }
}
