/*
 * Stores the id, name and token strings from each social login in the app's shared preferences,
 * with one set of keys per provider, and clears them all in clearLogins. Every getter defaults to
 * an empty string, so a key never written and a cleared key read the same. Twitter also keeps a
 * screen name and a token secret, and Amazon keeps no name.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.SharedPreferences;

import jp.obtenor.app.cocoppa.MyApplication;

public class SnsLoginPrefs {

    /**
     * Each value is committed through its own editor, so this makes four separate synchronous
     * writes, and the keys land one at a time rather than together.
     */
    public static void saveTwitterLogin(String id, String screenName, String token, String tokenSecret) {
        MyApplication.getPrefs().edit()
                .putString("twitter_id", id).commit();
        MyApplication.getPrefs().edit()
                .putString("twitter_screenname", screenName).commit();
        MyApplication.getPrefs().edit()
                .putString("twitter_token", token).commit();
        MyApplication.getPrefs().edit()
                .putString("twitter_token_secret", tokenSecret).commit();
    }

    /**
     * Returns an empty string when no Twitter login is stored or after clearLogins.
     */
    public static String getTwitterScreenName() {
        return MyApplication.getPrefs().getString("twitter_screenname", "");
    }

    public static String getTwitterId() {
        return MyApplication.getPrefs().getString("twitter_id", "");
    }

    public static String getTwitterToken() {
        return MyApplication.getPrefs().getString("twitter_token", "");
    }

    public static String getTwitterTokenSecret() {
        return MyApplication.getPrefs().getString("twitter_token_secret", "");
    }

    /**
     * Same pattern as Twitter but with three keys and no token secret; the display name goes under
     * facebook_name.
     */
    public static void saveFacebookLogin(String id, String name, String token) {
        MyApplication.getPrefs().edit()
                .putString("facebook_id", id).commit();
        MyApplication.getPrefs().edit()
                .putString("facebook_name", name).commit();
        MyApplication.getPrefs().edit()
                .putString("facebook_token", token).commit();
    }

    public static String getFacebookId() {
        return MyApplication.getPrefs().getString("facebook_id", "");
    }

    public static String getFacebookToken() {
        return MyApplication.getPrefs().getString("facebook_token", "");
    }

    public static String getFacebookName() {
        return MyApplication.getPrefs().getString("facebook_name", "");
    }

    /**
     * Google keeps id, name and token under google_ keys, each written by its own commit.
     */
    public static void saveGoogleLogin(String id, String name, String token) {
        MyApplication.getPrefs().edit()
                .putString("google_id", id).commit();
        MyApplication.getPrefs().edit()
                .putString("google_name", name).commit();
        MyApplication.getPrefs().edit()
                .putString("google_token", token).commit();
    }

    public static String getGoogleName() {
        return MyApplication.getPrefs().getString("google_name", "");
    }

    public static String getGoogleId() {
        return MyApplication.getPrefs().getString("google_id", "");
    }

    public static String getGoogleToken() {
        return MyApplication.getPrefs().getString("google_token", "");
    }

    /**
     * Tencent uses the same three fields as Google, under the tencent_ prefix.
     */
    public static void saveTencentLogin(String id, String name, String token) {
        MyApplication.getPrefs().edit()
                .putString("tencent_id", id).commit();
        MyApplication.getPrefs().edit()
                .putString("tencent_name", name).commit();
        MyApplication.getPrefs().edit()
                .putString("tencent_token", token).commit();
    }

    public static String getTencentName() {
        return MyApplication.getPrefs().getString("tencent_name", "");
    }

    public static String getTencentId() {
        return MyApplication.getPrefs().getString("tencent_id", "");
    }

    public static String getTencentToken() {
        return MyApplication.getPrefs().getString("tencent_token", "");
    }

    /**
     * Amazon stores only an id and a token; this provider has no name key.
     */
    public static void saveAmazonLogin(String id, String token) {
        MyApplication.getPrefs().edit()
                .putString("amazon_id", id).commit();
        MyApplication.getPrefs().edit()
                .putString("amazon_token", token).commit();
    }

    public static String getAmazonId() {
        return MyApplication.getPrefs().getString("amazon_id", "");
    }

    public static String getAmazonToken() {
        return MyApplication.getPrefs().getString("amazon_token", "");
    }

    /**
     * Overwrites all fifteen keys the save methods write with empty strings, using one editor and
     * a single commit, so every getter then returns what it returned before any login. The keys
     * are set to empty rather than removed.
     */
    public static void clearLogins() {
        SharedPreferences.Editor prefs = MyApplication.getPrefs().edit();
        prefs.putString("twitter_id", "");
        prefs.putString("twitter_screenname", "");
        prefs.putString("twitter_token", "");
        prefs.putString("twitter_token_secret", "");

        prefs.putString("facebook_id", "");
        prefs.putString("facebook_name", "");
        prefs.putString("facebook_token", "");

        prefs.putString("google_id", "");
        prefs.putString("google_name", "");
        prefs.putString("google_token", "");

        prefs.putString("tencent_id", "");
        prefs.putString("tencent_name", "");
        prefs.putString("tencent_token", "");

        prefs.putString("amazon_id", "");
        prefs.putString("amazon_token", "");

        // Nothing is written until this commit. A key added to any save method must also be listed
        // above, or it keeps its value after clearLogins.
        prefs.commit();
    }
}
