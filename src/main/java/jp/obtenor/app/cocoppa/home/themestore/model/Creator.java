/*
 * Gson model of a theme creator, read from the creator_id and creator_name keys.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Creator {
    @SerializedName("creator_id")
    public long creatorId;
    @SerializedName("creator_name")
    public String creatorName;
}
