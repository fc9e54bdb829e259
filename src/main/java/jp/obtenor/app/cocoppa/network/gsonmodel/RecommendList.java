/*
 * One page of recommended users; list holds the package-level Recommend.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendList {
	public int page;
	public int count;
	@SerializedName ("list") public List<Recommend> list;
}
