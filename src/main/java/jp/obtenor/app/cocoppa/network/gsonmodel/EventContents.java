/*
 * Parses a banner, a description, a time value, share fields and a list of content Items from one
 * JSON object.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventContents {

    @SerializedName("banner_img")
    public String bannerImage;
    public String description;
    public long time;
    public ArrayList<Item> contents;
    @SerializedName("share_link")
    public String shareLink;
    @SerializedName("share_text")
    public String shareText;
    @SerializedName("share_img")
    public String shareImage;

    public static class Item {
        public String type;
        public String thumbnail;
        @SerializedName("img")
        public String image;
        @SerializedName("img_height")
        public int imageHeight;
        public boolean isLocked;
    }

}
