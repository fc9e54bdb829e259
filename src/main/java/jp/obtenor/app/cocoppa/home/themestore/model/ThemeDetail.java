/*
 * Gson model of a theme's detail page. It holds the title, images, color, like and download
 * totals, pricing and store fields, creators, and Material lists of the theme's icons, wallpapers
 * and other themes. Only some keys share the field name; for example, creators binds to creator
 * and another_themes binds to sameStyle.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ThemeDetail {
    @SerializedName("theme_id")
    public long id;
    @SerializedName("theme_title")
    public String title;
    @SerializedName("theme_image")
    public String image;
    @SerializedName("second_theme_image")
    public String secondImage;
    public String color;
    @SerializedName("total_like")
    public long totalLikes;
    @SerializedName("total_download")
    public long totalDownloads;
    @SerializedName("theme_version")
    public int themeVersion;

    /**
     * Unlike in CocoPPaMaterial, premium here binds to a key named premium.
     */
    public int premium;
    public int liked;

    @SerializedName("new_label")
    public int newLabel;

    @SerializedName("point")
    public int point;
    @SerializedName("product_id")
    public String productId;
    @SerializedName("is_purchased_by_point")
    public int isPurchasedByPoint;
    public int discount;
    public String campaign;
    /**
     * Has no SerializedName, so it binds only to a JSON key spelled storeData.
     */
    public StoreData storeData;

    @SerializedName("creators")
    public List<Creator> creator;
    @SerializedName("theme_icons")
    public List<Material> themeIcons;
    @SerializedName("theme_wallpapers")
    public List<Material> themeWallpapers;
    @SerializedName("another_themes")
    public List<Material> sameStyle;
    public List<Style> styles;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("share_url")
    public String shareUrl;
}
