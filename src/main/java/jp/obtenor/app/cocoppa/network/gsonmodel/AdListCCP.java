/*
 * Gson model for a paged campaign list. total and nextpage carry the paging values, and each AdCCP
 * entry in campaigns holds one campaign's id, thumbnail, title, click value, display limitation
 * and trendy flag.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdListCCP {

	public int total;
	public int nextpage;
	public ArrayList<AdCCP> campaigns;

	public class AdCCP {
		@SerializedName("application_id")
		public String applicationId;
		public String thumbnail;
		public String title;
		public String click;
		@SerializedName("display_limitation")
		public String displayLimitation;
		public int trendy;
	}
}
