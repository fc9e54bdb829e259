/*
 * Start and end are held as Strings here, whereas the nested Period classes in the kisekae detail
 * models use longs.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class Period {
	public String start;
	public String end;
}
