/*
 * Keeps feed and my page JSON, news counters and a list of news entries in the app's shared
 * preferences. The entries are stored as one space-separated string. getCocomagaNewsIds splits it
 * into a fresh list, and addCocomagaNewsId, replaceCocomagaNewsIds and mergeCocomagaNewsIds
 * rebuild and save it, the last two dropping duplicates. Each entry is read as a comma-separated
 * type, id and segment mask. countCocomagaNewsMatching and hasCocomagaNewsId accept only entries
 * whose mask bits are all set in NotifyPrefs.getSegmentMask().
 */
package jp.obtenor.app.cocoppa.analytics;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.network.gsonmodel.Feed;
import jp.obtenor.app.cocoppa.network.gsonmodel.FeedList;
import jp.obtenor.app.cocoppa.util.Logger;

public class FeedStore {
    private static final String PFKEY_FEED = "pfkey_feed";
    private static final String PFKEY_MY_PAGE = "pfkey_my_page";
    private static final String PFKEY_COCOMAGA_NEWS_IDS = "pfkey_cocomaga_news_ids";
    private static final String PFKEY_NEWS_COUNT = "pfkey_news_count";
    private static final String PFKEY_COCOMAA_COUNT = "pfkey_cocomaa_count";
    private static final String PFKEY_INFO_MODIFIED = "pfkey_info_modified";

    /**
     * Returns null when nothing is stored, when the JSON fails to parse, or when it parses without
     * a list field, since Gson then leaves dto.list null.
     */
    public static List<Feed> getFeeds() {
        String json = MyApplication.getPrefs().getString(PFKEY_FEED, "");
        List<Feed> feeds = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                FeedList dto = new Gson().fromJson(json, FeedList.class);
                feeds = dto.list;
            } catch (Exception e) {
                // empty
            }
        }
        return feeds;
    }

    public static void setFeedJson(String json) {
        MyApplication.getPrefs().edit().putString(PFKEY_FEED, json).commit();
    }

    public static String getMyPage() {
        return MyApplication.getPrefs().getString(PFKEY_MY_PAGE, null);
    }

    public static void setMyPage(String json) {
        MyApplication.getPrefs().edit().putString(PFKEY_MY_PAGE, json).commit();
    }

    /**
     * Appends the id only if no identical entry string exists, keeping existing order. Entries are
     * joined with single spaces, so an id containing a space reads back as two entries.
     */
    public static void addCocomagaNewsId(String id) {
        Logger.logError("add:" + id);
        List<String> list = getCocomagaNewsIds();
        if (!list.contains(id)) {
            list.add(id);
            Logger.logError(list);
            String join = TextUtils.join(" ", list);
            MyApplication.getPrefs().edit().putString(PFKEY_COCOMAGA_NEWS_IDS, join).commit();
        }
    }

    private static void saveCocomagaNewsIds(List<String> list) {
        String join = TextUtils.join(" ", list);
        MyApplication.getPrefs().edit().putString(PFKEY_COCOMAGA_NEWS_IDS, join).commit();
    }

    /**
     * Returns a new mutable list on each call, empty when nothing has been saved, so callers can
     * change it without touching stored data until they save.
     */
    public static List<String> getCocomagaNewsIds() {
        String string = MyApplication.getPrefs().getString(PFKEY_COCOMAGA_NEWS_IDS, null);
        Logger.logError(string);
        List<String> list = (string != null) ? new ArrayList<String>() : new ArrayList<String>();
        if (string != null) {
            list.addAll(Arrays.asList(TextUtils.split(string, " ")));
        }
        return list;
    }

    /**
     * Splits the text on spaces and saves the distinct pieces. The HashSet drops order as well as
     * duplicates, so "a b a" is saved as a and b in no fixed order.
     */
    public static void replaceCocomagaNewsIds(String json) {
        try {
            Logger.logError(json);
            List<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(TextUtils.split(json, " ")));
            Logger.logError(list);
            Set<String> hs = new HashSet<String>();
            hs.addAll(list);
            list = new ArrayList<String>();
            list.addAll(hs);
            Logger.logError(list);
            saveCocomagaNewsIds(list);
        } catch (Exception e) {
            Logger.logWarning(e);
        }

    }

    /**
     * Adds the stored entries into the caller's own list before deduplicating, so the argument is
     * changed. A list that cannot grow throws, the exception is logged and nothing is saved.
     */
    public static void mergeCocomagaNewsIds(List<String> list) {
        try {
            list.addAll(getCocomagaNewsIds());
            Set<String> hs = new HashSet<String>();
            hs.addAll(list);
            list = new ArrayList<String>();
            list.addAll(hs);
            Logger.logError(list);
            saveCocomagaNewsIds(list);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    public static int countCocomagaNewsMatching(String type) {
        int c = 0;
        List<String> list = getCocomagaNewsIds();
        for (int i = 0; i < list.size(); i++) {
            try {
                // Only entries with at least three comma fields are counted. For example,
                // "cocomaga,12,3" with segment mask 7 passes because 7 & 3 == 3, but with mask 4
                // it fails. A mask of 0 passes for any segment, and a non-numeric mask is logged
                // and skipped.
                String[] split = list.get(i).split(",");
                if (split.length > 2) {
                    long mask = Long.parseLong(split[2]);
                    if ((NotifyPrefs.getSegmentMask() & mask) == mask) {
                        // The type test looks for cocomaga anywhere in the entry text, not just in
                        // the first field; any other type counts the entries without it.
                        if (type.equals("cocomaga") && list.get(i).contains("cocomaga")) {
                            c++;
                        } else if (!type.equals("cocomaga") && !list.get(i).contains("cocomaga")) {
                            c++;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
        return c;
    }

    /**
     * idを持っているかどうか
     */
    public static boolean hasCocomagaNewsId(String type, long id) {
        boolean b = false;
        List<String> list = getCocomagaNewsIds();
        for (int i = 0; i < list.size(); i++) {
            String[] split = list.get(i).split(",");
            // Conditions are checked left to right, so the id and mask are parsed only for entries
            // of the requested type. A non-numeric value there throws NumberFormatException to the
            // caller, whereas countCocomagaNewsMatching skips such entries.
            if (split.length > 2 && type.equals(split[0]) && id == Long.parseLong(split[1])
                    && (Long.parseLong(split[2]) & NotifyPrefs.getSegmentMask()) == Long.parseLong(split[2])) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static void setCocomaaCount(int count) {
        MyApplication.getPrefs().edit().putInt(PFKEY_COCOMAA_COUNT, count).commit();
    }

    public static void setNewsCount(int count) {
        MyApplication.getPrefs().edit().putInt(PFKEY_NEWS_COUNT, count).commit();
    }

    public static int getCocomaaCount() {
        return MyApplication.getPrefs().getInt(PFKEY_COCOMAA_COUNT, 0);
    }

    public static int getNewsCount() {
        return MyApplication.getPrefs().getInt(PFKEY_NEWS_COUNT, 0);
    }

    public static void setInfoModified(long modified) {
        MyApplication.getPrefs().edit().putLong(PFKEY_INFO_MODIFIED, modified).commit();
    }
}
