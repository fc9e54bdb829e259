package jp.obtenor.app.cocoppa.store.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Runs ApiClient2.getSpecialEvent for eventId. The key and cacheEnabled flag are passed to ApiTask.
 */
public class ItemDetailTask extends ApiTask {
    private long eventId;
    public ItemDetailTask(Context context, ApiCallback apiCallback, String key, boolean cacheEnabled,long eventId) {
        super(context, apiCallback, key, cacheEnabled);
        this.eventId=eventId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getSpecialEvent(eventId);
    }
}
