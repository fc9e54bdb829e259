/*
 * Pulls parameters out of URL strings. The getters return a default (empty string, -1, 0 or false)
 * when a value is absent or not numeric, instead of throwing.
 */
package jp.obtenor.app.cocoppa.util;

import android.net.Uri;

import java.net.URLDecoder;

public class UrlUtil {

    /**
     * Decodes the whole URL first, then returns the text between the first "name=" and the next
     * one, so later parameters stay attached: "x?name=Ann&y=1" gives "Ann&y=1".
     */
    public static String getNameParam(String url) {
        String name = "";
        try {
            String data  = URLDecoder.decode(url, "UTF-8");
            String array[] = data.split("name=");
            for (int i = 0; i < array.length; i++) {
            }
            if (array.length > 1 ) name = array[1];
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Returns -1 when id is missing or is not a valid long.
     */
    public static long getIdParam(String url) {
        Uri uri = Uri.parse(url);
        long id = -1;
        try {
            id = Long.parseLong(uri.getQueryParameter("id"));
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * The value ends at the first "&" anywhere in the URL, or runs to the end when there is none;
     * "p?refer_type=3" gives 3, and any parse failure gives 0.
     */
    public static int getReferType(String url) {
        int type = 0;
        int start = url.indexOf("refer_type=");
        int end = url.indexOf("&");
        if (end == -1) {
            try { // 最後のパラメタの場合
                type = Integer.parseInt(url.substring(start + "refer_type=".length()));
            } catch (Exception e) {}
        } else {
            try {
                type = Integer.parseInt(url.substring(start + "refer_type=".length(), end));
            } catch (Exception e) {}
        }
        return type;
    }

    /**
     * Returns everything after the first "url=", undecoded, so a nested URL keeps its own query.
     */
    public static String getUrlParam(String url) {
        String urlParam = "";

        String array[] = url.split("url=");
        if (array.length > 1) urlParam = array[1];

        return urlParam;
    }

    /**
     * True only when clear_history parses to exactly 1.
     */
    public static boolean isClearHistory(String url) {
        Uri uri = Uri.parse(url);
        boolean param = false;
        try {
            if (Integer.parseInt(uri.getQueryParameter("clear_history")) == 1){
                param = true;
            }
        } catch (Exception e) {}
        return param;
    }

    /**
     * Uri.Builder encodes the value; if parsing or building throws, the input is returned
     * unchanged.
     */
    public static String appendQueryParam(String url, String key, String value) {
        try {
            Uri uri = Uri.parse(url);
            uri = uri.buildUpon().appendQueryParameter(key, value).build();
            url = uri.toString();
        } catch (Exception e) {
        }
        return url;
    }
}
