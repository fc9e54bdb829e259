/*
 * Holds a user's counts: like folders, posts, goods and downloads for icons and wp, posts and
 * goods for hs, and purchases. Each is an int read from a snake_case key and is 0 when that key is
 * absent.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("like_folder_count")
    public int likeFolderCount;
    @SerializedName("icon_post_count")
    public int iconPostCount;
    @SerializedName("icon_good_count")
    public int iconGoodCount;
    @SerializedName("wp_post_count")
    public int wpPostCount;
    @SerializedName("wp_good_count")
    public int wpGoodCount;
    @SerializedName("icon_dl_count")
    public int iconDlCont;
    @SerializedName("wp_dl_count")
    public int wpDlCount;
    @SerializedName("purchase_count")
    public int purchaseCount;
    @SerializedName("hs_post_count")
    public int hsPostCount;
    @SerializedName("hs_good_count")
    public int hsGoodCount;
}
