/*
 * Gson model for a list of news items with a count and a more value.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.List;

public class NewsList {
	public int count;
	public int more;
	public List<News> list;
}
