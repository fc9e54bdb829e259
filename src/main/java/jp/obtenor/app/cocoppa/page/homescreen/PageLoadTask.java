/*
 * Fetches detail data by passing the stored hsId, lightFlag and recommendCount to
 * ApiClient2.getHsDetail in doInBackground and returning its string; unlike the folder tasks
 * shown, the API name is chosen by the caller.
 */
package jp.obtenor.app.cocoppa.page.homescreen;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class PageLoadTask extends ApiTask {
    private int lightFlag, recommendCount;
    private long hsId;

    public PageLoadTask(Context context, ApiCallback callback, String apiName, long hsId, int lightFlag, int recommendCount, boolean isLoading) {
        super(context, callback, apiName, isLoading);

        this.hsId = hsId;
        this.lightFlag = lightFlag;
        this.recommendCount = recommendCount;
    }

    @Override
    protected String doInBackground(Void... params) {
        // lightFlag and recommendCount are sent exactly as given, with no bounds check.
        return ApiClient2.getHsDetail(hsId, lightFlag, recommendCount);
    }
}
