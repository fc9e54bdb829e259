/*
 * Runs social-network sign-in for an entry screen and hands the result to the app's server.
 * Facebook, Tencent and Amazon each gather an SNS id, name and tokens into the fragment's fields,
 * then call one of three server tasks chosen by authMode: 1 checks the account, 2 logs in, 3
 * registers. Google only opens an account picker here. The server tasks report back through
 * postSuccessExecute, which branches on the API path in apiParam. The fields are shared mutable
 * state: each provider callback overwrites them before the server call, and postSuccessExecute
 * reads them again afterwards, so only one flow should be in progress at a time.
 */
package jp.obtenor.app.cocoppa.entry;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.entry.account.AccountCheckTask;
import jp.obtenor.app.cocoppa.entry.account.AccountRequestTask;
import jp.obtenor.app.cocoppa.entry.account.LoginTask;
import jp.obtenor.app.cocoppa.extra.setting.AccountCreateTask;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsEntryFragment extends BaseNavigationFragment implements ApiTask.ApiCallback {

	/**
	 * Identity and credentials of the flow in progress. Provider callbacks and
	 * checkSnsAccount/loginSns write them, and postSuccessExecute reads them back to build intents
	 * or to persist the login.
	 */
	private String snsId;
	private String accessToken;
	private String tokenKey;
	private String tokenSecret;
	private String accountType;
	private String snsName;
	/**
	 * Facebook-only profile values taken from the Graph "me" response: gender is 1 for "male" and
	 * 2 for any other string. They reach EntryInfoActivity only on the facebook account-check
	 * path.
	 */
	private int gender;
	private String pictureUrl;
	private String locale;
	/**
	 * Credentials entered for the app's own account; loginSns stores them, and the non-SNS login
	 * branch of postSuccessExecute persists them.
	 */
	private String email;
	private String password;
	/**
	 * Mode passed to loginWithAmazon, kept as a field because the Amazon result only arrives
	 * several listeners later, in AmazonProfileListener.
	 */
	private int authMode;
	/**
	 * Static, so it is shared by every instance of this fragment. loginWithAmazon and
	 * clearAmazonAuthState each replace it, and every Amazon listener reads whichever manager is
	 * current.
	 */
	private static AmazonAuthorizationManager amazonAuthManager;

	/**
	 * Attached only when a saved Facebook token is used to reopen a fresh session in
	 * loginWithFacebook.
	 */
	private final Session.StatusCallback statusCallback = new FacebookStatusCallback();

	/**
	 * Whether the latest Amazon token or profile step succeeded; AmazonTokenListener reads it
	 * inside its posted Runnable to decide whether to fetch the profile.
	 */
	private boolean tokenValid;

	// a list of profile data values to collect from Login with Amazon
	private static final String[] profileScopes =
			new String[] {
					"profile",
					"postal_code"
					};

	/**
	 * The clear runs after the superclass call, so any items the parent adds are removed too;
	 * clearing first would let them come back.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// XXX タイトルバーからアイテムをすべて削除
		menu.clear();
	}

	// ########## 共通処理 ##########

	/**
	 * アカウント有無をチェック
	 * 
	 * @param urlPostfix
	 * @param accountType
	 * @param snsId
	 * @param accessToken
	 * @param tokenKey
	 * @param tokenSecret
	 * @param snsName
	 */
	public void checkSnsAccount(String urlPostfix, String accountType, String snsId,
			String accessToken, String tokenKey, String tokenSecret, String snsName) {
		// Stored so postSuccessExecute can pass the identity to EntryInfoActivity when the check
		// returns; the mail-address argument is empty because only the SNS id is checked.
		this.accountType = accountType;
		this.snsId = snsId;
		this.accessToken = accessToken;
		this.tokenKey = tokenKey;
		this.tokenSecret = tokenSecret;
		this.snsName = snsName;
		new AccountCheckTask(getActivity(), this, true, urlPostfix, accountType, "", snsId).excute();
	}

	/**
	 * ログイン
	 * 
	 * @param accountType
	 * @param accountId
	 * @param accountPass
	 * @param snsId
	 * @param accessToken
	 * @param tokenKey
	 * @param tokenSecret
	 * @param snsName
	 */
	protected void loginSns(String accountType, String accountId, String accountPass,
			String snsId, String accessToken, String tokenKey, String tokenSecret, String snsName) {
		this.accountType = accountType;
		this.snsId = snsId;
		this.accessToken = accessToken;
		this.tokenKey = tokenKey;
		this.tokenSecret = tokenSecret;
		this.email = accountId;
		this.password = accountPass;
		this.snsName = snsName;
		// Sets a static flag on LoginActivity before the request starts; nothing in this fragment
		// resets it.
		LoginActivity.disableBack = true;
		new LoginTask(getActivity(), this, true, "User/Login", accountType, accountId, accountPass, snsId, accessToken, tokenKey, tokenSecret).excute();
	}

	/**
	 * 新規登録
	 * 
	 * @param urlPostfix
	 * @param accountType
	 * @param snsId
	 * @param accessToken
	 * @param tokenKey
	 * @param tokenSecret
	 * @param snsName
	 */
	protected void registerSns(String urlPostfix, String accountType, String snsId,
			String accessToken, String tokenKey, String tokenSecret, String snsName) {
		// Unlike checkSnsAccount and loginSns, this method does not copy its arguments into the
		// fields; it relies on the provider callback having already stored them.
		Logger.logError("EntryBaseFragment[" + accountType + "]snsId:" + snsId);
		Logger.logError("EntryBaseFragment[" + accountType + "]snsName:" + snsName);
		Logger.logError("EntryBaseFragment[" + accountType + "]accessToken:" + mask(accessToken));
		Logger.logError("EntryBaseFragment[" + accountType + "]tokenKey:" + mask(tokenKey));
		Logger.logError("EntryBaseFragment[" + accountType + "]tokenSecret:" + mask(tokenSecret));
		// The mail and password slots are sent empty because this registration is keyed by the SNS
		// identity and tokens.
		new AccountCreateTask(getActivity(), this, true, urlPostfix, accountType, "", "", snsId,
				accessToken, tokenKey, tokenSecret, snsName).excute();
	}

	/**
	 * アカウントリクエスト送信
	 * 
	 * @param urlPostfix
	 * @param accountId
	 */
	protected void sendAccountRequest(String urlPostfix, String accountId) {
		// On success postSuccessExecute acts only on paths containing Account/Check or User/Login,
		// so this request triggers no further step there.
		new AccountRequestTask(getActivity(), this, true, urlPostfix, accountId).excute();
	}

	@Override
	public void postSuccessExecute(String result, String apiParam) {
		Logger.logError("[EntryBaseFragment]postSuccessExecute result:\n" + mask(result));
		// アカウント有無チェック時のCallback
		if (apiParam.contains("Account/Check")) {
			
			Logger.logError("postSuccessExecute result:\n" + result);
			
			// facebookの場合はユーザー情報も渡す
			if ("facebook".equals(accountType)) {
				Intent intent = EntryInfoActivity.newIntent(getActivity(), accountType, snsId,
						accessToken, tokenKey, tokenSecret, snsName, gender, pictureUrl, locale);
				// Copies the registration-origin flag from the hosting activity's own intent, so
				// the next screen receives the same value (false when absent).
				intent.putExtra("key_regist_from_ccpl", getActivity().getIntent().getBooleanExtra("key_regist_from_ccpl", false));
				// Started from the activity rather than the fragment, so the result with code 525
				// is delivered to the activity's onActivityResult.
				getActivity().startActivityForResult(intent, 525);
			}
			// それ以外
			else {
				Intent intent = EntryInfoActivity.newIntent(getActivity(), accountType, snsId, accessToken, tokenKey, tokenSecret, snsName);
				Logger.logError(accountType);
				intent.putExtra("key_regist_from_ccpl", getActivity().getIntent().getBooleanExtra("key_regist_from_ccpl", false));
				getActivity().startActivityForResult(intent, 525);
			}
		}
		// ログイン時のCallback
		else if (apiParam.contains("User/Login")) {
			// An empty token means the response had no token or failed to parse;
			// parseLoginResponse has already saved user data when it did parse.
			String token = parseLoginResponse(result);
			
			// ログイン処理（ログイン成功）
			if (!TextUtils.isEmpty(token)) {
				// アカウントタイプ保存
				UserPrefs.setAccountType(accountType);
				
				// SNSアカウント情報を保存
				if ("facebook".equals(accountType)) {
					// Each provider saves only what it uses: Twitter keeps key and secret, Amazon
					// stores no name, and any other type falls through to the app's own
					// mail/password login.
					SnsLoginPrefs.saveFacebookLogin(snsId, snsName, accessToken);
				}
				else if ("twitter".equals(accountType)) {
					SnsLoginPrefs.saveTwitterLogin(snsId, snsName, tokenKey, tokenSecret);
				}
				else if ("google".equals(accountType)) {
					SnsLoginPrefs.saveGoogleLogin(snsId, snsName, accessToken);
				}
				else if ("tencent".equals(accountType)) {
					SnsLoginPrefs.saveTencentLogin(snsId, snsName, accessToken);
				}
				else if ("amazon".equals(accountType)) {
					SnsLoginPrefs.saveAmazonLogin(snsId, accessToken);
				}
				else {
					// CocoppaアカウントログインID/パスワード
					UserPrefs.setMailAddress(email);
					UserPrefs.setPassword(password);
				}
				
				// These values are read back from the stores just written, so they show what
				// persists after the activity finishes.
				Logger.logError("[ログインデータ確認]ID：" + UserPrefs.getUserId());
				Logger.logError("[ログインデータ確認]名前：" + UserPrefs.getUserName());
				Logger.logError("[ログインデータ確認]性別コード：" + UserPrefs.getGenderId());
				Logger.logError("[ログインデータ確認]トークン：" + mask(UserPrefs.getToken()));
				Logger.logError("[ログインデータ確認]メールアドレス：" + UserPrefs.getMailAddress());
				Logger.logError("[ログインデータ確認]パスワード：" + mask(UserPrefs.getPassword()));
				Logger.logError("[ログインデータ確認]アカウントタイプ：" + UserPrefs.getAccountType());
				
				if ("facebook".equals(accountType)) {
					Logger.logError("[ログインデータ確認]SNS_ID：" + SnsLoginPrefs.getFacebookId());
					Logger.logError("[ログインデータ確認]SNSアカウント名：" + SnsLoginPrefs.getFacebookName());
					Logger.logError("[ログインデータ確認]SNSトークン：" + mask(SnsLoginPrefs.getFacebookToken()));
				}
				else if ("twitter".equals(accountType)) {
					Logger.logError("[ログインデータ確認]SNS_ID：" + SnsLoginPrefs.getTwitterScreenName());
					Logger.logError("[ログインデータ確認]SNSアカウント名：" + SnsLoginPrefs.getTwitterScreenName());
				}
				else if ("google".equals(accountType)) {
					Logger.logError("[ログインデータ確認]SNS_ID：" + SnsLoginPrefs.getGoogleId());
					Logger.logError("[ログインデータ確認]SNSアカウント名：" + SnsLoginPrefs.getGoogleName());
					Logger.logError("[ログインデータ確認]SNSトークン：" + mask(SnsLoginPrefs.getGoogleToken()));
				}
				else if ("tencent".equals(accountType)) {
					Logger.logError("[ログインデータ確認]SNS_ID：" + SnsLoginPrefs.getTencentId());
					Logger.logError("[ログインデータ確認]SNSアカウント名：" + SnsLoginPrefs.getTencentName());
					Logger.logError("[ログインデータ確認]SNSトークン：" + mask(SnsLoginPrefs.getTencentToken()));
				}
				else if ("amazon".equals(accountType)) {
					Logger.logError("[ログインデータ確認]SNS_ID：" + SnsLoginPrefs.getAmazonId());
					Logger.logError("[ログインデータ確認]SNSトークン：" + mask(SnsLoginPrefs.getAmazonToken()));
				}
				else {
					// CocoppaアカウントログインID/パスワード
					UserPrefs.setMailAddress(email);
					UserPrefs.setPassword(password);
				}
				Logger.logError("[ログインデータ確認]TWトークン：" + mask(SnsLoginPrefs.getTwitterToken()));
				Logger.logError("[ログインデータ確認]TWトークンシークレット：" + mask(SnsLoginPrefs.getTwitterTokenSecret()));
				
				// A successful login ends the entry flow by closing the whole activity.
				getActivity().finish();
			}
			else {
				// Reached when the token is empty, including when the JSON could not be parsed.
				showSingleButtonDialog(getString(R.string.error),
						getString(R.string.message_login_none), getString(R.string.btn_ok),
						new MessageDialogFragment(null));
			}
			Logger.logError("[result]\n" + mask(result));
		}
	}

	/**
	 * ログインのレスポンス結果から認証用トークンを取得
	 */
	private String parseLoginResponse(String result) {
		Logger.logError("-----login:" + mask(result));

		// Starts empty, so a parse failure returns the empty token that postSuccessExecute treats
		// as a failed login.
		String loginToken = "";
		try {
			JSONObject jsonRoot = new JSONObject(result);

			// JSONの解析
			JSONObject jsonResult = jsonRoot.getJSONObject("result");
			// getString and getJSONObject throw JSONException when a key is missing. That jumps to
			// the outer catch, which discards any token already read, so result.login_token and
			// the three user_data fields are all required.
			loginToken = jsonResult.getString("login_token"); // トークン

			JSONObject jsonUserData = jsonRoot.getJSONObject("user_data");
			long userId = jsonUserData.getLong("user_id"); // ユーザーID
			String nickName = jsonUserData.getString("user_name"); // ニックネーム
			String genderCode = jsonUserData.getString("user_gender_status"); // 性別

			// The inner try makes the accounts array optional: if it is missing or malformed, the
			// exception is swallowed and the user data below is still saved.
			try {
			JSONArray jsonAccounts = jsonUserData.getJSONArray("accounts");
			if (jsonAccounts != null && jsonAccounts.length() > 0) {
				for (int i = 0; i < jsonAccounts.length(); i++) {
					JSONObject jsonAccount = jsonAccounts.getJSONObject(i);
					// Stops at the first entry of this account type; an empty mail address leaves
					// the stored one unchanged.
					if (jsonAccount.getString("account_type").equals("cocoppa")) {
						String mailaddress = jsonAccount.getString("mailaddress");
						if (!TextUtils.isEmpty(mailaddress)) {
							UserPrefs.setMailAddress(mailaddress);
						}
						break;
					}
				}
			}
			}
			catch (Exception e) {
			}

			// Reached only after every required field has parsed, so a partial response writes
			// none of these values.
			UserPrefs.setToken(loginToken);
			UserPrefs.setUserId(userId);
			UserPrefs.setUserName(nickName);
			UserPrefs.setGenderId(genderCode);

			Logger.logError("[ユーザーデータ保存]ID：" + userId);
			Logger.logError("[ユーザーデータ保存]なまえ：" + nickName);
			Logger.logError("[ユーザーデータ保存]トークン：" + mask(loginToken));
			Logger.logError("[ユーザーデータ保存]性別コード：" + UserPrefs.getGenderId());
		}
		catch (JSONException e) {
			Logger.logWarning(e);
			loginToken = "";
		}
		return loginToken;
	}

	/**
	 * ログ出力用に機密値を伏せる
	 */
	private static String mask(String value) {
		// Null and empty strings pass through unchanged, so the log still shows whether a value
		// was present; anything else becomes four asterisks, e.g. "abc" logs as "****".
		return TextUtils.isEmpty(value) ? value : "****";
	}

	// ########## Facebook 用処理 ##########

	/**
	 * Facebook ログイン
	 * 
	 * @param authMode (1:アカウントチェック、2:ログイン、3:新規登録)
	 */
	protected void loginWithFacebook(final int authMode) {
		// Facebook のセッションを開始
		final Session session;
		// A token saved by an earlier login is reused only when no active session exists. It is
		// wrapped with its expiry, refresh time, source and permissions left null, opened with
		// statusCallback, and made the active session.
		final String saveAccessToken = SnsLoginPrefs.getFacebookToken();
		if (Session.getActiveSession() == null) {
			session = new Session(MyApplication.getContext());
			if (!TextUtils.isEmpty(saveAccessToken)) {
				AccessToken newToken = AccessToken.createFromExistingAccessToken(saveAccessToken,
						null, null, null, null);
				session.open(newToken, statusCallback);
				Session.setActiveSession(session);
			}
		}

		// ログイン処理
		Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
			// Facebook の認証成功時にユーザー情報を取得
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				Logger.logError("[facebook]call");
				if (session.isOpened()) {
					Logger.logError("[facebook]session.isOpened()");
					Bundle bundle = new Bundle();
					// Only these fields are requested, and the parse below reads every one of
					// them.
					bundle.putString("fields", "id, name, gender, picture, locale");
					Request request = new Request(session, "me", bundle, HttpMethod.GET,
							new Request.Callback() {
								@Override
								public void onCompleted(Response response) {
									Logger.logError("[facebook]onCompleted");
									if (response != null) {
										GraphObject graphObject = response.getGraphObject();
										if (graphObject != null) {
											JSONObject jsonObject = graphObject.getInnerJSONObject();
											if (jsonObject != null) {
												try {
													// ID、ユーザー名
													JSONObject jo = graphObject.getInnerJSONObject();
													// If a field is missing, the catch skips the rest of
													// the assignments, so later fields keep their
													// previous values and the flow still continues with
													// whatever was set.
													snsId = jo.getString("id");
													snsName = jo.getString("name");
													// For example "female", or any value other than
													// "male", gives 2.
													gender = jo.getString("gender").equals("male") ? 1 : 2;
													JSONObject joPicture = jo.getJSONObject("picture");
													JSONObject joData = joPicture.getJSONObject("data");
													pictureUrl = joData.getString("url");
													locale = jo.getString("locale");
												}
												catch (JSONException e) {
													e.printStackTrace();
												}
												Logger.logError("[facebook]name:"+snsName);
												Logger.logError("[facebook]id:"+snsId);
												Logger.logError("[facebook]token:"+mask(session.getAccessToken()));
												Logger.logError("[facebook]gender:"+gender);
												Logger.logError("[facebook]picture:"+pictureUrl);
												Logger.logError("[facebook]locale:"+locale);
												
												// Facebook supplies only an access token; key and
												// secret are blanked so values from another provider
												// do not carry over.
												accountType = "facebook";
												accessToken = session.getAccessToken();
												tokenKey = "";
												tokenSecret = "";
												
												// 認証モード別に分岐（1:アカウントチェック、2:ログイン、3:新規登録）
												switch (authMode) {
												case 1:	// アカウントチェック
													checkSnsAccount("Account/Check", accountType, snsId, accessToken, tokenKey, tokenSecret, snsName);
													break;
												case 2: // ログイン
													loginSns(accountType, "", "", snsId, accessToken, tokenKey, tokenSecret, snsName);
													break;
												case 3:	// 新規登録
													registerSns("Account/Create/Facebook", accountType, snsId, accessToken, tokenKey, tokenSecret, snsName);
													break;
												}
											}
										}
									}
								}
							});
					// Sends the single request asynchronously; its response arrives in onCompleted
					// above.
					Request.executeBatchAsync(request);
				}
			}
		});
	}

	/**
	 * Closes the SDK session and clears its cached token; the token in SnsLoginPrefs is not
	 * touched here, so loginWithFacebook can still reuse it.
	 */
	protected void logoutFacebook() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	// メンバークラス
	private class FacebookStatusCallback implements Session.StatusCallback {
		/**
		 * Used for sessions reopened from a saved token. It only issues a "me" request and logs
		 * the user; it does not set fields or start any server call.
		 */
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						Logger.logError("[facebook StatusCallback]name:"+user.getName());
						Logger.logError("[facebook StatusCallback]id:"+user.getId());
						Logger.logError("[facebook StatusCallback]token:"+mask(session.getAccessToken()));
						Logger.logError("[facebook StatusCallback]id:"+response.getGraphObject());
					}
				}
			}).executeAsync();
		}
	};

	// ########## Tencent 用処理 ##########

	/**
	 * Tencent ログイン
	 * 
	 * @param authMode (1:アカウントチェック、2:ログイン、3:新規登録)
	 */
	protected void loginWithTencent(final int authMode) {
		// The same key and secret are written to the SDK's in-memory config and to its shared
		// persistent storage, and are passed to register, so they are in place before auth runs.
		final long mAppKey = 0L; // Tencent App Key
		final String mAppKeySec = "YOUR_TENCENT_APP_SECRET";
		
		// API-Key設定
		Util.getConfig().setProperty("APP_KEY", String.valueOf(mAppKey));
		Util.getConfig().setProperty("CLIENT_ID", String.valueOf(mAppKey));
		Util.getConfig().setProperty("APP_KEY_SEC", mAppKeySec); // App Secret

		Util.saveSharePersistent(getActivity(), "APP_KEY", String.valueOf(mAppKey));
		Util.saveSharePersistent(getActivity(), "APP_KEY_SEC", String.valueOf(mAppKeySec)); // App Secret
		Util.saveSharePersistent(getActivity(), "CLIENT_ID", String.valueOf(mAppKey));

		// Captured here because onAuthPassed saves the token through this context.
		final Context context = getActivity();

		// register installs the listener, and auth at the end of this method starts authorization,
		// so register has to be called first.
		AuthHelper.register(MyApplication.getContext(), mAppKey, mAppKeySec, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				// Without the app, the flow falls back to the SDK's Authorize activity with
				// request code 456. It is started from the fragment, so the result returns to the
				// fragment.
				Intent i = new Intent(getActivity(), Authorize.class);
				startActivityForResult(i, 456);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(getActivity(), Authorize.class);
				// On a version mismatch the same activity is started, but no result is requested.
				startActivity(i);
			}

			@Override
			public void onAuthFail(int result, String err) {
				showSingleButtonDialog(getString(R.string.error),
						getString(R.string.message_err_communicate), "OK",
						new MessageDialogFragment(null));
			}

			@Override
			public void onAuthPassed(String unicode, WeiboToken token) {
				// Mirrors the token into the SDK's persistent store. Expiry and authorization time
				// are stored as strings, the time in whole seconds, e.g. 12,345 ms stores "12".
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "NAME", unicode);
				Util.saveSharePersistent(context, "CLIENT_ID", String.valueOf(mAppKey));
				Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf((System.currentTimeMillis() / 1000)));

				accountType = "tencent";
				snsName = unicode;
				snsId = token.openID;
				accessToken = token.accessToken;
				tokenKey = "";
				tokenSecret = "";

				Logger.logError("[tencent]mAccountType:" + accountType);
				Logger.logError("[tencent]mSnsName:" + snsName);
				Logger.logError("[tencent]mSnsId:" + snsId);
				Logger.logError("[tencent]mAccessToken:" + mask(accessToken));
				Logger.logError("[tencent]mTokenKey:" + mask(tokenKey));
				Logger.logError("[tencent]mTokenSecret:" + mask(tokenSecret));

				// If the token, id or name is empty, the communication error is shown instead of
				// calling the server.
				if (!"".equals(accessToken) && !"".equals(snsId) && !"".equals(snsName)) {
					// 認証モード別に分岐（1:アカウントチェック、2:ログイン、3:新規登録）
					switch (authMode) {
					case 1:	// アカウントチェック
						checkSnsAccount("Account/Check", accountType, snsId, accessToken, tokenKey, tokenSecret, snsName);
						break;
					case 2: // ログイン
						loginSns(accountType, "", "", snsId, accessToken, tokenKey, tokenSecret, snsName);
						break;
					case 3:	// 新規登録
						registerSns("Account/Create/Tencent", accountType, snsId, accessToken, tokenKey, tokenSecret, snsName);
						break;
					}
				} else {
					showSingleButtonDialog(getString(R.string.error),
							getString(R.string.message_err_communicate), "OK",
							new MessageDialogFragment(null));
				}
			}

		});
		AuthHelper.auth(getActivity(), "");
	}

	/**
	 * Clears the Tencent SDK's shared persistent store, which holds what loginWithTencent and
	 * onAuthPassed wrote.
	 */
	protected void clearSnsTokens() {
		Util.clearSharePersistent(getActivity());
	}

	// ########## Google 用処理 ##########

	/**
	 * Google ログイン
	 * 
	 */
	protected void loginWithGoogle() {
		// The picker is limited to Google accounts and is always shown. The choice returns to this
		// fragment with request code 654.
		if (isGooglePlayServicesInstalled()) {
			Intent intent = AccountPicker.newChooseAccountIntent(null, null,
					new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, true, null, null, null,
					null);
			startActivityForResult(intent, 654);
		}
		else {
			// The right button opens the Play Store page for Google Play services; the left button
			// only dismisses the dialog.
			showDoubleButtonDialog(getString(R.string.error),
					getString(R.string.messge_err_no_play_service), getString(R.string.btn_cancel),
					getString(R.string.common_cancel_right), new ConfirmDialogFragment(
							new ConfirmDialogFragment.ButtonListener() {
								@Override
								public void onClickLeftButton() {
								}

								@Override
								public void onClickRightButton() {
									Uri uri = Uri
											.parse("https://play.google.com/store/apps/details?id=com.google.android.gms");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}));
		}
	}
	
	/**
	 * アクセストークン無効化
	 */
	protected void invalidateGoogleToken() {
			// Invalidates the saved Google token in the Google auth cache; the copy in
			// SnsLoginPrefs is left as it is.
			GoogleAuthUtil.invalidateToken(getActivity(), SnsLoginPrefs.getGoogleToken());
	}

	/**
	 * Google Play サービスがインストール済みか
	 * 
	 * @return
	 */
	public boolean isGooglePlayServicesInstalled() {
		// getApplicationInfo throws NameNotFoundException when the package is absent, which is the
		// only path that returns false.
		PackageManager pm = getActivity().getPackageManager();
		try {
			pm.getApplicationInfo("com.google.android.gms", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// ########## Amazon 用処理 ##########
	/**
	 * Amazonログイン
	 * 
	 * @param authMode
	 */
	public void loginWithAmazon(final int authMode) {
		// Kept so AmazonProfileListener can choose the server call once the asynchronous chain
		// finishes.
		this.authMode = authMode;

		try {
			// Each call builds a new manager and replaces the static one that every Amazon
			// listener uses.
			amazonAuthManager = new AmazonAuthorizationManager(getActivity(), Bundle.EMPTY);
		} catch (IllegalArgumentException iae) {
			showSingleButtonDialog(getString(R.string.error), getString(R.string.message_err_communicate), "OK", new MessageDialogFragment(null));
		}

		// Amazonライブラリ接続確認
		if (amazonAuthManager != null) {
			// Amazonログイン
			fetchAmazonToken();
		}
		else {
			showSingleButtonDialog(getString(R.string.error), getString(R.string.message_err_communicate), "OK", new MessageDialogFragment(null));
		}
	}
	
	/**
	 * Amazon ログアウト
	 * 
	 */
	public void clearAmazonAuthState() {
		// Built the same way as in loginWithAmazon. Clearing is asynchronous, and
		// EmptyAmazonListener discards its outcome.
		try {
			amazonAuthManager = new AmazonAuthorizationManager(getActivity(), Bundle.EMPTY);
		} catch (IllegalArgumentException iae) {
			Logger.logWarning(iae);
		}

		// Amazonライブラリ接続確認
		if (amazonAuthManager != null) {
			amazonAuthManager.clearAuthorizationState(new EmptyAmazonListener());
		}
	}

	// 既存トークンの取得結果に関わらず、オーソライズを行う
	private void fetchAmazonToken() {
		// The first getToken only records in tokenValid whether a cached token exists. Both
		// outcomes go on to authorize, and AmazonAuthListener then requests the token again; that
		// second token is the one used.
		amazonAuthManager.getToken(profileScopes, new APIListener() {
			// トークン取得成功
			@Override
			public void onSuccess(Bundle response) {
				final String token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
				Logger.logError("---------Amazon amazonUpdateLoginState Success token:" + mask(token));
				tokenValid = !TextUtils.isEmpty(token);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted through runOnUiThread, like every step in these listeners that
						// touches the fragment or the UI.
						amazonAuthManager.authorize(profileScopes, Bundle.EMPTY, new AmazonAuthListener());
					}
				});
			}

			// トークン取得エラー
			@Override
			public void onError(AuthError ae) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tokenValid = false;
						Logger.logError("---------Amazon amazonUpdateLoginState onError");
						amazonAuthManager.authorize(profileScopes, Bundle.EMPTY, new AmazonAuthListener());
					}
				});
			}
		});
	}

	// Amazon リスナー処理
	private class AmazonAuthListener implements AuthorizationListener {
		// オーソライズ成功
		@Override
		public void onSuccess(Bundle response) {
			Logger.logError("---------Amazon AmazonAuthListener Success");
			// After authorization the token is fetched again; AmazonTokenListener stores it and
			// continues to the profile.
			amazonAuthManager.getToken(profileScopes, new AmazonTokenListener());
		}

		// オーソライズエラー
		@Override
		public void onError(AuthError ae) {
			Logger.logError("---------Amazon AmazonAuthListener onError");
			// The error dialog is shown on the UI thread, since this listener's thread is not
			// assumed.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSingleButtonDialog(getString(R.string.error), getString(R.string.message_err_communicate), "OK", new MessageDialogFragment(null));
				}
			});
		}

		// キャンセル（未使用）
		@Override
		public void onCancel(Bundle response) {
		}
	}

	// Amazon サービストークンリスナー処理
	private class AmazonTokenListener implements APIListener {
		// サービストークン取得成功
		@Override
		public void onSuccess(Bundle response) {
			final String token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
			// Set on the listener thread and read in the posted Runnable. An empty token ends the
			// flow there, with no dialog and no profile request.
			tokenValid = !TextUtils.isEmpty(token);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (tokenValid) {
						accessToken = token;
						amazonAuthManager.getProfile(new AmazonProfileListener());
					}
				}
			});
		}

		// サービストークン取得エラー
		@Override
		public void onError(AuthError ae) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSingleButtonDialog(getString(R.string.error), 
							getString(R.string.message_err_communicate), 
							"OK", new MessageDialogFragment(null));
				}
			});
		}
	}

	// Amazon プロフィールリスナー処理
	private class AmazonProfileListener implements APIListener {

		// プロフィール取得成功
		@Override
		public void onSuccess(Bundle response) {
			// A missing profile bundle shows the error. Otherwise the user id becomes snsId, and
			// Amazon supplies no name, so snsName is empty.
			final Bundle profileDataBundle = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
			if (profileDataBundle == null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tokenValid = false;
						
						showSingleButtonDialog(getString(R.string.error), 
								getString(R.string.message_err_communicate), "OK",
								new MessageDialogFragment(null));
					}
				});
			} else {
				tokenValid = true;
				snsId = profileDataBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);
				accountType = "amazon";
				snsName = "";
				tokenKey = "";
				tokenSecret = "";

				Logger.logError("[amazon]mAccountType:" + accountType);
				Logger.logError("[amazon]mSnsName:" + snsName);
				Logger.logError("[amazon]mSnsId:" + snsId);
				Logger.logError("[amazon]mAccessToken:" + mask(accessToken));
				Logger.logError("[amazon]mTokenKey:" + mask(tokenKey));
				Logger.logError("[amazon]mTokenSecret:" + mask(tokenSecret));

				// The mode switch runs on the UI thread. If the token or id is empty, the
				// communication error is shown instead of calling the server.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 異常チェック
						if (!"".equals(accessToken) && !"".equals(snsId)) {
							// 認証モード別に分岐（1:アカウントチェック、2:ログイン、3:新規登録）
							switch (authMode) {
							case 1:	// アカウントチェック
								checkSnsAccount("Account/Check", accountType, snsId,
										accessToken, tokenKey, tokenSecret, snsName);
								break;
							case 2: // ログイン
								loginSns(accountType, "", "", snsId, accessToken, tokenKey, tokenSecret, snsName);
								break;
							case 3:	// 新規登録
								registerSns("Account/Create/Amazon", accountType, snsId,
										accessToken, tokenKey, tokenSecret, snsName);
								break;
							}
						} else {
							showSingleButtonDialog(getString(R.string.error),
									getString(R.string.message_err_communicate),
									"OK",
									new MessageDialogFragment(null));
						}
					}
				});
			}
		}

		// プロフィール取得エラー
		@Override
		public void onError(AuthError ae) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSingleButtonDialog(getString(R.string.error),
							getString(R.string.message_err_communicate),
							"OK", new MessageDialogFragment(null));
				}
			});
		}
	}

	// AmazonAPI 空リスナー処理
	private class EmptyAmazonListener implements APIListener {
		/**
		 * Both outcomes of clearAuthorizationState are discarded.
		 */
		@Override
		public void onSuccess(Bundle response) {
		}

		@Override
		public void onError(AuthError ae) {
		}
	}
}
