/*
 * Gson model of a wallpaper's detail page: the wallpaper id and image, its theme's id, title and
 * images, store and pricing fields, styles, and a Material list of same-style wallpapers.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class WpDetail {
    @SerializedName("wallpaper_id")
    public long id;
    @SerializedName("theme_id")
    public long themeId;
    @SerializedName("theme_title")
    public String title;
    @SerializedName("theme_image")
    public String themeImage;

    /**
     * The wallpaper's own image comes from wallpaper_image, while themeImage holds the theme's
     * image.
     */
    @SerializedName("wallpaper_image")
    public String image;
    @SerializedName("second_theme_image")
    public String secondThemeImage;

    public StoreData storeData;
    @SerializedName("same_style_wallpapers")
    public List<Material> sameStyleWps;
    public List<Style> styles;

    @SerializedName("is_purchased_by_point")
    public int isPurchasedByPoint;
    public int discount;
    @SerializedName("point")
    public int point;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("product_id")
    public String productId;
    public int premium;
    public String campaign;
    @SerializedName("new_label")
    public int newLabel;
}
