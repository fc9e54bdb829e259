/*
 * Fetches one page of draft homescreens in the background by passing the page number given to the
 * constructor to ApiClient2.searchDraftHs; the name argument goes to ApiTask.
 */
package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class DraftHsSearchTask extends ApiTask {

    private int page;

    public DraftHsSearchTask(Context context, ApiCallback callback, boolean showProgress, int page, String name){
        super(context, callback, name);
        this.page = page;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.searchDraftHs(page);
    }
}
