/*
 * Collects item request fields into a string-keyed map plus an optional tag list; the class is
 * Serializable, so both travel with the object. Each numeric setter turns its value into a decimal
 * string under a fixed key, but the setters handle rejected input in two ways. The color,
 * category, application and keyword setters always write the key, using "" for a negative id or an
 * empty keyword. The other setters leave the map untouched. Tags are kept outside the map, and the
 * list is created on the first addTag.
 */
package jp.obtenor.app.cocoppa.network.params;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ItemParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * HashMap.put replaces, so calling a setter twice keeps only the last accepted value, while a
     * rejected value leaves the earlier one in place.
     */
    public HashMap<String, Object> params;

    /**
     * Null until addTag runs and null again after clearTags, so readers must check for null as
     * well as empty.
     */
    public ArrayList<String> tags = null;

    public ItemParams() {
        super();
        params = new HashMap<String, Object>();
    }

    public void setUserId(long value) {
        if (value >= 0)
            params.put("user_id", Long.toString(value));
    }
    public void setGoodUserId(long value) {
        if (value >= 0) {
            params.put("good_user_id", Long.toString(value));
        }
    }
    public void setDownloadUserId(long value) {
        // Only strictly positive ids are stored, so 0 is skipped here, unlike setUserId and
        // setGoodUserId, which accept 0.
        if (value > 0) {
            params.put("download_user_id", Long.toString(value));
        }
    }
    public void setColorId(long value) {
        if (value >= 0) {
            params.put("color_id", Long.toString(value));
        } else {
            params.put("color_id", "");
        }

    }

    public void setCategoryId(long value) {
        if (value >= 0) {
            params.put("category_id", Long.toString(value));
        } else {
            params.put("category_id", "");
        }
    }

    public void setApplicationId(long value) {

        if (value >= 0) {
            params.put("application_id", Long.toString(value));
        } else {
            params.put("application_id", "");
        }
    }

    public void setAttentionId(long value) {

        if (value >= 0) {
            params.put("attention_id", Long.toString(value));
        }
    }

    public void setStatus(int value) {

        if (value >= 0) {
            params.put("status", Integer.toString(value));
        }
    }

    public void setPackageName(String s) {
        if (!TextUtils.isEmpty(s)) {
            params.put("package_name", s);
        }
    }

    public void setKeyword(String s) {
        if (!TextUtils.isEmpty(s)) {
            params.put("keyword", s);
        } else {
            params.put("keyword", "");
        }
    }

    public void addTag(String s) {
        if (tags == null) {
            tags = new ArrayList<String>();
        }
        tags.add(s);
    }

    public void clearTags() {
        // The list is dropped rather than emptied, and the next addTag starts a fresh one.
        tags = null;
    }

    public void setPurchased(int value) {

        if (value >= 0) {
            params.put("purchased", Integer.toString(value));
        }
    }

    public void setSize(int value) {

        if (value >= 0) {
            params.put("size", Integer.toString(value));
        }
    }
}
