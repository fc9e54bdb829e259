/*
 * Holds one myboard entry with a comment, its user's id, name, p_name and image, and a country
 * string.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class SimpleMyboard {

    public long id;
    public String comment;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("p_name")
    public String userPName;
    @SerializedName("user_image")
    public String userImage;
    public String country;
}
