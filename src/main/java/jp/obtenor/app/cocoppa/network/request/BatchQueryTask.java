package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.downloadKisekae. Like BatchTask it takes an extra offset, uses an empty url,
 * and shows no loading indicator.
 */
public class BatchQueryTask extends ApiTask {

    private long userId, itemId, offset;
    private long[] ids;
    private String[] names, tags;

    public BatchQueryTask(Context context, long userId,
            long itemId, long offset, long[] ids, String[] names, String[] tags,
            ApiCallback callback) {
        super(context, callback, "", false);
        this.userId = userId;
        this.itemId = itemId;
        this.offset = offset;
        // The arrays are held by reference; caller changes before execution are sent.
        this.ids = ids;
        this.names = names;
        this.tags = tags;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.downloadKisekae(userId, itemId, offset, ids, names, tags);
    }

}
