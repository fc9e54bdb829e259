/*
 * Parses one author's image, name and user_id key.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class HsAuthor {

    public String image;
    public String name;
    @SerializedName("user_id")
    public long userId;
}
