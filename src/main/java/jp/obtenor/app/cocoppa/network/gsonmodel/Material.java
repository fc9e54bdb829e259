/*
 * Serializable model of one material entry with an int id, a name and an image string.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.io.Serializable;

public class Material implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public String image;
}
