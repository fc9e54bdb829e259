/*
 * Gson model for one page of BlockUser entries, with the count and page the response carries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlockUserList {
	@SerializedName("count")
	public int count;
	@SerializedName("page")
	public int page;
	@SerializedName("list")
	public List<BlockUser> list;

}
