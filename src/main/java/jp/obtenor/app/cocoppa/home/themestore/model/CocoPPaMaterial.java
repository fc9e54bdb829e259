/*
 * Gson model of a store item with an id, a title and images.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class CocoPPaMaterial {
    @SerializedName("image_full")
    public String imageFull;
    public String image;
    public long id;
    public String title;
    /**
     * The Java name premium binds to the JSON key kisekae_flg.
     */
    @SerializedName("kisekae_flg")
    public int premium;
}
