/*
 * Gson target for the full detail of one wp. It holds the image, names, tags, category and color,
 * status and counts, comments, the posting user, related hs, is_ flags, image size, alternates at
 * other resolutions, and lists of other and recommended items. Many fields have longer Java names
 * than their keys: id fills wpId and image fills wpImageUrl. When matching the response, search by
 * the @SerializedName key.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class WpDetail {

    @SerializedName("id")
    public long wpId;
    @SerializedName("image")
    public String wpImageUrl;
    @SerializedName("name")
    public String wpName;
    public String thumbnail;
    public String description;
    /**
     * Filled from a JSON object whose values are all strings, with one map entry per key.
     */
    public HashMap<String, String> tag;
    @SerializedName("category_id")
    public long categoryId;
    @SerializedName("category")
    public String categoryName;
    @SerializedName("color_id")
    public long colorId;
    @SerializedName("color")
    public String colorName;
    @SerializedName("color_code")
    public String colorCode;
    public int status;
    @SerializedName("dl_count")
    public long downloads;
    @SerializedName("good_count")
    public long goods;
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("comment_list")
    public ArrayList<Comment> comments;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("avatar_image")
    public String avatarImage;
    @SerializedName("user_image")
    public String userImageUrl;
    @SerializedName("user_status")
    public String userStatus;
    @SerializedName("country")
    public String userCountry;
    @SerializedName("used_by_home")
    public ArrayList<SimpleHs> usedByHome;
    @SerializedName("liked_by")
    public LikedBy likedBy;
    /**
     * The is_ flags are ints rather than booleans, and each stays 0 when its key is absent.
     */
    @SerializedName("is_open")
    public int isOpen;
    @SerializedName("is_mine")
    public int isMine;
    @SerializedName("is_follow")
    public int isFollow;
    @SerializedName("is_good")
    public int isGood;
    @SerializedName("is_penetrate")
    public int isPenetrate;
    @SerializedName("img_width")
    public int imgWidth;
    @SerializedName("img_height")
    public int imgHeight;
    @SerializedName("icon_request")
    public int iconRequest;
    @SerializedName("wp_request")
    public int wpRequest;
    /**
     * A string read from selected_resolution_type; each WpImage in alternates carries its own
     * resolution_type.
     */
    @SerializedName("selected_resolution_type")
    public String resolutionType;
    public ArrayList<WpImage> alternates;
    public ArrayList<PageRecommend> another;
    public ArrayList<PageRecommend> recommend;

    public static class WpImage {
        public int status;
        public String image;
        @SerializedName("original_image")
        public String originalImage;
        /**
         * The short JSON keys w and h fill width and height.
         */
        @SerializedName("w")
        public int width;
        @SerializedName("h")
        public int height;
        @SerializedName("resolution_type")
        public String resolutionType;
    }
}
