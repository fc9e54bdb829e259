/*
 * Wraps a list of Unpurchase entries with a dl_limit string and an int read from all_sale_status.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnpurchaseList {

    @SerializedName("dl_limit")
    public String dlLimit;
    @SerializedName("all_sale_status")
    public int allSaleStatus;
    public List<Unpurchase> list;
}
