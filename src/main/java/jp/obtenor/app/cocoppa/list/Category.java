/*
 * Serializable pair of a numeric id and the category label that CategoryAdapter shows.
 */
package jp.obtenor.app.cocoppa.list;

import java.io.Serializable;

public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	
	public String category;
}
