/*
 * Gson model for one page of kisekae entries, with specials parsed into a separate list.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KisekaeList {
	public int page;
	public int count;
	@SerializedName ("list") public List<Kisekae> list;
	@SerializedName ("specials") public List<Special> specialList;
}
