/*
 * Serializable model for one selectable app entry; AppDialogFragment fills it from the parsed app
 * list.
 */
package jp.obtenor.app.cocoppa.list;

import java.io.Serializable;
import java.util.ArrayList;

public class App implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	
	public String image;
	
	public String name;
	
	public ArrayList<String> tag;

}
