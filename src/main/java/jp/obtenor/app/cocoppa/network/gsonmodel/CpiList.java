/*
 * Parses a JSON object holding a count and a list of CpiItem entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CpiList {

    @SerializedName("count")
    public int count;

    @SerializedName("list")
    public List<CpiItem> list;

}
