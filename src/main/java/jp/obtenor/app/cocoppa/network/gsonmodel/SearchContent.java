package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a search content list: a tag, a category or a colour (colorCode is a hex code,
 * "colorful" or "white").
 */
public class SearchContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	@SerializedName("color_code") public String colorCode;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
