package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches one page of like users for a target type and id. The page size is fixed at 30, matching
 * the fragment's paging arithmetic.
 */
public class LikeUserSearchTask extends ApiTask {

    private String targetType;
    private long targetId;
    private int page;
    private int pageSize;

    public LikeUserSearchTask(Context context, String url, String targetType, long targetId, int page,
            boolean reload, ApiCallback callback) {
        super(context, callback, url, reload);
        this.targetType = targetType;
        this.targetId = targetId;
        this.page = page;
        this.pageSize = 30;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return ApiClient2.searchLikeUsers(targetType, targetId, page, pageSize);
    }

}
