/*
 * Carries a user's profile and content collections as Gson parses them from one JSON object.
 * Annotated fields read the snake_case keys named in @SerializedName. Unannotated fields, such as
 * id, name, wps and favorites, are matched by their own field names. Lists of posted items reuse
 * the nested Item type, while the remaining lists use types from sibling model classes.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DetailUser {

    @SerializedName("mailconf")
    public int mailConf;
    @SerializedName("wp_request")
    public int wpRequest;
    @SerializedName("request_count")
    public int requestCount;
    @SerializedName("icon_request")
    public int iconRequest;
    @SerializedName("cocoppaplay")
    public CocoPPaPlay cocoppaplay;
    @SerializedName("cover_image")
    public String coverImage;
    @SerializedName("p_name")
    public String pName;
    @SerializedName("request_header")
    public String requestHeader;
    /**
     * These counts are long, while hsCount, iconCount and wpCount below are int, so only these two
     * can hold values beyond the int range.
     */
    @SerializedName("follow_num")
    public long followCount;
    @SerializedName("follower_num")
    public long followerCount;
    @SerializedName("hs_count")
    public int hsCount;
    @SerializedName("icon_count")
    public int iconCount;
    @SerializedName("wp_count")
    public int wpCount;
    @SerializedName("gender_status")
    public int genderStatus;
    @SerializedName("is_follow")
    public int isFollow;
    @SerializedName("user_status")
    public String userStatus;
    @SerializedName("push_list")
    public int pushList;
    @SerializedName("is_block")
    public int isBlock;
    public long id;
    public String name;
    public String country;
    public String description;
    public String image;
    public String url;
    public String birthday;
    /**
     * There is no initializer, so when the key is absent these lists stay null rather than empty,
     * and callers must check before iterating.
     */
    public ArrayList<Item> wps;
    public ArrayList<Item> icons;
    public ArrayList<Item> hss;
    public ArrayList<Item> kisekaes;
    @SerializedName("bottom_message")
    public String bottomMessage;
    @SerializedName("middle_message")
    public String middleMessage;
    @SerializedName("account")
    public Accounts accounts;
    @SerializedName("user_tastes")
    public List<Long> userTastes;
    /**
     * Uses the RequestSearch type nested in RequestSearchList, so each request_board entry must
     * have that type's shape for parsing to succeed.
     */
    @SerializedName("request_board")
    public ArrayList<RequestSearchList.RequestSearch> requestBoard;
    @SerializedName("public_wps")
    public ArrayList<Item> publicWps;
    @SerializedName("public_icons")
    public ArrayList<Item> publicIcons;
    @SerializedName("public_hss")
    public ArrayList<Item> publicHss;
    @SerializedName("myboard")
    public ArrayList<MyboardList.Myboard> myboard;
    @SerializedName("download_material")
    public ArrayList<Item> downloadMaterial;
    @SerializedName("good_material")
    public ArrayList<Item> goodMaterial;
    public List<ContentMyFavorite> favorites;

    /**
     * One entry in any of the item lists above. A missing kisekae_flg or img_height reads as 0.
     */
    public static class Item {
        public long id;
        public String name;
        public String image;
        public String thumbnail;
        public String type;
        @SerializedName("img_height")
        public int imgHeight;
        @SerializedName("kisekae_flg")
        public int kisekaeFlg;
    }

}
