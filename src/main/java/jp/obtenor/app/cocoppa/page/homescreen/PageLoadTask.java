package jp.obtenor.app.cocoppa.page.homescreen;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * apiName only labels the task; the request always goes to getHsDetail.
 */
public class PageLoadTask extends ApiTask {
    private int page, pageSize;
    private long userId;

    public PageLoadTask(Context context, ApiCallback callback, String apiName, long userId, int page, int pageSize, boolean isLoading) {
        super(context, callback, apiName, isLoading);

        this.userId = userId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected String doInBackground(Void... params) {
        // page and pageSize are sent exactly as given, with no bounds check.
        return ApiClient2.getHsDetail(userId, page, pageSize);
    }
}
