/*
 * Minimal item carrying an id and an image string.
 */
package jp.obtenor.app.cocoppa.tahiti.model;

public class SearchItem {
	public long id;
	
	public String image;
}
