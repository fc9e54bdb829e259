/*
 * Serializable Gson model holding the users who recently liked an item, each with an id, a name
 * and an image read from short JSON keys.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LikedBy implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<Recent> recent;

	public static class Recent implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName ("id") public long userId;
		@SerializedName ("name") public String userName;
		@SerializedName ("image") public String userImage;

		/**
		 * Lets code build an entry directly; as the only constructor, it leaves the class without
		 * a no-argument constructor.
		 */
		public Recent (long userId, String userName, String userImage) {
			this.userId = userId;
			this.userName = userName;
			this.userImage = userImage;
		}
	}
}
