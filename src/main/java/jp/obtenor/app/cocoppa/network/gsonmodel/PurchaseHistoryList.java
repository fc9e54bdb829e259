/*
 * One purchase history row: a date string, an int purchase value and a type.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class PurchaseHistoryList {
	public String date;
	public int purchase;
	public String type;
}
