/*
 * Serializable Gson model for one copyable item. It holds ids, a name and description, an image
 * with its height, color and category ids with their names, tags, a modified string, the wp_image
 * URL, flags, and a list of HsIcons.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CopyHs implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String desc;
    @SerializedName("is_open")
    public int isOpen;
    @SerializedName("wp_id")
    public int wpId;
    public String image;
    @SerializedName("image_height")
    public int imageHeight;
    @SerializedName("color_id")
    public int colorId;
    @SerializedName("color_code")
    public String colorCode;
    @SerializedName("color_name")
    public String colorName;
    @SerializedName("category_id")
    public int categoryId;
    @SerializedName("category_name")
    public String categoryName;
    /**
     * tags arrives as one string, not as a list.
     */
    public String tags;
    public String modified;
    @SerializedName("wp_image")
    public String wpImage;
    @SerializedName("kisekae_flg")
    public int kisekaeFlag;
    /**
     * isEdit has no SerializedName, unlike its snake-case neighbours, so under Gson's default
     * naming it binds to a key spelled isEdit.
     */
    public int isEdit;
    @SerializedName("icons")
    public ArrayList<HsIcons> iconList;

}
