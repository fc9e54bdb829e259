package jp.obtenor.app.cocoppa.store.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Requests ApiClient2.getContentPartner for the given userId; the key and cacheEnabled flag go
 * unchanged to ApiTask.
 */
public class ItemInfoTask extends ApiTask {
    private long userId;
    public ItemInfoTask(Context context, ApiCallback apiCallback, String key, boolean cacheEnabled,long userId) {
        super(context, apiCallback, key, cacheEnabled);
        this.userId=userId;
    }

    /**
     * The String returned here is the result ApiTask receives.
     */
    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getContentPartner(userId);
    }

}
