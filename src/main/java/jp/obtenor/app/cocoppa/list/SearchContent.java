/*
 * Serializable holder for search criteria: keyword, category, app, color and tags, plus checked
 * and narrow-disable flags.
 */
package jp.obtenor.app.cocoppa.list;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchContent implements Serializable{

	private static final long serialVersionUID = 1L;
	public boolean isNarrowDisable = false;
	public String keyword;
	public int isChecked;
	public Category category;
	public App app;
	public Color color;
	public ArrayList<Integer> tagIds;
	public ArrayList<String> tags;

	public SearchContent() {

	}

}
