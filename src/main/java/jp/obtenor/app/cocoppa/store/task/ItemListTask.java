package jp.obtenor.app.cocoppa.store.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.searchStore with name, value and count. The cacheKey and cacheEnabled flag are
 * passed to ApiTask.
 */
public class ItemListTask extends ApiTask {
    private String name;
    private String value;
    private int count;

    public ItemListTask(Context context, ApiCallback apiCallback, String cacheKey, boolean cacheEnabled, String name, String value, int count) {
        super(context, apiCallback, cacheKey, cacheEnabled);
        this.name = name;
        this.value = value;
        this.count = count;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Arguments are passed as given, and null strings are not checked here.
        return ApiClient2.searchStore(name, value, count);
    }
}
