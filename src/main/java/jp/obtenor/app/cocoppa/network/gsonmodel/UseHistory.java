/*
 * Holds one history page: its entries, a count and an amount string.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.ArrayList;

public class UseHistory {

    public ArrayList<UseHistoryList> list;
    public int count;
    public String amount;
}
