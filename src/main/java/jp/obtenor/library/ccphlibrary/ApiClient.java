/*
 * Fetches search results from a remote API over HTTP GET. search turns its arguments into query
 * parameters and calls fetchResult. fetchResult checks the platform level, sends the request
 * through requestSearch, takes the "result" string from the JSON body and can cache it with
 * PrefsCache. requestSearch adds a date stamp from buildDateStamp that changes every ten minutes.
 * Any failure reaches the caller as a NetworkErrorException.
 */
package jp.obtenor.library.ccphlibrary;

import jp.obtenor.app.cocoppa.network.NetworkBase;
import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApiClient {
    private static ApiClient instance = null;

    /**
     * Created on the first call and shared after that.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private String fetchResult(Context context, String method,
                               HashMap<String, String> params, boolean cacheEnabled)
            throws NetworkErrorException {

        if (!VersionChecker.isApiSupported()) {
            throw new NetworkErrorException("os version need over 4.1");
        }

        int statusCode;

        try {
            HttpResponse response = requestSearch(method, params);

            statusCode = response.getStatusLine().getStatusCode();

            // Any status other than 200 is thrown here and rewrapped by the catch below.
            if(statusCode != 200) throw new NetworkErrorException("");

            String result = EntityUtils.toString(response.getEntity(), "UTF-8");

            JSONObject obj = new JSONObject(result);
            String json = obj.getString("result");

            if(cacheEnabled) {
                // The cache key is the method plus the caller's parameters without the date stamp,
                // because requestSearch adds the stamp only to its own copy.
                PrefsCache.saveToCache(context,json, method + params.toString());
            }

            return json;

        } catch (Exception ex) {
            // Every failure becomes a NetworkErrorException carrying the original exception's
            // text, including a null response from requestSearch failing at getStatusLine.
            throw new NetworkErrorException(ex.toString());
        }
    }

    private HttpResponse requestSearch(String method, HashMap<String, String> params) {
        // The map is copied so the date entry does not leak into the caller's map.
        params = new HashMap<>(params);

        params.put("date", buildDateStamp());

        // 拼接get参数
        ArrayList<BasicNameValuePair> basicParams = new ArrayList<BasicNameValuePair>();
        String key = "";
        String value = "";
        for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
            key = it.next();
            value = params.get(key);
            basicParams.add(new BasicNameValuePair(key, value));
        }
        String paramString = URLEncodedUtils.format(basicParams, "UTF-8");

        // 请求
        HttpGet request = new HttpGet(NetworkBase.apiUrl("http://api.example/" + method
                + "/?" + paramString));

        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams connparams = client.getParams();
        // Five-second limits apply both to connecting and to waiting for data.
        HttpConnectionParams.setConnectionTimeout(connparams, 5000);
        HttpConnectionParams.setSoTimeout(connparams, 5000);

        // Stays null when execute throws; that exception is dropped, and fetchResult sees the
        // null.
        HttpResponse response = null;

        try {
            HttpResponse executed = client.execute(request);
            if (executed.getEntity() != null) {
                // Buffering reads the whole body into memory, so it stays readable after the
                // connection manager is shut down in finally.
                executed.setEntity(new BufferedHttpEntity(executed.getEntity()));
            }
            response = executed;
        } catch (Exception ex) {

        } finally {
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    public String search(Context context, String source, String type, String category,int limit, int page, boolean cacheEnabled) throws NetworkErrorException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("widget_category", category);
        // Limit and page are sent only when positive; otherwise they are left out.
        if(limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        if(page > 0) {
            params.put("page", String.valueOf(page));
        }
        params.put("sort", source);

        return fetchResult(context, "Exception/Search", params, cacheEnabled);
    }

    /**
     * yyyyMMddHH形式に、分を10分単位に切り捨てて付ける
     */
    private String buildDateStamp() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        StringBuilder dateStamp = new StringBuilder();
        // Fields are zero-padded to two digits and minutes are cut to tens: minute 7 gives "00"
        // and minute 47 gives "40", so all calls within the same ten-minute window send the same
        // stamp.
        dateStamp.append(year).append(month > 9 ? "" : "0").append(month)
                .append(day > 9 ? "" : "0").append(day).append(hour > 9 ? "" : "0")
                .append(hour).append(minute < 10 ? "00" : ((minute / 10) + "0"));

        return dateStamp.toString();
    }

}
