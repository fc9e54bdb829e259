/*
 * Background API task that calls ApiClient2.unpurchaseHs with the item id given at construction
 * and returns its reply string; the context, callback, endpoint name and background flag go to
 * ApiTask.
 */
package jp.obtenor.app.cocoppa.page.list;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class UnpurchaseLoader extends ApiTask {

    private long itemId;

    public UnpurchaseLoader(Context context, ApiCallback callback, boolean runInBackground, String mApiUrl, long itemId) {
        super(context, callback, mApiUrl, runInBackground);
        this.itemId = itemId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.unpurchaseHs(itemId);
    }
}
