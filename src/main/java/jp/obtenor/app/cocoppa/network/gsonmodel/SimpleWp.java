/*
 * Gson target for one wp entry: the image with its pixel width and height, the posting user, and
 * kisekae fields, each read from a snake_case key.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class SimpleWp {

    public long id;
    public String name;
    public String image;
    @SerializedName("img_width")
    public int imgWidth;
    @SerializedName("img_height")
    public int imgHeight;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_image")
    public String userImage;
    @SerializedName("kisekae_id")
    public long kisekaeId;
    @SerializedName("kisekae_flg")
    public int kisekaeFlg;
}
