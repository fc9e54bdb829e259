/*
 * Field names such as p_name and icon_request match the JSON keys directly, so no @SerializedName
 * is needed.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.List;

public class RequestUser {
	public long id;
	public String name;
	public String image;
	public String country;
	public String p_name;
	public int icon_request;
	public int wp_request;
	public int is_follow;
	public List<SimpleIcon> icons;
	public List<SimpleWp> wps;
}
