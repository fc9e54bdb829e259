/*
 * Gson model of a widget item: id, image, owning theme, category, label, product id, premium value
 * and campaign.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Widget {
    @SerializedName("widget_id")
    public long id;
    @SerializedName("widget_image")
    public String image;
    @SerializedName("theme_id")
    public long themeId;
    @SerializedName("widget_category")
    public String category;
    @SerializedName("new_label")
    public int newLabel;
    @SerializedName("product_id")
    public String productId;

    /**
     * premium and campaign have no SerializedName and bind to keys with the same spelling.
     */
    public long premium;
    public String campaign;

    public static int getResId(String category) {
        return 0;
    }

    public static int getPinkResId(String category) {
        return 0;
    }

    public static int getGrayResId(String category) {
        return 0;
    }
}
