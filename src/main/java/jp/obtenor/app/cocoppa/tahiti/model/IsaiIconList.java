/*
 * Gson maps the JSON "icon" array into a list of SearchItem objects.
 */
package jp.obtenor.app.cocoppa.tahiti.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IsaiIconList {

    @SerializedName("icon")
    public List<SearchItem> list;
}
