/*
 * Gson target for one page of news: the items plus the server's total item count, which ends
 * paging.
 */
package jp.obtenor.app.cocoppa.extra.information;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.obtenor.app.cocoppa.network.gsonmodel.Information;

public class InformationList {
    @SerializedName("list")
    public List<Information> list;
    @SerializedName("count")
    public int count;
    public int page;
}
