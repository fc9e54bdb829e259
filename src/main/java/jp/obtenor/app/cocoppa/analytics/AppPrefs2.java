package jp.obtenor.app.cocoppa.analytics;

import jp.obtenor.app.cocoppa.MyApplication;

/**
 * Every getter falls back to 0 or false when its key has never been written.
 */
public class AppPrefs2 {
    public static long getAlertReasonTime() {
        return MyApplication.getPrefs().getLong("time_content_alertreason", 0);
    }

    public static void setAlertReasonTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_content_alertreason", time).commit();
    }

    public static long getSearchTopTime() {
        return MyApplication.getPrefs().getLong("time_content_searchtop", 0);
    }

    public static void setSearchTopTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_content_searchtop", time).commit();
    }

    public static long getTagTime() {
        return MyApplication.getPrefs().getLong("time_content_tag", 0);
    }

    public static void setTagTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_content_tag", time).commit();
    }

    public static long getRankingSearchTime() {
        return MyApplication.getPrefs().getLong("time_ranking_search", 0);
    }

    public static void setRankingSearchTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_ranking_search", time).commit();
    }

    /**
     * Setters store the value as given; callers do any incrementing themselves.
     */
    public static int getStartUpCount() {
        return MyApplication.getPrefs().getInt("start_up_count", 0);
    }

    public static void setStartUpCount(int count) {
        MyApplication.getPrefs().edit().putInt("start_up_count", count).commit();
    }

    public static boolean isReviewFlag() {
        return MyApplication.getPrefs().getBoolean("review_flg", false);
    }

    public static void setReviewFlag(boolean flag) {
        MyApplication.getPrefs().edit().putBoolean("review_flg", flag).commit();
    }

    public static int getTutorialFlag() {
        return MyApplication.getPrefs().getInt("TUTORIAL_FLG", 0);
    }

    public static void setTutorialFlag(int flag) {
        MyApplication.getPrefs().edit().putInt("TUTORIAL_FLG", flag).commit();
    }

    public static int getIntroduceCcphpFlag() {
        return MyApplication.getPrefs().getInt("INTRODUCE_CCPHP_FLG", 0);
    }

    public static void setIntroduceCcphpFlag(int flag) {
        MyApplication.getPrefs().edit().putInt("INTRODUCE_CCPHP_FLG", flag).commit();
    }

    /**
     * getLongByKey and getLongByName read the same prefs with the same fallback, so a name written
     * through either pair is visible through the other.
     */
    public static long getLongByKey(String name) {
        return MyApplication.getPrefs().getLong(name, 0);
    }

    /**
     * name is any prefs key. A key already holding a non-long value makes getLongByKey throw when
     * reading it.
     */
    public static void setLongByKey(String name, long time) {
        MyApplication.getPrefs().edit().putLong(name, time).commit();
    }

    public static long getLongByName(String name) {
        return MyApplication.getPrefs().getLong(name, 0);
    }

    public static void setLongByName(String name, long time) {
        MyApplication.getPrefs().edit().putLong(name, time).commit();
    }

    public static long getFeedRefreshTime() {
        return MyApplication.getPrefs().getLong("FEED_REFRESH", 0);
    }

    public static void setFeedRefreshTime(long time) {
        MyApplication.getPrefs().edit().putLong("FEED_REFRESH", time).commit();
    }

    public static long getKisekaeTime() {
        return MyApplication.getPrefs().getLong("time_kisekae_time", 0);
    }

    public static void setKisekaeTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_kisekae_time", time).commit();
    }

    public static int getUpdateCount() {
        return MyApplication.getPrefs().getInt("update_count", 0);
    }

    public static void setUpdateCount(int count) {
        MyApplication.getPrefs().edit().putInt("update_count", count).commit();
    }

    public static void setMypageVisitedCount(long visited_count) {
        MyApplication.getPrefs().edit().putLong("mypage_visited_count", visited_count).commit();
    }
    public static long getMypageVisitedCount() {
        return MyApplication.getPrefs().getLong("mypage_visited_count", 0);
    }
    public static void setMaterialPostCount(long posted_count) {
        MyApplication.getPrefs().edit().putLong("material_post_count", posted_count).commit();
    }
    public static long getMaterialPostCount() {
        return MyApplication.getPrefs().getLong("material_post_count", 0);
    }

    public static long getAndroidApplyTime() {
        return MyApplication.getPrefs().getLong("time_apply_android", 0);
    }

    public static void setAndroidApplyTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_apply_android", time).commit();
    }

    /**
     * Uses apply(): the in-memory value updates at once and the disk write happens later, unlike
     * the commit() calls elsewhere.
     */
    public static void setHsDownloadCount(int count) {
        MyApplication.getPrefs().edit().putInt("hs_download_count", count).apply();
    }

    public static int getHsDownloadCount() {
        return MyApplication.getPrefs().getInt("hs_download_count", 0);
    }
}
