/*
 * Describes one widget entry with an id, name, image and color.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class WidgetSearch {

    public long id;
    public String name;
    public String image;
    public String color;
    /**
     * User here resolves to the nested WidgetSearch.User, which has only id and name, not to the
     * package's User class.
     */
    @SerializedName("user")
    public User user;

    public static class User {
        public long id;
        public String name;
    }

}
