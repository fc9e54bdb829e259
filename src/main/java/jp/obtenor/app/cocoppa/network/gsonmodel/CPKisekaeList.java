/*
 * Gson model for a paged list of Kisekae entries that also carries one CP object with its id,
 * cover image and name.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CPKisekaeList {
	public int page;
	public int count;
	public CP cp;

	@SerializedName("list")
	public List<Kisekae> list;

	public class CP {
		public long id;
		@SerializedName("cover_img")
		public String coverImage;
		public String name;
	}
}
