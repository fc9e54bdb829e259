/*
 * Holds one entry of a FeedList as Gson parses it: user info, counters, click targets, material
 * fields, and the dl_by and liked_by blocks. Which fields are set depends on the JSON sent for
 * that entry. Absent keys leave objects null and numbers 0.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Feed {

    public long id;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_status")
    public String userStatus;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_image")
    public String userImage;
    public List<SimpleWp> wps;
    public long goods;
    public long comments;
    public long downloads;
    public String title;
    public String comment;
    public String mode;
    @SerializedName("approved")
    public String approved;
    @SerializedName("created_on")
    public String created;
    public String country;
    @SerializedName("image_full")
    public String imageFull;
    public String name;
    @SerializedName("sub_click")
    public String subClickUrl;
    @SerializedName("sub_click_type")
    public String subClickType;
    @SerializedName("click_type")
    public String clickType;
    public String image;
    public String click;
    @SerializedName("cp_name")
    public String cpName;
    /**
     * These sizes arrive as Strings, so code that needs numbers must parse them itself and handle
     * a null or non-numeric value.
     */
    @SerializedName("img_height")
    public String imgHeight;
    @SerializedName("img_width")
    public String imgWidth;
    @SerializedName("material_id")
    public long materialId;
    @SerializedName("material_type")
    public String materialType;
    @SerializedName("material_image_height")
    public String materialHeight;
    @SerializedName("material_image")
    public String materialImage;
    @SerializedName("dl_by")
    public DlBy dlBy;
    @SerializedName("liked_by")
    public LikedBy likedBy;
    public List<SimpleIcon> icons;
    public List<SimpleHs> hss;
    /**
     * The explicit 0 matches Java's default, and the field stays 0 when kisekae_flg is missing.
     */
    @SerializedName("kisekae_flg")
    public int kisekaeFlag = 0;
    @SerializedName("is_follow")
    public int isFollow;
    @SerializedName("is_good")
    public int isGood;

    /**
     * A non-static inner class, so inside Feed the name LikedBy means this class, not the
     * package's top-level LikedBy used by HsDetail and IconDetail. Creating one in code needs an
     * enclosing Feed instance.
     */
    public class LikedBy {
        public long others;
        @SerializedName("recent")
        public Recent recent;

        public class Recent {
            @SerializedName("id")
            public long userId;
            @SerializedName("user_name")
            public String userName;
            public String image;
            public String counrty;
        }
    }

}
