/*
 * Gson model that reads the read_ids array as a list of string ids.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContentReadIds {

    /** コンテンツID */
    @SerializedName("read_ids")
    public ArrayList<String> readIds;
}
