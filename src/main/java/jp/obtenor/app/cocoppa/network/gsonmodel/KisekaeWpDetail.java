/*
 * Gson model for a single-wallpaper kisekae detail: the shared top-level sale fields, one Wp with
 * its size and paths, and a sale Period.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class KisekaeWpDetail {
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
	public Wp wp;
	/**
	 * Uses the nested Period with long start and end, which shadows the package-level Period
	 * inside this class.
	 */
	public Period period;

	public static class Wp {
		@SerializedName ("wp_id") public long wpId;
		public String image;
		@SerializedName ("original_image") public String originalImage;
		public String title;
		/**
		 * Named imgWidth and imgHeight here, while KisekaeDetail.UseWp maps the same keys to
		 * imageWidth and imageHeight.
		 */
		@SerializedName ("img_width") public int imgWidth;
		@SerializedName ("img_height") public int imgHeight;
		@SerializedName ("original_path") public String originalPath;
	}
	public static class Period {
		public long start;
		public long end;
	}
}
