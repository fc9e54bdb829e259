/*
 * Background API task that removes download-history entries: doInBackground sends the
 * comma-separated ids to the ApiClient2 delete call matching type. The constructor passes the
 * context, callback, endpoint name and background flag on to ApiTask.
 */
package jp.obtenor.app.cocoppa.page.list;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class DownloadDeleteTask extends ApiTask {

    /** Comma-separated item ids. */
    private String itemIds;
    private String type;
    public DownloadDeleteTask(Context context, ApiCallback callback, String mApiUrl, String type, String ids, boolean runInBackground) {
        super(context, callback, mApiUrl, runInBackground);
        this.type = type;
        this.itemIds = ids;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        // A type other than "icon", "wp" or "hs" makes no call and returns null.
        if (type.equals("icon")) {
            result = ApiClient2.deleteIconDownloads(itemIds);
        } else if (type.equals("wp")) {
            result = ApiClient2.deleteWpDownloads(itemIds);
        } else if (type.equals("hs")) {
            result = ApiClient2.deleteHsDownloads(itemIds);
        }
        return result;
    }
}
