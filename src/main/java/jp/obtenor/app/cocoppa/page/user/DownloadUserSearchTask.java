package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches one page of download users for a target. limit is fixed at 30 and cannot be passed in.
 */
public class DownloadUserSearchTask extends ApiTask{

    private String targetType;
    private long targetId;
    private int limit;
    private int page;

    public DownloadUserSearchTask(Context context, String savePath, String targetType, long targetId, int page, boolean isShowProgressDialog, ApiCallback callback){
        super(context, callback, savePath, isShowProgressDialog);
        this.targetType = targetType;
        this.targetId = targetId;
        this.page = page;
        this.limit = 30;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.searchDownloadUsers(targetType, targetId, page, limit);
    }

}
