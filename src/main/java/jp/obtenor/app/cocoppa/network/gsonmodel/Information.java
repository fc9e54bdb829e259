/*
 * Parses one notice with type, url, description, click targets, created and segment_ids fields.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class Information {

    public long id;
    public String type;
    @SerializedName("url")
    public String url;
    public String description;
    @SerializedName("click_type")
    public String clickType;
    @SerializedName("sub_click_type")
    public String subClickType;
    @SerializedName("sub_click_url")
    public String subClickUrl;
    @SerializedName("created")
    public String created;
    @SerializedName("click_url")
    public String clickUrl;
    /**
     * Mapped to a single long, so segment_ids must be one number in the JSON.
     */
    @SerializedName("segment_ids")
    public long segmendIds;
}
