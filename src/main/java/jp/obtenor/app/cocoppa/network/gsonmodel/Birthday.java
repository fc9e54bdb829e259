/*
 * Plain holder for a birthday split into year, month and day ints.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class Birthday {
	public int year;
	public int month;
	public int day;
}
