/*
 * Pairs a list of Kisekae items with a banner image string read from banner_img.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreSpecial {

    @SerializedName("list")
    public List<Kisekae> list;
    @SerializedName("banner_img")
    public String bannerImage;
}
