/*
 * Store listing text and price, plus any purchase record.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

@SuppressWarnings("unused")
public class StoreData {
    public String title;
    public String description;
    public String price;
    public PurchasedData purchasedData;
}
