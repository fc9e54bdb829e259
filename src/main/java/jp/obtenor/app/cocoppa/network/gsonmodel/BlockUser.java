/*
 * Gson model for one entry in a block list. user_id maps to id, and is_blocked maps to the int
 * isBlock.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class BlockUser {
	@SerializedName("p_name")
	public String pName;
	public String image;
	@SerializedName("user_id")
	public long id;
	@SerializedName("is_blocked")
	public int isBlock;
	public String name;
}
