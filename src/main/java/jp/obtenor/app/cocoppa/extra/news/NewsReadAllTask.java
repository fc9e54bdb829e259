/*
 * Background API task whose only work is calling ApiClient2.readAllNews(); the returned string
 * goes to the ApiTask base, which is built with the given callback, API name and a true flag.
 */
package jp.obtenor.app.cocoppa.extra.news;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class NewsReadAllTask extends ApiTask {

    public NewsReadAllTask(Context context, String apiName, ApiCallback apiCallback) {
        super(context, apiCallback, apiName, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.readAllNews();
    }
}
