/*
 * Builds search request fields as strings in a map, with tags held apart in a lazily created list,
 * following the same rules as ItemParams but without Serializable. setUserId also compares the id
 * with UserPrefs.getUserId() and adds notopen="1" when they match. Because of that, the order of
 * calls matters. setNotOpen after setUserId replaces that flag, while setUserId after setNotOpen
 * replaces it only when the ids match.
 */
package jp.obtenor.app.cocoppa.network.params;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;

public class SearchParams {

    public HashMap<String, Object> params;

    public ArrayList<String> tags = null;

    public SearchParams() {
        params = new HashMap<String, Object>();
    }

    public void setSearchType(String value) {

        if (!TextUtils.isEmpty(value)) {
            params.put("search_type", value);
        }

    }

    public void setUserId(long s) {
        if (s >= 0) {
            params.put("user_id", Long.toString(s));
            // With a stored user id of 42, setUserId(42) writes user_id="42" and notopen="1".
            // setUserId(7) writes only user_id and keeps any earlier notopen.
            if (s == UserPrefs.getUserId()) {
                params.put("notopen", "1");
            }
        }
    }

    public void setKeyword(String s) {
        if (!TextUtils.isEmpty(s)) {
            params.put("keyword", s);
        } else {
            params.put("keyword", "");
        }
    }

    public void setHsCategoryId(long i) {

        if (i >= 0) {
            params.put("hs_category_id", Long.toString(i));
        } else {
            params.put("hs_category_id", "");
        }

    }

    public void setColorId(long i) {

        if (i >= 0) {
            params.put("color_id", Long.toString(i));
        } else {
            params.put("color_id", "");
        }
    }


    public void addTag(String s) {
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        tags.add(s);
    }

    public void clearTags() {
        tags = null;
    }

    public void setIconId(long id) {
        if (id >= 0) {
            params.put("icon_id", Long.toString(id));
        }
    }

    public void setWpId(long id) {
        if (id >= 0) {
            params.put("wp_id", Long.toString(id));
        }

    }

    public void setNotOpen(String s) {
        // Null or empty input is ignored, so this cannot clear a notopen set by setUserId.
        if (!TextUtils.isEmpty(s)) {
            params.put("notopen", s);
        }
    }
    public void setGoodUserId(long user_id) {
        if (user_id >= 0) {
            params.put("good_user_id",Long.toString(user_id));
        }
    }

    public void setHsUserId(long user_id) {
        if (user_id >= 0) {
            params.put("hs_user_id", Long.toString(user_id));
        }
    }

    public void setWpUserId(long user_id) {
        if (user_id >= 0) {
            params.put("wp_user_id", Long.toString(user_id));
        }
    }
}
