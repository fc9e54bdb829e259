/*
 * Sign-in screen offering several social logins and an e-mail login, each ending in loginSns with
 * an account type plus whatever that provider yields: address and password, or SNS id, access
 * token, token key and secret, and display name. Twitter, Tencent and Google return through
 * onActivityResult under request codes 123, 456 and 654, and every other code goes to the active
 * Facebook session. E-mail login opens a PasswordDialogFragment whose buttons call back into
 * submitEmailLogin and openForgetPassword through the two small listener classes. The account
 * fields are instance state written by the result handlers, on a worker thread in the Google case,
 * and read when building the loginSns call.
 */
package jp.obtenor.app.cocoppa.entry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.PasswordDialogFragment;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends SnsEntryFragment implements View.OnClickListener {

	private View rootView;
	private Button facebookButton;
	private Button twitterButton;
	private Button tencentButton;
	private Button googlePlusButton;
	private Button weiboButton;
	private Button emailLoginButton;

	/**
	 * Starts empty; onActivityCreated may replace it with the argument value, and submitEmailLogin
	 * with each address typed into the dialog.
	 */
	private String mailAddress = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.label_sign_in_with), true);

		rootView = inflater.inflate(R.layout.entry_login, container, false);

		facebookButton = (Button) rootView.findViewById(R.id.facebook_login);
		facebookButton.setOnClickListener(this);
		twitterButton = (Button) rootView.findViewById(R.id.twitter_login);
		twitterButton.setOnClickListener(this);
		tencentButton = (Button) rootView.findViewById(R.id.qq_login);
		tencentButton.setOnClickListener(this);
		googlePlusButton = (Button) rootView.findViewById(R.id.googleplus_login);
		googlePlusButton.setOnClickListener(this);
		weiboButton = (Button) rootView.findViewById(R.id.weibo_login);
		weiboButton.setOnClickListener(this);
		emailLoginButton = (Button) rootView.findViewById(R.id.email_login);
		emailLoginButton.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		Bundle args = getArguments();
		if (args != null) {
			// Bundle.getString yields null when the key is absent, so arguments without this entry
			// leave mailAddress null rather than empty.
			mailAddress = args.getString("args_mailaddress");
		}
	}

	private String accountType;
	private String snsName;
	private String accessToken;
	private String tokenKey;
	private String tokenSecret;
	private String snsId;
	/**
	 * Last password typed into the dialog, kept so a newly opened dialog is handed it again.
	 */
	private String password = "";

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// sns login results; any other request code goes to the facebook session
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Twitter: a successful result carries name, id, token and secret extras, and login uses
		// token key and secret instead of an access token. A RESULT_OK without data falls to the
		// else branch and shows the error dialog, since RESULT_OK is not RESULT_CANCELED; a plain
		// cancel shows nothing.
		case 123:
			if (data != null && resultCode == Activity.RESULT_OK) {
				accountType = "twitter";
				snsName = data
						.getStringExtra("key_twitter_name");
				snsId = data.getStringExtra("key_twitter_id");
				accessToken = "";
				tokenKey = data
						.getStringExtra("key_twitter_token");
				tokenSecret = data
						.getStringExtra("key_twitter_token_secret");
				loginSns("twitter", "", "", snsId, "", tokenKey, tokenSecret, snsName);

				Logger.logError("[twitter]mAccountType:" + accountType);
				Logger.logError("[twitter]mSnsName:" + snsName);
				Logger.logError("[twitter]mSnsId:" + snsId);

			} else if (resultCode != Activity.RESULT_CANCELED) {
				showSingleButtonDialog(getString(R.string.error_login_to_api),
						getString(R.string.error_other_msg), "OK", new MessageDialogFragment(null));
			}
			break;
		// Tencent: resultCode and data are ignored; name, open id and token are read from values
		// the Tencent SDK persisted, and login is skipped silently when any of the three is empty.
		case 456:
			accountType = "tencent";
			snsName = Util.getSharePersistent(getActivity(), "NAME");
			snsId = Util.getSharePersistent(getActivity(), "OPEN_ID");
			accessToken = Util.getSharePersistent(getActivity(),"ACCESS_TOKEN");
			tokenKey = "";
			tokenSecret = "";
			Logger.logError("[tencent]mAccountType:" + accountType);
			Logger.logError("[tencent]mSnsName:" + snsName);
			Logger.logError("[tencent]mSnsId:" + snsId);

			if(!"".equals(accessToken) && !"".equals(snsId) && !"".equals(snsName) ){
				loginSns("tencent", "", "", snsId, accessToken, "", "", snsName);
			}
			
			break;
		case 654:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Created here on the main thread so the posted result runs there;
				// GoogleAuthUtil.getToken blocks and must not run on the main thread, hence the
				// worker thread.
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					public void run() {
						// Clearing these first keeps an id or token from an earlier attempt from
						// passing the final check after this attempt fails.
						snsId = null;
						accessToken = null;
						try {
							snsName = data.getStringExtra("authAccount");
							accessToken = GoogleAuthUtil.getToken(
									MyApplication.getContext(), snsName,
									"oauth2:https://www.googleapis.com/auth/userinfo.profile");
							URL userInfoUrl = new URL(
									"https://www.googleapis.com/oauth2/v1/userinfo?access_token="
											+ accessToken);
							HttpURLConnection connection = (HttpURLConnection) userInfoUrl
									.openConnection();
							int responseCode;
							try {
								// Only the status code is read from this connection; the body is
								// fetched again below with a second GET on the same URL.
								responseCode = connection.getResponseCode();
							} finally {
								connection.disconnect();
							}
							if (responseCode == HttpStatus.SC_OK) {
								accountType = "google";
								DefaultHttpClient httpClient = new DefaultHttpClient();
								HttpGet httpGet = new HttpGet(
										String.valueOf(userInfoUrl));
								String contents;
								try {
									HttpResponse response = httpClient
											.execute(httpGet);
									contents = EntityUtils
											.toString(response.getEntity());
								} finally {
									httpClient.getConnectionManager().shutdown();
								}
								JSONObject userInfo = new JSONObject(contents);
								if (userInfo == null) {
									accountType = "";
								} else {
									try {
										accountType = "google";
										snsName = userInfo.getString("name");
										snsId = userInfo.getString("id");
										tokenKey = "";
										tokenSecret = "";
									} catch (JSONException e) {
										Logger.logWarning(e);
										accountType = "";
									}
								}
							} else {
								accountType = "";
							}
						} catch (UserRecoverableAuthException e) {
							// The user must grant consent: the returned intent is started with the
							// same request code, so its result re-enters this case and repeats the
							// whole lookup, and returning here skips the posted check so no error
							// dialog appears meanwhile.
							startActivityForResult(e.getIntent(),
									654);
							Logger.logWarning(e);
							return;
						} catch (IOException e) {
							Logger.logWarning(e);
							accountType = "";
						} catch (GoogleAuthException e) {
							Logger.logWarning(e);
						} catch (JSONException e) {
							accountType = "";
						}
						// Posted after every outcome except the consent request, including other exceptions. The check inside
						// decides between login and the error dialog.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Logger.logError("[google+]mAccountType:"+accountType);
								Logger.logError("[google+]mSnsName:"+snsName);
								Logger.logError("[google+]mSnsId:"+snsId);
								// Login needs a token, an id and a name; each failure path above
								// leaves the id or the token null, which routes to the error
								// dialog instead.
								if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(snsId) && !TextUtils.isEmpty(snsName) ){
									loginSns("google", "", "", snsId, accessToken, "", "", snsName);
								} else {
									showSingleButtonDialog(getString(R.string.error_login_to_api),
											getString(R.string.error_other_msg), "OK", new MessageDialogFragment(null));
								}
							} // run()
						});
					} // run()
				}).start();
			}
			break;
		default:
			// Every request code not listed above is forwarded to the active Facebook session.
			Session.getActiveSession().onActivityResult(getActivity(),
					requestCode, resultCode, data);
			break;
		}
		Logger.logError("facebook session get active session");
	}

	@Override
	public void postSuccessExecute(String responseStr, String tag) {
		Logger.logError("[LoginFragment]postSuccessExecute");
		// Clears the static LoginActivity.disableBack flag before the superclass handles the
		// response; postFailedExcute does the same, so the flag is reset on either outcome.
		LoginActivity.disableBack = false;
		super.postSuccessExecute(responseStr, tag);
	}
	
	@Override
	public void postFailedExcute(String responseStr, String requestUrl, int resultCode) {
		LoginActivity.disableBack = false;
		super.postFailedExcute(responseStr, requestUrl, resultCode);
	}
	
	@SuppressLint("ValidFragment")
	@Override
	public void onClick(View buttonView) {
		if (buttonView == this.facebookButton) {
			loginWithFacebook(2);
		} else if (buttonView == this.twitterButton) {
			// Twitter sign-in runs in TwitterSetActivity, and its result returns under request
			// code 123.
			Intent intent = new Intent(getActivity(), TwitterSetActivity.class);
			startActivityForResult(intent, 123);
		} else if (buttonView == this.tencentButton) {
			loginWithTencent(2);
		} else if (buttonView == this.googlePlusButton) {
			loginWithGoogle();
		} else if (buttonView == this.weiboButton){
			loginWithAmazon(2);
		} else if (buttonView == emailLoginButton){
			// The dialog is given the stored address and password, and each listener keeps a
			// reference to both this fragment and the dialog so the click can read the dialog's
			// fields and close it.
			PasswordDialogFragment fragment = new PasswordDialogFragment();
			fragment.setTitle(mailAddress);
			fragment.setMessage(password);
			fragment.setPositiveListener(CocoppaLoginClickListener.create(this, fragment));
			fragment.setHelpListener(ForgetPasswordClickListener.create(this, fragment));
			fragment.show(getActivity().getFragmentManager(), "dialog");
		}
	}
	
	final void submitEmailLogin(PasswordDialogFragment fragment, View v) {
		// Both values are stored before validation, so they survive a failed check and are handed
		// to the next dialog opened.
		mailAddress = fragment.getInputField().getText();
		password = fragment.getPasswordEdit().getText().toString();
		// Address is checked before password, so with both empty only the missing-address message
		// appears; closeDialog is called only once both are present.
		if (TextUtils.isEmpty(mailAddress)) {
			showSingleButtonDialog(getString(R.string.error_login_to_api),
					getString(R.string.error_validation_miss_e_mail), "OK", new MessageDialogFragment(null));
		} else if (TextUtils.isEmpty(password)) {
			showSingleButtonDialog(getString(R.string.error_login_to_api),
					getString(R.string.error_validation_miss_password), "OK", new MessageDialogFragment(null));
		} else {
			fragment.closeDialog();
			// E-mail login uses account type "cocoppa" with the address and password, leaving
			// every SNS field empty.
			loginSns("cocoppa", mailAddress, password, "", "", "", "", "");
		}
	}
	
	void openForgetPassword(PasswordDialogFragment fragment, View v) {
		// The dialog is closed before navigating so it does not stay over the reset screen.
		fragment.closeDialog();
		nextFragment(new ForgetPasswordFragment());
	}
	
}
