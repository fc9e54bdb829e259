/*
 * Background API task that calls ApiClient2.searchNews with the type, older value and skip count
 * captured at construction. The returned string goes to the ApiTask base, which is built here with
 * a false flag.
 */
package jp.obtenor.app.cocoppa.extra.news;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class SearchNewsTask extends ApiTask {

    private String mType;
    private String mOlder;
    private long mSkip;

    public SearchNewsTask(Context context, String apiName, String type, String older, long skip,
                          ApiCallback apiCallback) {
        super(context, apiCallback, apiName, false);
        this.mType = type;
        this.mOlder = older;
        this.mSkip = skip;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.searchNews(mType, mOlder, mSkip);
    }
}
