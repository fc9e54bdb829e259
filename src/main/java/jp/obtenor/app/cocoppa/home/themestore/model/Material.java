/*
 * Store item that can be a theme, icon, wallpaper, widget or home screen. Gson fills whichever id
 * and image keys the response carries, and the getters work out which kind of item it is. The
 * class is Parcelable, so instances can travel in Intents and Bundles through writeToParcel and
 * the private Parcel constructor, which must handle fields in the same order.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Material implements Parcelable {
    /**
     * Not written to the parcel, so it reads back as false.
     */
    public boolean selected = false;
    @SerializedName("theme_id")
    public long themeId;
    @SerializedName("theme_image")
    public String themeImage;
    @SerializedName("icon_id")
    public long iconId;
    @SerializedName("icon_image")
    public String iconImage;
    @SerializedName("wallpaper_id")
    public long wallpaperId;
    @SerializedName("wallpaper_image")
    public String wallpaperImage;
    @SerializedName("widget_id")
    public long widgetId;
    @SerializedName("widget_image")
    public String widgetImage;
    @SerializedName("widget_category")
    public String widgetCategory;
    @SerializedName("homescreen_id")
    public long homescreenId;
    @SerializedName("homescreen_image")
    public String homescreenImage;
    @SerializedName("target_id")
    public long cocoppaHomescreenId;
    public String title;
    public long premium;
    public int checked;
    public String imageFull;
    @SerializedName("new_label")
    public int newLabel;
    @SerializedName("product_id")
    public String productId;
    public String campaign;
    public int discount;

    public Material() {
    }

    /**
     * Picks the first positive id in the order icon, wallpaper, widget, home screen; otherwise it
     * returns themeId, even when that is zero. For iconId 0, wallpaperId 12 and widgetId 5, the
     * result is 12.
     */
    public long getId() {
        if (iconId > 0) {
            return iconId;
        }

        if (wallpaperId > 0) {
            return wallpaperId;
        }

        if (widgetId > 0) {
            return widgetId;
        }

        if (homescreenId > 0) {
            return homescreenId;
        }

        return themeId;
    }

    /**
     * Checks images in a different order than getId, starting with the theme image and skipping
     * null or empty strings. With themeImage empty and iconImage set, iconImage is returned; if
     * all others are empty, widgetImage is returned even when it is null.
     */
    public String getImage() {
        if (!TextUtils.isEmpty(themeImage)) {
            return themeImage;
        }

        if (!TextUtils.isEmpty(iconImage)) {
            return iconImage;
        }

        if (!TextUtils.isEmpty(wallpaperImage)) {
            return wallpaperImage;
        }

        if (!TextUtils.isEmpty(homescreenImage)) {
            return homescreenImage;
        }

        return widgetImage;
    }

    /**
     * Uses the same precedence as getId, so the two always agree; the example ids above give wp.
     */
    public String getType() {
        if (iconId > 0) {
            return "icon";
        }

        if (wallpaperId > 0) {
            return "wp";
        }

        if (widgetId > 0) {
            return "widget";
        }

        if (homescreenId > 0) {
            return "homescreen";
        }

        return "theme";
    }

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(themeId);
        out.writeString(themeImage);
        out.writeLong(iconId);
        out.writeString(iconImage);
        out.writeLong(wallpaperId);
        out.writeString(wallpaperImage);
        out.writeLong(widgetId);
        out.writeString(widgetImage);
        out.writeString(widgetCategory);
        out.writeLong(homescreenId);
        out.writeString(homescreenImage);
        out.writeLong(cocoppaHomescreenId);
        out.writeLong(premium);
        out.writeInt(checked);
        out.writeString(imageFull);
        out.writeString(productId);
        out.writeString(campaign);
    }

    /**
     * Android looks up this field by the name CREATOR when unparceling.
     */
    public static final Parcelable.Creator<Material> CREATOR
            = new Parcelable.Creator<Material>() {
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        public Material[] newArray(int size) {
            return new Material[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later value.
     */
    private Material(Parcel in) {
        themeId = in.readLong();
        themeImage = in.readString();
        iconId = in.readLong();
        iconImage = in.readString();
        wallpaperId = in.readLong();
        wallpaperImage = in.readString();
        widgetId = in.readLong();
        widgetImage = in.readString();
        widgetCategory = in.readString();
        homescreenId = in.readLong();
        homescreenImage = in.readString();
        cocoppaHomescreenId = in.readLong();
        premium = in.readLong();
        checked = in.readInt();
        imageFull = in.readString();
        productId = in.readString();
        campaign = in.readString();
    }
}
