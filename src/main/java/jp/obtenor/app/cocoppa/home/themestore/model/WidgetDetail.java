/*
 * Gson model of a widget's detail page. It holds the widget and its theme, a list of widget
 * images, a weather image, per-category variants, store and pricing fields, and Material lists of
 * same-style and same-category widgets.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class WidgetDetail {
    @SerializedName("widget_id")
    public long id;
    @SerializedName("theme_id")
    public long themeId;
    @SerializedName("theme_title")
    public String title;
    @SerializedName("theme_image")
    public String themeImage;

    /**
     * Here widget_image is a list of strings, while Widget reads the same key as a single string.
     */
    @SerializedName("widget_image")
    public List<String> images;

    @SerializedName("second_theme_image")
    public String secondThemeImage;
    @SerializedName("weather_image")
    public String weatherImage;

    @SerializedName("widget_categories")
    public List<WidgetCategory> widgetCategories;

    /**
     * Binds only to a key spelled storeData.
     */
    public StoreData storeData;
    @SerializedName("same_style_widget")
    public List<Material> sameStyleWidgets;
    @SerializedName("same_category_widget")
    public List<Material> sameCategoryWidgets;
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

    /**
     * One category variant of the widget, with its own id, image and category name.
     */
    public static class WidgetCategory {
        @SerializedName("widget_id")
        public long widgetId;
        @SerializedName("widget_image")
        public String widgetImage;
        @SerializedName("widget_category")
        public String widgetCategory;
    }
}
