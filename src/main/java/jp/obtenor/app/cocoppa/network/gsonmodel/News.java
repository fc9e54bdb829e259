package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of News/Search: who did what (type) to which material or board, and when.
 */
public class News {

	private long id;
	private String type;
	private String message;
	private int count;
	private String time;
	@SerializedName("is_read")
	private int isRead;
	@SerializedName("click_type")
	public String clickType;
	@SerializedName("click_url")
	public String clickUrl;
	@SerializedName("sub_click_type")
	public String subClickType;
	@SerializedName("sub_click_url")
	public String subClickUrl;
	private NewsUser user;
	private NewsMaterial material;
	public Board board;

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public int getCount() {
		return count;
	}

	public String getTime() {
		return time;
	}

	public int isRead() {
		return isRead;
	}

	public void setRead(int isRead) {
		this.isRead = isRead;
	}

	public NewsUser getUser() {
		return user;
	}

	public NewsMaterial getMaterial() {
		return material;
	}

	public static class NewsUser {
		public long id;
		public String name;
		public String image;
	}

	/** status is "a" while the material is public and "d" once it is gone. */
	public static class NewsMaterial {
		public long id;
		public String type;
		public String name;
		public String image;
		public int height;
		public String status;
	}

	public static class Board {
		public long id;
		public NewsUser owner;
	}
}
