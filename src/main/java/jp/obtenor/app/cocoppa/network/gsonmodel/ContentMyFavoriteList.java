/*
 * Gson model wrapping the list of ContentMyFavorite keyword entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.List;

public class ContentMyFavoriteList {

	/** 興味のあるキーワード一覧 */
	public List<ContentMyFavorite> list;
}
