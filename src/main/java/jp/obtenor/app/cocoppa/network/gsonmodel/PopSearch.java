/*
 * Gson model for a single popup, the one-item counterpart of PopMultiSearch.PopUp without the
 * continue fields.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class PopSearch {
	/**
	 * Starts at -1, and Gson runs the default constructor, so a response without id leaves -1 here
	 * rather than 0.
	 */
	public long id = -1;
	public String title;
	public String description;
	@SerializedName ("img_url") public String imgUrl;
	@SerializedName ("click_type") public String clickType;
	public String link;
	@SerializedName ("button_text") public String buttonText;
	@SerializedName ("sub_click_type") public String subClickType;
	@SerializedName ("sub_click") public String subClickUrl;
	@SerializedName ("end_date") public String endDate;
	@SerializedName ("time_interval") public int timeInterval;
}
