/*
 * Runs one wallpaper detail request. The constructor passes the context, callback, tag and cancel
 * flag to ApiTask and keeps the id and count. doInBackground returns the ApiClient2.getWpDetail
 * string for those two values.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Fetches the detail response for one wallpaper id and list count.
 */
public class WallpaperLoadTask extends ApiTask {

    private long wallpaperId;
    private int count;

    public WallpaperLoadTask(Context context, ApiTask.ApiCallback callback,
                             String tag, long wallpaperId, int count, boolean isCancelable) {

        super(context, callback, tag, isCancelable);
        this.wallpaperId = wallpaperId;
        this.count = count;

    }

    @Override
    protected String doInBackground(Void... params) {
        return ApiClient2.getWpDetail(wallpaperId, count);
    }
}
