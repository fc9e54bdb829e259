package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Reports a wallpaper download (Wp/Download) for the given id. It has an empty url and no loading
 * indicator, so it can run in the background, as ImageLoadTask does after a save.
 */
public class WallpaperDownloadTask extends ApiTask {

    private long id;

    public WallpaperDownloadTask(Context context, long id, ApiCallback callback) {
        super(context, callback, "", false);
        this.id = id;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.downloadWp(id);
    }
}
