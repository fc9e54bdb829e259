/*
 * Product details; only price_currency_code is renamed, and every other key matches its field
 * name.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class PurchaseProduct {
	public String productId;
	public String type;
	public String description;
	@SerializedName ("price_currency_code") public String priceCurrncyCode;
	public String price;
	public String title;
}
