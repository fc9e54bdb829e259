/*
 * Sends testPoint and pushCode to ApiClient2.trackTerminal in the background and returns its
 * response string. The url is passed only to the ApiTask constructor.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class PairTask extends ApiTask {

    private String testPoint, pushCode;

    public PairTask(Context context, ApiCallback callback, String url,String testPoint,String pushCode) {
        super(context, callback, url);
        this.testPoint = testPoint;
        this.pushCode = pushCode;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.trackTerminal(testPoint, pushCode);
    }

}
