/*
 * Parses one JSON object with scalar fields and hss, wps and icons lists, all filled by Gson.
 * Unannotated fields, such as title, type and the three lists, use their Java names as JSON keys.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Feature {

    public long id;
    @SerializedName("color_id")
    public int colorId;
    public String title;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("application_id")
    public long applicationId;
    @SerializedName("application_name")
    public String applicationName;
    @SerializedName("tag_ids")
    public ArrayList<Integer> tagIds;
    public String type;
    public ArrayList<SimpleHs> hss;
    public ArrayList<SimpleWp> wps;
    public ArrayList<SimpleIcon> icons;
}
