/*
 * Holds one icon's detail as Gson parses it: author fields, counters, category and color, flags,
 * comments, tags, the homes that use it, force_ link fields, and the recommend and another lists.
 * Java names often differ from the JSON keys, so any lookup must follow the @SerializedName
 * values; for example, dl_count fills downloads and good_count fills goods.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class IconDetail {
    /**
     * The JSON keys id, name and image land in iconId, iconName and iconImageUrl.
     */
    @SerializedName("id")
    public long iconId;
    @SerializedName("name")
    public String iconName;
    @SerializedName("image")
    public String iconImageUrl;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_image")
    public String userImageUrl;
    @SerializedName("avatar_image")
    public String avatarImage;
    @SerializedName("dl_count")
    public long downloads;
    @SerializedName("good_count")
    public long goods;
    @SerializedName("is_good")
    public int isGood;
    @SerializedName("is_follow")
    public int isFollow;
    @SerializedName("is_mine")
    public int isMine;
    @SerializedName("country")
    public String userCountry;
    public String description;
    @SerializedName("category")
    public String categoryName;
    @SerializedName("category_id")
    public long categoryId;
    @SerializedName("color")
    public String colorName;
    @SerializedName("color_id")
    public long colorId;
    @SerializedName("color_code")
    public String colorCode;
    /**
     * These request flags use the same keys as DetailUser's icon_request and wp_request, and both
     * classes parse them as int.
     */
    @SerializedName("icon_request")
    public int iconRequest;
    @SerializedName("wp_request")
    public int wpRequest;

    @SerializedName("user_status")
    public String userStatus;
    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("is_open")
    public int isOpen;
    @SerializedName("is_penetrate")
    public int isPenetrate;
    @SerializedName("comment_list")
    public ArrayList<Comment> comments;
    /**
     * A plain String array that stays null, not empty, when related_apps is missing or null.
     */
    @SerializedName("related_apps")
    public String[] relatedApps;
    public int status;

    public HashMap<String,String> tag;

    @SerializedName("used_by_home")
    public ArrayList<SimpleHs> usedByHome;

    @SerializedName("force_title")
    public String forceTitle;
    @SerializedName("force_description")
    public String forceDescription;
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
    /**
     * recommend and another share an element type but come from separate keys, so either can be
     * null without the other.
     */
    public ArrayList<PageRecommend> recommend;
    public ArrayList<PageRecommend> another;
    @SerializedName("liked_by")
    public LikedBy likedBy;
}
