/*
 * Background task that passes an hs id, a wallpaper id and parallel arrays of icon ids, titles and
 * package names to ApiClient2.downloadHs, and returns its string response. It is built with an
 * empty url and no loading indicator.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class HsDownloadTask extends ApiTask {
	
	private long hsId, wpId;
	/**
	 * The arrays are kept by reference and passed through as given, and this class does not check
	 * that their lengths match.
	 */
	private long[] iconIds;
	private String[] titles, packageNames;

	public HsDownloadTask(Context context, long hsId,
			long wpId, long[] iconIds, String[] titles, String[] packageNames, ApiCallback callback) {
		super(context, callback, "", false);
		this.hsId = hsId;
		this.wpId = wpId;
		this.iconIds = iconIds;
		this.titles = titles;
		this.packageNames = packageNames;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.downloadHs(hsId, wpId, iconIds, titles, packageNames);
	}

}
