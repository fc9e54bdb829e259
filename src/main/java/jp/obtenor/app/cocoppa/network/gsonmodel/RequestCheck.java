/*
 * Two ints read from the icon_request and wp_request keys.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class RequestCheck {
	@SerializedName ("icon_request") public int iconRequest;
	@SerializedName ("wp_request") public int wpRequest;
}
