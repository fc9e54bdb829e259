/*
 * Gson model of a style, read from style_id and style_title.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

public class Style {
    @SerializedName("style_id")
    public long id;
    @SerializedName("style_title")
    public String name;
}
