package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches one page for a mode and user. limit is fixed at 30 and cannot be passed in.
 */
public class UserPageTask extends ApiTask{

    private String mode;
    private long userId;
    private int limit;
    private int page;

    public UserPageTask(Context context, String savePath, String mode, long userId, int page, boolean isShowProgressDialog, ApiCallback callback){
        super(context, callback, savePath, isShowProgressDialog);
        this.mode = mode;
        this.userId = userId;
        this.page = page;
        this.limit = 30;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.searchDownloadUsers(mode, userId, page, limit);
    }

}
