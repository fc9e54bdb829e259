/*
 * Parses a wp_id, a full image, an icon_ids string and a list of HsAuthor entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HsAuthors {
    @SerializedName("wp_id")
    public long wpId;
    @SerializedName("image_full")
    public String imageFull;
    @SerializedName("icon_ids")
    public String iconIds;
    public ArrayList<HsAuthor> authors;
}
