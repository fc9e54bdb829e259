/*
 * Serializable model of a recommended page with a long id, a name and an image.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.io.Serializable;

public class PageRecommend implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String name;
	public String image;
}
