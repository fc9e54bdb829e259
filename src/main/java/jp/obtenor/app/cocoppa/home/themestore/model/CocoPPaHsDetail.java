/*
 * Detail record for a home screen, filled by Gson from JSON and Serializable so it can be written
 * to object streams. The nested Item describes each used icon and the used wallpaper, and
 * recommend lists PageRecommend pages. Under Gson's default naming, fields without SerializedName
 * bind to JSON keys spelled like the field.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class CocoPPaHsDetail implements Serializable {
    /**
     * Fixed at 1, so Java serialization accepts older streams until an incompatible field change
     * calls for a new value.
     */
    private static final long serialVersionUID = 1L;

    public long id;
    @SerializedName("image")
    public String image;
    public String imageFull;

    @SerializedName("use_icon")
    public ArrayList<Item> usedIcons;
    @SerializedName("use_wp")
    public Item usedWp;
    public ArrayList<PageRecommend> recommend;


    /**
     * Must stay Serializable, like every type held by the enclosing class, or writing a detail
     * object throws NotSerializableException.
     */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;

        public long id;
        public String image;
        public String imageFull;

        public int status;
        public HashMap<String, String> tag;
        @SerializedName("related_apps")
        public String[] relatedApps;

        @SerializedName("app_tag")
        public HashMap<String, String> appTag;
        @SerializedName("is_open")
        public int isOpen;
        @SerializedName("force_app_image")
        public String forceAppImage;
        @SerializedName("force_app_url")
        public String forceAppUrl;
        @SerializedName("force_class_name")
        public String forceClassName;
        @SerializedName("force_package_name")
        public String forcePackageName;
        @SerializedName("force_scheme")
        public String forceScheme;
        @SerializedName("force_scheme_type")
        public String forceSchemeType;
        @SerializedName("force_title")
        public String forceTitle;

        /**
         * Sizes arrive as strings and must be parsed before any arithmetic.
         */
        @SerializedName("img_width")
        public String imgWidth;
        @SerializedName("img_height")
        public String imgHeight;

        @SerializedName("kisekae_id")
        public long kisekaeId;
        @SerializedName("kisekae_flg")
        public int kisekaeFlg;
        @SerializedName("original_path")
        public String originalPath;
        @SerializedName("original_image")
        public String originalImage;

    }
}
