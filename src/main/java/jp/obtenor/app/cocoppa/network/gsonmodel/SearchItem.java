package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import jp.obtenor.library.ccphlibrary.model.Material;

/**
 * One item (icon, wallpaper, homescreen...) of a search list. category tells the lists what a
 * row holds; a row that is not a material (a CCPLAY or CCPH content, an ad) is made by the app
 * and shows resId or ccphMaterial.
 */
public class SearchItem {

	public enum Category {
		MATERIAL, CCPLAY_CONTENTS, CCPH_CONTENTS, NATIVE_AD
	}

	private int id;
	private String name;
	private String type;
	@SerializedName("image") private String imgUrl;
	@SerializedName("image_full") private String imgFullUrl;
	@SerializedName("img_width") public String imgWidth;
	@SerializedName("img_height") public String imgHeight;
	@SerializedName("is_open") public int isOpen = 1;
	public int status;
	@SerializedName("is_good") public int isGood;
	@SerializedName("is_download") public String isDownload = "0";
	@SerializedName("kisekae_flg") public int kisekaeFlg;
	@SerializedName("kisekae_id") public long kisekaeId;
	public User user;

	public transient Category category = Category.MATERIAL;
	public transient Material ccphMaterial;
	private transient int resId;

	public static class User {
		public long id;
		public String name;
		public String image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgFullUrl() {
		return imgFullUrl;
	}

	public void setImgFullUrl(String imgFullUrl) {
		this.imgFullUrl = imgFullUrl;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
