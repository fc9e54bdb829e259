/*
 * Sends an analytics event for the news format stored when the app is opened from a push. Each
 * FormatType constant holds an action and a category, and its launch passes both to
 * AppPrefs.trackEventWithLabel. COCOPPA_NEWS_FORMAT overrides launch to track the value stored
 * through setNewsFormat instead. runNewsFormatAction picks the constant whose name matches its
 * argument, ignoring case, and the file also holds a comparator that sorts PopUp items by id.
 */
package jp.obtenor.app.cocoppa.util;

import android.content.SharedPreferences;

import java.util.Comparator;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.PopMultiSearch;

public class NewsFormatUtil {
    public enum FormatType {
        DO_FOLLOW_FORMAT("follow", ""),
        DO_LIKE_FORMAT("like", "icon"),
        DO_COMMENT_FORMAT("comment", "icon"),
        DO_REPLY_FORMAT("comment_reply", "icon"),
        EXAMINATION_RESULT_FORMAT("examination", "icon"),

        WP_DO_LIKE_FORMAT("like", "wp"),
        WP_DO_COMMENT_FORMAT("comment", "wp"),
        WP_DO_REPLY_FORMAT("comment_reply", "wp"),
        WP_EXAMINATION_RESULT_FORMAT("examination","wp"),

        HS_DO_LIKE_FORMAT("like", "hs"),
        HS_DO_COMMENT_FORMAT("comment", "hs"),
        HS_DO_REPLY_FORMAT("comment_reply", "hs"),

        /**
         * The MYBOARD and USERBOARD constants carry identical pairs, so they send identical
         * events.
         */
        MYBOARD_COMMENT_FORMAT("comment","myboard"),
        MYBOARD_COMMENT_REPLY_FORMAT("comment_reply", "myboard"),

        USERBOARD_COMMENT_FORMAT("comment","myboard"),
        USERBOARD_COMMENT_REPLY_FORMAT("comment_reply", "myboard"),

        DO_REQUEST_FORMAT("new", "request"),
        REQUEST_DO_COMMENT_FORMAT("comment", "request"),
        REQUEST_DO_REPLY_FORMAT("comment_reply","request"),
        
        COCOPPA_SPECIAL_FORMAT("event", ""),

        // Tracks the stored news format instead of its own action and category
        COCOPPA_NEWS_FORMAT("", "") {
          @Override
          public void launch() {
              AppPrefs.trackEvent("common_launch_push", getNewsFormat());
          }  
        };
        public String action;
        public String category;
        FormatType(String action, String category) {
            this.action = action;
            this.category = category;
        }

        public void launch() {
            AppPrefs.trackEventWithLabel("common_launch_push", action, category);
        }
    };

    public static void runNewsFormatAction(String newsFormatStr) {
        if (!StringUtil.isBlank(newsFormatStr)) {
            // Matching is on the constant name, not on its action. For example, "do_like_format"
            // selects DO_LIKE_FORMAT and tracks "like" and "icon"; blank or unknown text sends
            // nothing.
            for (FormatType format : FormatType.values()) {
                if (format.name().equalsIgnoreCase(newsFormatStr)) {
                    format.launch();
                    return;
                }
            }
        }
    }

    public static void setNewsFormat(String newsForamt) {
        SharedPreferences prefs = MyApplication.getPrefs();
        // commit writes the value synchronously before returning.
        prefs.edit()
             .putString("NewsFormatAction", newsForamt)
             .commit();
    }

    public static String getNewsFormat() {
        SharedPreferences prefs = MyApplication.getPrefs();
        // When nothing has been stored, "event" is returned.
        return prefs.getString("NewsFormatAction", "event");
    }
    
    public static Comparator<PopMultiSearch.PopUp> popUpIdComparator = new Comparator<PopMultiSearch.PopUp>(){
        @Override
        public int compare(PopMultiSearch.PopUp p, PopMultiSearch.PopUp p2) {
            // Sorts by ascending id; comparing directly avoids the overflow that subtracting the
            // ids could cause.
            return (p.id > p2.id ? 1 : (p.id == p2.id ? 0 : -1));
        }
    };
}
