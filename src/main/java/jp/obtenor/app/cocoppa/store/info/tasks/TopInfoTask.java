/*
 * Requests the Android point amount from ApiClient2 and returns its string result; the constructor
 * only forwards its arguments to ApiTask, with message placed before showDialog.
 */
package jp.obtenor.app.cocoppa.store.info.tasks;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * トップの情報取得タスク
 * 
 */
public class TopInfoTask extends ApiTask {

    public TopInfoTask(Context context, ApiCallback callback, boolean showDialog, String message) {
        super(context, callback, message, showDialog);
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getPointAmountAndroid();
    }
}
