/*
 * Holds a list of id and url pairs for JSON mapping.
 */
package jp.obtenor.app.cocoppa.tahiti.model;

import java.util.ArrayList;

public class IsaiHsList {
	ArrayList<IsaiHsJson> list;
	
	public static class IsaiHsJson{
		public long id;
		public String url;
	}
}
