package jp.obtenor.app.cocoppa.extra.list;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches Cocomaga entries for one type and id. page starts at 0 and nothing in this class changes
 * it.
 */
public class ItemTask extends ApiTask {

    private int type;
    private int id;
    private int page;

    public ItemTask(Context context, ApiCallback callback, boolean showProgress,
            String targetUrl, int type, int id) {
        super(context, callback, targetUrl, showProgress);
        this.type = type;
        this.id = id;
        page = 0;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getCocomaga(type, id, page);
    }
}
