/*
 * One one-time entry of the point menu, with product_id mapped to productId and every value held
 * as a String.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class PointMenueOneTime {
	@SerializedName ("product_id") public String productId;
	public String price;
	public String point;
	public String weighting;
	public String memo;
}
