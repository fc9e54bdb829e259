/*
 * Gson model for a paged list of my-board posts, plus two static helpers. setBundle copies one
 * Myboard into an Android Bundle under fixed string keys, and getFromBundle rebuilds one from
 * those keys, so both must use identical key strings. Together they carry 13 of Myboard's 16
 * fields. country, materialImageHeight and isFollow are dropped on the round trip and come back as
 * null or 0.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyboardList {
	public int page;
	public int count;
	public ArrayList<Myboard> list;

	public static class Myboard {
		public long id;
		public String comment;
		@SerializedName ("user_id") public long userId;
		@SerializedName ("user_image") public String userImage;
		@SerializedName ("user_name") public String userName;
		public String country;
		@SerializedName ("material_id") public long materialId;
		@SerializedName ("material_type") public String materialType;
		@SerializedName ("material_image") public String materialImage;
		/**
		 * material_image_height arrives as a String here, while other models hold image heights as
		 * int.
		 */
		@SerializedName ("material_image_height") public String materialImageHeight;
		@SerializedName ("created_on") public String date;
		@SerializedName ("kisekae_flg") public int kisekaeFlg;
		@SerializedName ("comment_count") public long commentCount;
		@SerializedName ("good_count") public long goodCount;
		@SerializedName ("is_good") public int isGood;
		@SerializedName ("is_follow") public int isFollow;
	}

	/**
	 * Writes into the caller's bundle and returns that same bundle so the call can be chained;
	 * values already stored under these keys are overwritten, and myboard must not be null.
	 */
	public static Bundle setBundle(Bundle bundle, Myboard myboard) {
		bundle.putLong("_id_", myboard.id);
		bundle.putString("_comment_", myboard.comment);
		bundle.putLong("_userid_", myboard.userId);
		bundle.putString("_username_", myboard.userName);
		bundle.putString("_userimage_", myboard.userImage);
		bundle.putLong("_commentcount_", myboard.commentCount);
		bundle.putString("_date_", myboard.date);
		bundle.putLong("_materialid_", myboard.materialId);
		bundle.putString("_materialtype_",myboard.materialType);
		bundle.putString("_materialimage_",myboard.materialImage);
		// This key is camel case, unlike the others, and getFromBundle must read the exact same
		// string.
		bundle.putInt("_kisekaeFlg_", myboard.kisekaeFlg);
		bundle.putLong("_goodcount_", myboard.goodCount);
		bundle.putInt("_isgood_", myboard.isGood);

		return bundle;
	}

	public static Myboard getFromBundle(Bundle bundle) {
		// A missing _id_ reads as the default 0, as does a stored id of 0, and both return null.
		// For example, an empty Bundle yields null, and a Myboard with id 0 never survives the
		// round trip.
		if (bundle.getLong("_id_", 0) == 0) return null;
		Myboard myboard = new Myboard();
		myboard.id = bundle.getLong("_id_");
		myboard.comment = bundle.getString("_comment_");
		myboard.userId = bundle.getLong("_userid_");
		myboard.userName= bundle.getString("_username_");
		myboard.userImage = bundle.getString("_userimage_");
		myboard.commentCount= bundle.getLong("_commentcount_");
		myboard.date = bundle.getString("_date_");
		myboard.materialId = bundle.getLong("_materialid_");
		myboard.materialType = bundle.getString("_materialtype_");
		myboard.materialImage = bundle.getString("_materialimage_");
		myboard.kisekaeFlg = bundle.getInt("_kisekaeFlg_");
		myboard.goodCount = bundle.getLong("_goodcount_");
		myboard.isGood = bundle.getInt("_isgood_");
		return myboard;
	}
}
