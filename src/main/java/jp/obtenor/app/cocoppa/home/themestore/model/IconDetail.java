/*
 * Gson model for an icon's detail page. It holds the icon's own id, image and target app, the
 * owning theme, store and pricing fields, and related Material lists for same-style, same-app and
 * same-theme icons. Several keys differ from the field names, such as theme_title binding to title
 * and same_theme_icons binding to themeIcons.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class IconDetail {
    @SerializedName("icon_id")
    public long id;
    @SerializedName("icon_image")
    public String image;

    @SerializedName("package_name")
    public String packageName;
    @SerializedName("component_name")
    public String componentName;

    @SerializedName("theme_id")
    public long themeId;
    @SerializedName("theme_title")
    public String title;
    @SerializedName("theme_image")
    public String themeImage;

    @SerializedName("second_theme_image")
    public String secondThemeImage;


    /**
     * Has no SerializedName, so it binds only to a JSON key spelled storeData.
     */
    public StoreData storeData;
    @SerializedName("same_style_icons")
    public List<Material> sameStyleIcons;
    @SerializedName("same_app_icons")
    public List<Material> sameAppIcons;
    @SerializedName("same_theme_icons")
    public List<Material> themeIcons;
    public List<Style> styles;

    @SerializedName("is_purchased_by_point")
    public int isPurchasedByPoint;
    public int discount;
    @SerializedName("point")
    public int point;
    @SerializedName("product_id")
    public String productId;
    public int premium;
    public String campaign;
    @SerializedName("new_label")
    public int newLabel;
    @SerializedName("enforced_title")
    public String enforcedTitle;
}
