/*
 * Gson model for three int counters read from the "*_alert" keys, plus kisekae_time held as a
 * long.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class Badge {
	@SerializedName("setting_alert")
	public int setting;
	@SerializedName("information_alert")
	public int info;
	@SerializedName("cocomaga_alert")
	public int cocomaga;
	@SerializedName("kisekae_time")
	public long kisekaeTime;
}
