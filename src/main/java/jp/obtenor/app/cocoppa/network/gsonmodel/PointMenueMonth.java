/*
 * One monthly entry of the point menu; price, point and contract are all kept as Strings.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class PointMenueMonth {
	@SerializedName ("product_id") public String productId;
	public String price;
	public String point;
	public String memo;
	public String contract;
}
