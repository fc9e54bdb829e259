/*
 * Describes one history entry: an image with its size, cp_name, a date string, a Period, a list of
 * terminal strings, a point value and a kisekae id.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UseHistoryList {

    public String title;
    public String image;
    @SerializedName("img_width")
    public int imgWidth;
    @SerializedName("img_height")
    public int imgHeight;
    @SerializedName("cp_name")
    public String cpName;
    public String date;
    public Period period;
    public ArrayList<String> terminal;
    public int point;
    @SerializedName("kisekae_id")
    public int kisekaeId;
}
