/*
 * Page of search items with specials. The specials key is read into specialLarge. recommend holds
 * the nested Recommend defined here, not the package-level user Recommend.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchItemList {
	@SerializedName ("page") public int page;
	@SerializedName ("count") public int count;
	@SerializedName ("specials") public ArrayList<Special> specialLarge;
	@SerializedName ("list") public ArrayList<SearchItem> list;
	public List<Recommend> recommend;

	public static class Recommend {
		public long id;
		public String image;
		@SerializedName ("kisekae_id") public long kisekaeId;
	}
}
