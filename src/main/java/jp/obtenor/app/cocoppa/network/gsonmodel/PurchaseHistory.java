/*
 * Purchase history response: a count, an amount string and a list of history rows.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.ArrayList;

public class PurchaseHistory {
	public int count;
	public String amount;
	public ArrayList<PurchaseHistoryList> history;
}
