package jp.obtenor.app.cocoppa.post.hs.hsrequest;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class SelectedWpsTask extends ApiTask {

    private long userId;

    /**
     * Same argument order as SelectedIconsTask, but the tag parameter is named name here.
     */
    public SelectedWpsTask(Context context, ApiCallback callback, boolean showProgress, String name, long id){
        super(context, callback, name, showProgress);
        this.userId = id;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Looks up the wallpapers selected by one user.
        return ApiClient2.getSelectedWps(userId);
    }
}
