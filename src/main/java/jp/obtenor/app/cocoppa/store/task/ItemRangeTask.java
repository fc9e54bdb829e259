package jp.obtenor.app.cocoppa.store.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches a page of store items through ApiClient2.getStoreDetail, using offset and limit.
 */
public class ItemRangeTask extends ApiTask {
    /**
     * Request key sent to the API. It is separate from the cacheKey handed to ApiTask.
     */
    private String key;
    private long offset;
    private long limit;
    private int mode;

    /**
     * Shorter form that leaves mode at 0.
     */
    public ItemRangeTask(Context context, ApiCallback apiCallback, String cacheKey, boolean cacheEnabled, String key, long offset, long limit) {
        super(context, apiCallback, cacheKey, cacheEnabled);
        this.key=key;
        this.offset=offset;
        this.limit=limit;
        this.mode=0;
    }
    public ItemRangeTask(Context context, ApiCallback apiCallback, String cacheKey, boolean cacheEnabled, String key, long offset, long limit,int mode) {
        super(context, apiCallback, cacheKey, cacheEnabled);
        this.key=key;
        this.offset=offset;
        this.limit=limit;
        this.mode=mode;
    }

    @Override
    protected String doInBackground(Void... params) {
        // offset and limit are sent as given. Nothing here checks them for negative or zero
        // values.
        return ApiClient2.getStoreDetail(key, offset, limit,mode);
    }

    
}
