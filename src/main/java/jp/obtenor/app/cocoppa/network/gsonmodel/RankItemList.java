/*
 * Wrapper that parses the list key into RankItem objects.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankItemList {
	@SerializedName ("list") public List<RankItem> list;
}
