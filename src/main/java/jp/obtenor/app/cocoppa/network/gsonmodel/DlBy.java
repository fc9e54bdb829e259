/*
 * Parses a nested recent object, read from the id and user_name keys, plus a long others count.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class DlBy {

    @SerializedName("recent")
    public Recent recent;
    public long others;

    public static class Recent {
        @SerializedName("id")
        public long userId;
        @SerializedName("user_name")
        public String userName;
    }
}
