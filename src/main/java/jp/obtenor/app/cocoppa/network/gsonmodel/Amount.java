/*
 * Gson model holding a single purchase amount as an int.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

/**
 * 購入金額
 *
 */
public class Amount {
	public int amount;
}
