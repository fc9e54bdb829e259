/*
 * Gson model for a list of popups. Each PopUp holds its content, its click targets and its timing
 * fields. It may also hold a list of per-day ContinueContent entries. All three types implement
 * Serializable, so the whole list can be written by Java serialization.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PopMultiSearch implements Serializable {
	public List<PopUp> list;

	public static class PopUp implements Serializable {
		public long id;
		public String title;
		public String description;
		@SerializedName ("img_url") public String imgUrl;
		@SerializedName ("pop_mode") public String popMode;
		@SerializedName ("click_type") public String clickType;
		public String link;
		@SerializedName ("button_text") public String buttonText;
		@SerializedName ("sub_click_type") public String subClickType;
		/**
		 * The sub_click key maps to subClick here, whereas PopSearch maps the same key to
		 * subClickUrl.
		 */
		@SerializedName ("sub_click") public String subClick;
		@SerializedName ("end_date") public String endDate;
		@SerializedName ("time_interval") public int timeInterval;
		@SerializedName ("continue_limit") public int continueLimit;
		@SerializedName ("continue_start_date") public String continueStartDate;
		/**
		 * Each entry pairs a day number with an image and a click URL; the field stays null when
		 * the key is absent.
		 */
		@SerializedName ("continue_contents") public ArrayList<ContinueContent> continueContents;

		public static class ContinueContent implements Serializable {
			public int day;
			@SerializedName ("img_url") public String imgUrl;
			@SerializedName ("click_url") public String clickUrl;
		}
	}
}
