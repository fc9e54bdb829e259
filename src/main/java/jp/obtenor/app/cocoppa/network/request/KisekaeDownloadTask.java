/*
 * Background task that returns the string from ApiClient2.downloadKisekae for one kisekae id,
 * together with its wallpaper ids and its parallel icon id, title and package name arrays.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Calls ApiClient2.downloadKisekae. Like HsDownloadTask it takes an extra wpLockedId, uses an empty url,
 * and shows no loading indicator.
 */
public class KisekaeDownloadTask extends ApiTask {

    private long kisekaeId, wpId, wpLockedId;
    private long[] iconIds;
    private String[] titles, packageNames;

    public KisekaeDownloadTask(Context context, long kisekaeId,
            long wpId, long wpLockedId, long[] iconIds, String[] titles, String[] packageNames,
            ApiCallback callback) {
        super(context, callback, "", false);
        this.kisekaeId = kisekaeId;
        this.wpId = wpId;
        this.wpLockedId = wpLockedId;
        this.iconIds = iconIds;
        this.titles = titles;
        this.packageNames = packageNames;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The arguments follow downloadKisekae's parameter order, with wpLockedId between wpId and
        // the arrays. The arrays go through unchecked, so their lengths are not compared here.
        return ApiClient2.downloadKisekae(kisekaeId, wpId, wpLockedId, iconIds, titles, packageNames);
    }

}
