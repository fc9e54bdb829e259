/*
 * Pairs a tag string with whether it is checked.
 */
package jp.obtenor.app.cocoppa.list;

public class Tag {

	public boolean isChecked;

	public String tag;

	public Tag() {
	}

}
