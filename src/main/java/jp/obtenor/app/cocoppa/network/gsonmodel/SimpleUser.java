/*
 * Reads user_-prefixed JSON keys into shorter fields, so user_id lands in id and user_name lands
 * in name.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class SimpleUser {

    @SerializedName("user_id")
    public long id;
    @SerializedName("user_name")
    public String name;
    @SerializedName("user_image")
    public String image;
}
