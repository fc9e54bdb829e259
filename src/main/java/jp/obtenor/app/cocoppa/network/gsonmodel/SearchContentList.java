/*
 * Serializable page of search contents; each @SerializedName repeats its own field name, so the
 * mapping matches default field naming.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 検索画面での素材リスト
 */
public class SearchContentList implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("page") public int page;
	@SerializedName("count") public int count;
	@SerializedName("list") public List<SearchContent> list;
}
