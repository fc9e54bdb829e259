/*
 * Gson model for one ranking entry together with its owner's user fields. The image height is kept
 * as a String. img holds a Bitmap beside the parsed data.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class RankItem {
	public long id;
	public String name;
	@SerializedName ("image") public String imgUrl;
	@SerializedName ("img_height") public String imageHeight;
	public String description;
	public String country;
	public String myboard;

	@SerializedName ("user_id") public long userId;
	@SerializedName ("user_name") public String userName;
	@SerializedName ("user_image") public String userImageUrl;

	public Bitmap img;//local
}
