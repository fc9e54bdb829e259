/*
 * Holds one hs entry: id, name, image string and an image height read from img_height.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class SimpleHs {

    public long id;
    public String name;
    public String image;
    @SerializedName("img_height")
    public int imgHeight;
}
