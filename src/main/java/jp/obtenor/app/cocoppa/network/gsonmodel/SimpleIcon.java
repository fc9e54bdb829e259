/*
 * Gson target for one icon entry, carrying the icon itself, its application, its posting user and
 * kisekae fields, with each snake_case JSON key mapped to a camelCase field.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class SimpleIcon {

    public long id;
    public String name;
    public String image;
    @SerializedName("application_id")
    public long applicationId;
    @SerializedName("application_name")
    public String applicationName;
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
