/*
 * Fetches, in the background, the icons selected by the user whose id is given at construction,
 * through ApiClient2.getSelectedIcons; showProgress and tag go to ApiTask.
 */
package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class SelectedIconsTask extends ApiTask {

    private long userId;

    public SelectedIconsTask(Context context, ApiCallback callback, boolean showProgress, String tag, long id) {
        super(context, callback, tag, showProgress);
        this.userId = id;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getSelectedIcons(userId);
    }
}
