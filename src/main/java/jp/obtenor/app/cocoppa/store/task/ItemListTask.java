package jp.obtenor.app.cocoppa.store.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.searchStore with type, sort and page. The cacheKey and cacheEnabled flag are
 * passed to ApiTask.
 */
public class ItemListTask extends ApiTask {
    private String type;
    private String sort;
    private int page;

    public ItemListTask(Context context, ApiCallback apiCallback, String cacheKey, boolean cacheEnabled, String type, String sort, int page) {
        super(context, apiCallback, cacheKey, cacheEnabled);
        this.type = type;
        this.sort = sort;
        this.page = page;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Arguments are passed as given, and null strings are not checked here.
        return ApiClient2.searchStore(type, sort, page);
    }
}
