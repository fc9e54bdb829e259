/*
 * Gson model whose camelCase field names are themselves the JSON keys, since no field carries
 * @SerializedName.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class PurchaseData {
	public String orderId;
	public String packageName;
	public String productId;
	public String purchaseTime;
	public String purchaseState;
	public String developerPayload;
	public String purchaseToken;
}
