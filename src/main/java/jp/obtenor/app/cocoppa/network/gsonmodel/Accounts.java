/*
 * Gson model for a counted list of linked accounts. The JSON key "lists" fills list, and each
 * Account maps its snake-case keys to the fields below.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Accounts {
	public long count;
	@SerializedName("lists")
	public ArrayList<Account> list;

	public static class Account {
		@SerializedName("sns_id")
		public String snsId;
		@SerializedName("account_type")
		public String type;
		@SerializedName("mailaddress")
		public String mailaddress;
		@SerializedName("sns_name")
		public String snsName;
		/**
		 * is_open is read as an int flag, so a missing key leaves it at 0.
		 */
		@SerializedName("is_open")
		public int isOpen;

	}
}
