/*
 * Gson model for one list item. It has a description, a main and a sub click URL, each paired with
 * its click type, and its id, segment value, created string and url.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class Cocomaga {
	public String type;
	@SerializedName("description")
	public String description;
	@SerializedName("click_url")
	public String clickUrl;
	@SerializedName("click_type")
	public String clickType;
	@SerializedName("sub_click_url")
	public String subClickUrl;
	@SerializedName("sub_click_type")
	public String subClickType;
	public long id;
	@SerializedName("segment_ids")
	public long segmendIds;
	/**
	 * created is kept as the raw string from the JSON, and no date parsing happens here.
	 */
	@SerializedName("created")
	public String created;
	@SerializedName("url")
	public String url;
}
