package jp.obtenor.app.cocoppa.store.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches one store item's detail through ApiClient2.getStoreDetail, by type, item id and user id.
 */
public class ItemRangeTask extends ApiTask {
    /**
     * Item type sent to the API. It is separate from the cacheKey handed to ApiTask.
     */
    private String type;
    private long itemId;
    private long userId;
    private int showFlag;

    /**
     * Shorter form that leaves showFlag at 0.
     */
    public ItemRangeTask(Context context, ApiCallback apiCallback, String cacheKey, boolean cacheEnabled, String type, long itemId, long userId) {
        super(context, apiCallback, cacheKey, cacheEnabled);
        this.type=type;
        this.itemId=itemId;
        this.userId=userId;
        this.showFlag=0;
    }
    public ItemRangeTask(Context context, ApiCallback apiCallback, String cacheKey, boolean cacheEnabled, String type, long itemId, long userId,int showFlag) {
        super(context, apiCallback, cacheKey, cacheEnabled);
        this.type=type;
        this.itemId=itemId;
        this.userId=userId;
        this.showFlag=showFlag;
    }

    @Override
    protected String doInBackground(Void... params) {
        // itemId and userId are sent as given. Nothing here checks them for negative or zero
        // values.
        return ApiClient2.getStoreDetail(type, itemId, userId,showFlag);
    }

    
}
