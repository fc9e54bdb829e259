/*
 * Fetches one page of news in the background through ApiClient2.getInformation, passing the page,
 * the page size and an all-read flag. Every instance built by this constructor sends 0 for that
 * flag, and the raw response string is returned to ApiTask.
 */
package jp.obtenor.app.cocoppa.extra.information;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class InformationTask extends ApiTask{
    private int mPage;
    private int mLimit;
    private int mAllRead;

    public InformationTask(Context context, ApiCallback callback, boolean isForce, String type, int p, int l) {
        super(context, callback, type, isForce);
        mPage=p;
        mLimit=l;
        mAllRead=0;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getInformation(mPage, mLimit, mAllRead);
    }

}
