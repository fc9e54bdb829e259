/*
 * Runs one user-detail request as an ApiTask; doInBackground passes userId and count to
 * ApiClient2.getUserDetail and returns its string result.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Requests info for one user. count is passed unchanged to ApiClient2.getUserDetail.
 */
public class UserInfoTask extends ApiTask{

    private long userId;
    private int count;

    public UserInfoTask(Context context, String savePath, long userId, int count, ApiCallback callback, boolean isShowProgressDialog){
        super(context, callback, savePath, isShowProgressDialog);
        this.userId = userId;
        this.count = count;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Both values are fixed at construction, so requesting another user needs a new task.
        return ApiClient2.getUserDetail(userId, count);
    }
}
