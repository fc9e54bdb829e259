package jp.obtenor.app.cocoppa.entry.request;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Carries fifteen values straight through to ApiClient2.createUser. Nothing is checked or
 * defaulted, so nulls and zero ids reach the call as given.
 */
public class RegisterTask extends ApiTask {

	private String name;
	private String country;
	private int genderStatus;
	private String description;
	private String accountType;
	private String mailAddress;
	private String password;
	private String snsId;
	private String accessToken;
	private String tokenKey;
	private String tokenSecret;
	private List<String> files;
	private String birthday;
	private int avatarSkin;
	private int avatarId;

	/**
	 * avatarId comes before avatarSkin here and in the createUser call. Swapping two int arguments would
	 * compile silently, so keep both orders matched.
	 */
	public RegisterTask(Context context, ApiCallback callback, boolean isProgress, String method, String name, String country, int genderStatus, String description, String accountType, String mailAddress, String password, String snsId, String accessToken, String tokenKey, String tokenSecret, List<String> files, String birthday, int avatarId, int avatarSkin) {
		super(context, callback, method, isProgress);
		this.name = name;
		this.country = country;
		this.genderStatus = genderStatus;
		this.description = description;
		this.accountType = accountType;
		this.mailAddress = mailAddress;
		this.password = password;
		this.snsId = snsId;
		this.accessToken = accessToken;
		this.tokenKey = tokenKey;
		this.tokenSecret = tokenSecret;
		this.files = files;
		this.birthday = birthday;
		this.avatarId = avatarId;
		this.avatarSkin = avatarSkin;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.createUser(name, country, genderStatus, description, accountType, mailAddress, password, snsId, accessToken, tokenKey, tokenSecret, files, birthday, avatarId, avatarSkin);
	}
}
