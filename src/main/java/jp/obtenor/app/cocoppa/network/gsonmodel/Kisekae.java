/*
 * Parses one kisekae entry: price; sale, purchase and new flags; image sizes; and home and lock
 * images typed by KisekaeDetail's nested classes.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class Kisekae {
    @SerializedName("kisekae_id")
    public long id;
    public String title;
    public String image;
    @SerializedName("cp_name")
    public String cpName;
    public int price;
    @SerializedName("sale_flg")
    public int saleFlg;
    @SerializedName("is_purchase")
    public int isPurchase;
    /**
     * Unannotated, so Gson reads only a key spelled selectedFlg; without one the field stays 0 for
     * other code to set.
     */
    public int selectedFlg;
    @SerializedName("new_flg")
    public int newFlg;
    @SerializedName("img_height")
    public int imageHeight;
    @SerializedName("img_width")
    public int imageWidth;
    @SerializedName("image_home")
    public KisekaeDetail.HomeImage imageHome;
    @SerializedName("image_lock")
    public KisekaeDetail.LockImage imageLock;
}
