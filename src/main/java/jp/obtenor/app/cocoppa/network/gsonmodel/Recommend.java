/*
 * Gson model for one recommended user with sample materials, wrapped in getters and setters. The
 * follow state exists twice. is_follow from the JSON fills the int isFollow2, while getIsFollow
 * and setIsFollow work on a separate private boolean.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Recommend {
	@SerializedName ("id") public long userId;
	@SerializedName ("name") public String userName;
	@SerializedName ("image") public String userImageUrl;
	@SerializedName ("is_follow") public int isFollow2;
	private boolean isFollow;
	@SerializedName ("material") public List<RecommendMaterial> materialList;
	@SerializedName ("p_name") public String pName;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImage() {
		return userImageUrl;
	}

	public void setUseImage(String userImage) {
		this.userImageUrl = userImage;
	}

	/**
	 * Reflects only setIsFollow or an isFollow JSON key, never the is_follow value held in
	 * isFollow2, and is false until one of those sets it.
	 */
	public boolean getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

}
