package jp.obtenor.app.cocoppa.entry.account;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Hands the seven strings to ApiClient2.loginUser in constructor order. They all share one type,
 * so a reordering would still compile and put values in the wrong slots.
 */
public class LoginTask extends ApiTask {

	private String name;
	private String email;
	private String phone;
	private String address;
	private String zip;
	private String city;
	private String note;

	public LoginTask(Context context, ApiCallback callback, boolean isProgress, String method, String name, String email, String phone, String address, String zip, String city, String note) {
		super(context, callback, method, isProgress);
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.address = address;
		this.zip = zip;
		this.city = city;
		this.note = note;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.loginUser(name, email, phone, address, zip, city, note);
	}
}
