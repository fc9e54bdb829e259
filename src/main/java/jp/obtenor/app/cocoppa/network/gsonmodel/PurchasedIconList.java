/*
 * List of purchased icons, each with icon_id read into id alongside an image string.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchasedIconList{

	public List<PurchasedIcon> list;

	public static class PurchasedIcon {
		@SerializedName("icon_id") public long id;
		public String image;
	}

}
