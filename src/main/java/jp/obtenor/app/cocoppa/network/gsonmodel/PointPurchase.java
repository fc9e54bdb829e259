/*
 * Gson model pairing a purchase_token with an amount string.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class PointPurchase {
	@SerializedName ("purchase_token") public String purchaseToken;
	public String amount;
}
