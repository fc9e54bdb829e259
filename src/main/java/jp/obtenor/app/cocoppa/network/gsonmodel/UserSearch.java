/*
 * Holds one page of user search results: SimpleUser2 entries, a count, the page number and
 * guest_count.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserSearch {

    public ArrayList<SimpleUser2> list;
    public int count;
    public int page;
    @SerializedName("guest_count")
    public int guestCount;

}
