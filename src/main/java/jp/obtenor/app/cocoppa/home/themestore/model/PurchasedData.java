/*
 * Data holder for one purchase: signature, raw JSON, order and product ids, state, time and token.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

@SuppressWarnings("unused")
public class PurchasedData {
    public String signature;
    public String jsonString;
    public String orderId;
    public String productId;
    public int purchaseState;
    public String purchaseTime;
    public String purchaseToken;
}
