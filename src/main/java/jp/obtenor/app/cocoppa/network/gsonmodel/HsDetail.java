/*
 * Holds one detail record as Gson parses it: counts, flags, category and color, the used and
 * unpurchased wp and icon Items, tags, recommendations, the posting User, comments and liked_by.
 * This class and its nested Item and User classes implement Serializable with fixed
 * serialVersionUID values. An instance can be written with Java serialization only if every
 * referenced type is serializable as well.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HsDetail implements Serializable {

    /**
     * Fixed at 1L, so serialized forms stay readable after edits that Java serialization treats as
     * compatible; an incompatible field change needs this value changed.
     */
    private static final long serialVersionUID = 1L;
    @SerializedName("is_download")
    public long isDownload;
    public long id;
    /**
     * The JSON name key lands in title, while User below keeps name under its own name.
     */
    @SerializedName("name")
    public String title;
    @SerializedName("good_count")
    public long goods;
    @SerializedName("comment_count")
    public int commentCount;
    public String description;
    @SerializedName("dl_count")
    public long dlCount;
    @SerializedName("hs_category_id")
    public long categoryId;
    @SerializedName("category")
    public String category;
    @SerializedName("image")
    public String image;
    @SerializedName("is_good")
    public int isGood;
    @SerializedName("is_follow")
    public int isFollow;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("wp_id")
    public long wpId;
    @SerializedName("icon_ids")
    public String iconIds;
    @SerializedName("color")
    public String color;
    @SerializedName("color_id")
    public long colorId;
    @SerializedName("is_open")
    public int isOpen;
    @SerializedName("color_code")
    public String colorCode;
    @SerializedName("is_draft")
    public int isDraft;
    /**
     * Has no annotation, so Gson reads the key imageFull as written, not the image_full key that
     * Feed and FolderSearch use.
     */
    public String imageFull;
    @SerializedName("kisekae_flg")
    public int kisekaeFlg;
    @SerializedName("use_icon")
    public ArrayList<Item> usedIcons;
    @SerializedName("unpurchase_icon")
    public ArrayList<Item> unpurchaseIcons;
    /**
     * A single Item, while use_icon and the two unpurchase keys are arrays; the JSON must match
     * each shape or parsing fails.
     */
    @SerializedName("use_wp")
    public Item usedWp;
    @SerializedName("unpurchase_wp")
    public ArrayList<Item> unpurchaseWp;
    /**
     * A HashMap filled from a JSON object, with each value read as a string.
     */
    public HashMap<String, String> tag;
    public ArrayList<PageRecommend> recommend;
    public User user;
    @SerializedName("comment_list")
    public ArrayList<Comment> comments;
    @SerializedName("liked_by")
    public LikedBy likedBy;

    /**
     * Describes one used or unpurchased wp or icon, carrying the force_ fields and related_apps
     * with it. Its sizes are Strings, not ints as in Kisekae.
     */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        public long id;
        @SerializedName("kisekae_id")
        public long kisekaeId;
        @SerializedName("img_width")
        public String imgWidth;
        @SerializedName("img_height")
        public String imgHeight;
        public String image;
        public String imageFull;
        public int status;
        @SerializedName("is_open")
        public int isOpen;
        @SerializedName("kisekae_flg")
        public int kisekaeFlg;
        @SerializedName("original_image")
        public String originalImage;
        @SerializedName("original_path")
        public String originalPath;
        @SerializedName("related_apps")
        public String[] relatedApps;
        @SerializedName("app_tag")
        public HashMap<String, String> appTag;
        public HashMap<String, String> tag;
        @SerializedName("force_title")
        public String forceTitle;
        @SerializedName("force_app_url")
        public String forceAppUrl;
        @SerializedName("force_app_image")
        public String forceAppImage;
        @SerializedName("force_scheme_type")
        public String forceSchemeType;
        @SerializedName("force_scheme")
        public String forceScheme;
        @SerializedName("force_package_name")
        public String forcePackageName;
        @SerializedName("force_class_name")
        public String forceClassName;
    }

    /**
     * The posting user, with avatar_image kept separate from image.
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        public long id;
        public String image;
        @SerializedName("avatar_image")
        public String avatarImage;
        public String name;
        public String country;
        @SerializedName("user_status")
        public String userStatus;
    }
}
