/*
 * Gson model for one comment. It holds the author's id, name, image and country, the comment text,
 * description and date as strings, and a Reply that names the user being replied to.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * コメントのGSonモデル
 */
public class Comment implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public long id;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("user_image")
    public String userImage;

    public String country;

    public String date;

    public String comment;

    public String description;

    public Reply reply;

    /**
     * Reply must be Serializable too, because Comment serializes its non-transient reply field
     * along with its own fields.
     */
    public static class Reply implements Serializable {

        /** The Constant serialVersionUID. */
        private static final long serialVersionUID = 1L;

        @SerializedName("user_id")
        public long userId;

        @SerializedName("user_name")
        public String userName;
    }

}
