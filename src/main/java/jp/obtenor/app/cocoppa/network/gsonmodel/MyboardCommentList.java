/*
 * Gson model for a page of comments on a my-board post, carrying the post itself as a
 * MyboardList.Myboard beside the comment list.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyboardCommentList {
	public int page;
	public int count;
	public MyboardList.Myboard myboard;
	public ArrayList<MyboardComment> list;

	public static class MyboardComment {
		public long id;
		@SerializedName ("material_id") public long materialId;
		@SerializedName ("material_image") public String materialImage;
		@SerializedName ("material_type") public String materialType;
		@SerializedName ("kisekae_flg") public int kisekaeFlg;
		public String comment;
		/**
		 * created_on is kept as raw text in date; nothing here parses it.
		 */
		@SerializedName ("created_on") public String date;
		@SerializedName ("user_id") public long userId;
		@SerializedName ("user_name") public String userName;
		@SerializedName ("user_image") public String userImage;
		public String country;
		/**
		 * When the JSON has no reply keys, replyUserId stays 0 and the reply name and image stay
		 * null.
		 */
		@SerializedName ("reply_user_id") public long replyUserId;
		@SerializedName ("reply_user_name") public String replyUserName;
		@SerializedName ("reply_user_image") public String replyUserImage;
	}

}
