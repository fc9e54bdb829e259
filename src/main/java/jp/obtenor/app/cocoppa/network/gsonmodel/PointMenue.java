/*
 * Gson model for the point purchase menu: a message, an amount, one-time and monthly product
 * lists, and a country code.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PointMenue {
	public String message;
	public String amount;
	@SerializedName ("onetime") public ArrayList<PointMenueOneTime> oneTimeList;
	public ArrayList<PointMenueMonth> month;
	@SerializedName ("country_code") public String countryCode;
}
