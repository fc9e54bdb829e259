/*
 * Builds search URLs from a mutable base URL, a fixed query string and the encoded search word.
 */
package jp.obtenor.app.cocoppa.search2;

import android.net.Uri;

import jp.obtenor.app.cocoppa.MyApplication;

public class SearchUrls {

    /** アプリの package name */
    public static final String packageName = MyApplication.getContext().getPackageName();

    public static String baseUrl = "http://m.web-search.click/";

    /**
     * 検索URLを構築して返す。
     */
    public static String buildSearchUrl(String word) {
        // Uri.encode percent-encodes the word, e.g. "a b" becomes "a%20b".
        return baseUrl + "?o=PARTNER_ID&mgct=sb&q=" + Uri.encode(word);
    }
}
