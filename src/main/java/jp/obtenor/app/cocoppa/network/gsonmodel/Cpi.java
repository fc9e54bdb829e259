/*
 * Gson model for one target entry. It holds the target id, name, description and int price, an
 * image, the asp ids, an is_download flag, and a click type with its URL.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class Cpi {
	public long id;
	@SerializedName("target_id")
	public String targetId;
	@SerializedName("target_name")
	public String targetName;
	@SerializedName("target_description")
	public String targetDescription;
	@SerializedName("target_price")
	public int targetPrice;
	public String image;
	@SerializedName("asp_id")
	public int aspId;
	@SerializedName("asp_campaign_id")
	public long aspCampaignId;
	@SerializedName("is_download")
	public int isDownload;
	@SerializedName("click_type")
	public String clickType;
	@SerializedName("click_url")
	public String clickUrl;

}
