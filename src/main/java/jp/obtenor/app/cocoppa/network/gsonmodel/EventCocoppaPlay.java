/*
 * Holds a banner, click targets, quest numbers and optional kisekae and wp blocks from one JSON
 * object parsed by Gson. The nested Kisekae and Wp classes describe those two blocks. Each block
 * stays null when its key is absent.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class EventCocoppaPlay {

    @SerializedName("banner_img")
    public String bannerImage;
    @SerializedName("click_url")
    public String clickUrl;
    @SerializedName("sub_click_url")
    public String subClickUrl;
    @SerializedName("second_quest")
    public int secondQuest;
    @SerializedName("first_quest")
    public int firstQuest;
    @SerializedName("connection_flg")
    public int connectionFlg;
    @SerializedName("click_type")
    public String clickType;
    @SerializedName("sub_click_type")
    public String subClickType;
    @SerializedName("description")
    public String description;
    /**
     * Inside this class the name resolves to the nested EventCocoppaPlay.Kisekae, not to the
     * package's top-level Kisekae, so its id comes from the id key rather than kisekae_id.
     */
    public Kisekae kisekae;
    public Wp wp;

    public static class Kisekae {
        @SerializedName("id")
        public long id;
        @SerializedName("image")
        public String image;
        /**
         * Unlike Wp below, these fields keep the snake_case names in Java as well as in the
         * annotation.
         */
        @SerializedName("img_height")
        public int img_height;
        @SerializedName("img_width")
        public int img_width;
        @SerializedName("description1")
        public String description1;
        @SerializedName("description2")
        public String description2;
    }

    public static class Wp {
        @SerializedName("id")
        public long id;
        @SerializedName("image")
        public String image;
        /**
         * Carried alongside image, so a Wp can hold two separate image strings.
         */
        @SerializedName("original")
        public String original;
        @SerializedName("img_height")
        public int imgHeight;
        @SerializedName("img_width")
        public int imgWidth;
        @SerializedName("name")
        public String name;
        @SerializedName("description1")
        public String description1;
        @SerializedName("description2")
        public String description2;
    }

}
