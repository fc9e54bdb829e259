/*
 * Data holder for one item's image and two click URLs, bound to snake_case JSON keys through Gson.
 */
package jp.obtenor.library.ccphlibrary.model;

import com.google.gson.annotations.SerializedName;

public class Material {
    @SerializedName("material_image")
    public String image;
    @SerializedName("click_url")
    public String clickUrl;
    @SerializedName("sub_click_url")
    public String subClickUrl;
}
