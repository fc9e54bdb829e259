/*
 * Gson model for a single settings object. It holds open and release flags as ints, default and
 * current image URLs in two sizes each, and a click type with a URL for each of the registered,
 * unregistered and popup cases. It ends with a list of Banner entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CocoPPaPlay {

	public long id;
	/**
	 * The int flags here read as 0 when a key is absent, because Gson leaves primitive fields at
	 * their defaults.
	 */
	@SerializedName("is_open")
	public int isOpen;
	@SerializedName("android_is_released")
	public int androidIsReleased;
	@SerializedName("show_play_avatar")
	public int showPlayAvatar;
	@SerializedName("default_large_image")
	public String defaultLargeImage;
	@SerializedName("default_small_image")
	public String defaultSmallImage;
	@SerializedName("large_image")
	public String largeImage;
	@SerializedName("small_image")
	public String smallImage;
	@SerializedName("registed_click_type")
	public String registedClickType;
	@SerializedName("registed_url")
	public String registedUrl;
	@SerializedName("unregist_click_type")
	public String unregistClickType;
	@SerializedName("unregist_url")
	public String unregistUrl;
	@SerializedName("popup_click_type")
	public String popupClickType;
	@SerializedName("popup_click_url")
	public String popupClickUrl;
	@SerializedName("popup_image")
	public String popupImage;
	public List<Banner> banner;

	/**
	 * Each Banner pairs a click type with its click value and has a second sub pair of the same
	 * shape.
	 */
	public class Banner {
		public long id;
		public String image;
		public String title;
		@SerializedName("click_type")
		public String clickType;
		public String click;
		@SerializedName("sub_click_type")
		public String subClickType;
		@SerializedName("sub_click")
		public String subClick;
	}
}
