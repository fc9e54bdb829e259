/*
 * Parses a page number, a count and a list of Feed entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedList {
    public int page;
    public int count;
    @SerializedName("list")
    public List<Feed> list;
}
