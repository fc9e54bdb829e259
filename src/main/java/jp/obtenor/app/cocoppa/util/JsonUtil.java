/*
 * Reads fields from server JSON with org.json and maps JSON to model classes through a lazily
 * created shared Gson. getTestNo and getTestCode first extract the "result" field as text through
 * getResult, then parse that text as a nested object. Failures return defaults such as "", -1,
 * "-1", false or null and are passed to Logger.
 */
package jp.obtenor.app.cocoppa.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * The instance is created on the first getGson call and reused afterwards.
     */
    private static Gson gson = null;
    /**
     * JSONからresultを取り出す
     *
     * @param jsonStr json形式文字列
     * @return 取得できたresult部分
     */
    public static String getResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }
        return getJsonString(jsonStr, "result");
    }

    /**
     * Returns "" for invalid JSON or a missing name. getString also returns non-string values as
     * text, so a nested "result" object comes back as JSON text that callers can parse again.
     */
    public static String getJsonString(String jsonStr, String name) {
        String name_data = "";
        try {
            final JSONObject obj = new JSONObject(jsonStr);
            name_data = obj.getString(name);
        } catch (JSONException e) {
            Logger.logWarning(e);
        }

        return name_data;
    }

    /**
     * JSON形式のデータのステータスがステータス正常(1)かチェック。
     * 
     * @param responsBody
     *            JSON形式の文字列
     * @return true status = 1, false otherwise
     */
    public static boolean isStatusOk(String responsBody) {
        // The result starts as true and is cleared when status is not 1 or when parsing fails; a
        // missing "status" key throws and so counts as false.
        boolean result = true;
        try {
            JSONObject json = new JSONObject(responsBody);
            int status = json.getInt("status");
            if(status != 1 )result = false;
        } catch (JSONException e) {
            Logger.logWarning(e);
            result = false; //JSON形式エラー時はstatus不正とする
        }
        return result;
    }
    
    /**
     * test_no取得メソッド
     * @param data json形式文字列
     * @return 取得したtest_no、エラー時は-1
     */
    public static int getTestNo(String data) {
        int testNo = -1;

        // An empty result string makes the JSONObject constructor throw, which leaves -1.
        String result = getResult(data);

        try {
            JSONObject jsonObj = new JSONObject(result);
            testNo = jsonObj.getInt("test_no");

        } catch (JSONException e) {
            Logger.logWarning(e);
        }
        return testNo ;
    }
    
    /**
     * test_code取得メソッド
     * @param data json形式文字列
     * @return 取得したtest_code、エラー時は"-1"
     */
    public static String getTestCode(String data) {
        String testCode = String.valueOf(-1);

        String result = getResult(data);

        try {
            JSONObject jsonObj = new JSONObject(result);
            testCode = jsonObj.getString("test_code");

        } catch (JSONException e) {
            Logger.logWarning(e);
        }
        return testCode ;
    }

    private static Gson getGson() {
        if (gson != null) {
            return gson;
        } else {
            gson = new Gson();
            return gson;
        }
    }

    /**
     * Gson exceptions propagate to the caller, unlike parseJsonOrNull below, which swallows any
     * exception and returns null.
     */
    public static <T> T parseJson(String json, Class<T> item) {
        return getGson().fromJson(json, item); 
    }

    public static <T> T parseJsonOrNull(String json, Class<T> item) {
        T result = null;
        try {
            result = getGson().fromJson(json, item); 
        } catch(Exception e) {
        };
        return result;
    }

    /**
     * Each element is put into the array as it is, in iteration order.
     */
    public static JSONArray toJsonArray(Iterable<?> objs) {
        JSONArray array = new JSONArray();
        for (Object obj : objs) {
            array.put(obj);
        }
        return array;
    }
}
