/*
 * Requests the point menu from ApiClient2 and returns its string result; the constructor just
 * forwards its arguments to ApiTask, putting message before showDialog as ApiTask expects.
 */
package jp.obtenor.app.cocoppa.store.info.tasks;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * 人気の情報取得タスク
 * 
 */
public class PopularInfoTask extends ApiTask {

    public PopularInfoTask(Context context, ApiCallback callback, boolean showDialog, String message) {
        super(context, callback, message, showDialog);
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getPointMenu();
    }
}
