/*
 * Gson model for a single-icon kisekae detail: the same top-level sale fields as KisekaeDetail,
 * plus one Icon and a sale Period.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class KisekaeIconDetail {
	@SerializedName ("kisekae_id") public long id;
	@SerializedName ("cp_name") public String cpName;
	@SerializedName ("dl_limit") public String dlLimit;
	@SerializedName ("is_purchase") public int isPurchase;
	@SerializedName ("is_good") public int isGood;
	@SerializedName ("sale_status") public int saleStatus;
	public String description;
	public String copyright;
	public String title;
	public int price;
	public Icon icon;
	/**
	 * Resolves to the nested Period below, whose start and end are longs, not to the package-level
	 * Period with String fields.
	 */
	public Period period;
	public static class Icon {
		@SerializedName ("icon_id") public long iconId;
		public String image;
		@SerializedName ("original_image") public String originalImage;
		@SerializedName ("force_title") public String forceTitle;
		@SerializedName ("force_scheme") public String forceScheme;
		/**
		 * Icon carries its own title, which KisekaeDetail.UseIcon lacks.
		 */
		public String title;
	}
	public static class Period {
		public long start;
		public long end;
	}
}
