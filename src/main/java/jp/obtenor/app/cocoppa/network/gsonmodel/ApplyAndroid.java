/*
 * Gson model that reads the JSON "result" array as a list of package-name strings.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApplyAndroid {
	@SerializedName("result")
	public List<String> packageNameList;
}
