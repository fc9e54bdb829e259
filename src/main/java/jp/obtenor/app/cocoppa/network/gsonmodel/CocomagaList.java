/*
 * Gson model for one page of Cocomaga items with count and page.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CocomagaList {
	@SerializedName("count")
	public int count;
	public int page;
	@SerializedName("list")
	public List<Cocomaga> list;
}
