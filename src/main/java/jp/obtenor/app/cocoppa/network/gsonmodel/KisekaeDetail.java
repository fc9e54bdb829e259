/*
 * Gson model for one kisekae detail response, built from snake_case JSON keys through
 * @SerializedName. It holds sale fields at the top level, plus lists of bundled wallpapers, icons,
 * specials and recommendations, a banner and three preview images. The class implements
 * Serializable, so a parsed object can be written whole by Java serialization. That works only if
 * every object it reaches is serializable too, which is why each nested type here implements it.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KisekaeDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Read from kisekae_id; the nested Recommend reads the same key into a field named kisekaeId.
	 */
	@SerializedName ("kisekae_id") public long id;
	@SerializedName ("cp_name") public String cpName;
	/**
	 * Held as a String, so Gson fills it whether the JSON value is quoted text or a bare number.
	 */
	@SerializedName ("dl_limit") public String dlLimit;
	@SerializedName ("is_purchase") public int isPurchase;
	@SerializedName ("is_good") public int isGood;
	@SerializedName ("sale_status") public int saleStatus;
	public String description;
	public String copyright;
	public String title;
	public int price;
	public int amount;
	@SerializedName ("use_wp") public List<UseWp> useWp;
	@SerializedName ("use_icon") public List<UseIcon> useIcon;
	public List<Special> specials;
	/**
	 * Resolves to the nested KisekaeDetail.Recommend below, not to the package-level user
	 * Recommend, because the nested name shadows it inside this class.
	 */
	public List<Recommend> recommend;
	@SerializedName ("kisekae_banner") public Banner kisekaeBanner;

	/**
	 * ImageWp, HomeImage and LockImage have identical fields but are distinct types, so an object
	 * of one cannot be assigned to another's field.
	 */
	@SerializedName ("image_wp") public ImageWp imageWp;
	@SerializedName ("image_home") public HomeImage imageHome;
	@SerializedName ("image_lock") public LockImage imageLock;

	public static class Banner implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url;
		public String image;
		@SerializedName ("click_type") public String clickType;
		/**
		 * The sub_click key lands in subClickUrl, paired with sub_click_type just as url pairs
		 * with click_type.
		 */
		@SerializedName ("sub_click") public String subClickUrl;
		@SerializedName ("sub_click_type") public String subClickType;
	}

	public static class Recommend implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName ("kisekae_id") public long kisekaeId;
		public String image;
		@SerializedName ("img_width") public int imageWidth;
		@SerializedName ("img_height") public int imageHeight;
	}

	public static class UseWp implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName ("wp_id") public long wpId;
		public String image;
		public String thumbnail;
		/**
		 * original_image and original_path are separate keys, both kept as Strings.
		 */
		@SerializedName ("original_image") public String originalImage;
		@SerializedName ("img_width") public int imageWidth;
		@SerializedName ("img_height") public int imageHeight;
		@SerializedName ("original_path") public String originalPath;
	}

	public static class UseIcon implements Serializable {
		@SerializedName ("icon_id") public long iconId;
		public String image;
		@SerializedName ("original_image") public String originalImage;
		@SerializedName ("force_title") public String forceTitle;
		@SerializedName ("force_scheme") public String forceScheme;
	}

	public static class LockImage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String image;
		@SerializedName ("img_width") public int imageWidth;
		@SerializedName ("img_height") public int imageHeight;
		public String thumbnail;
	}

	public static class HomeImage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String image;
		@SerializedName ("img_width") public int imageWidth;
		@SerializedName ("img_height") public int imageHeight;
		public String thumbnail;
	}

	public static class ImageWp implements Serializable {
		private static final long serialVersionUID = 1L;
		public String image;
		@SerializedName ("img_width") public int imageWidth;
		@SerializedName ("img_height") public int imageHeight;
		public String thumbnail;
	}
}
