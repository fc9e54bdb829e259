/*
 * Runs the Twitter OAuth sign-in inside a full-screen WebView and returns the outcome to the
 * caller. onCreate starts RequestTokenTask, which builds the shared OAuthAuthorization and request
 * token in the background and then loads the authorization page; when the WebView reaches the
 * callback URI, AccessTokenTask trades its oauth_verifier query value for an access token. The
 * user id, screen name, token and secret come back as extras with RESULT_OK, while any failure
 * leaves RESULT_CANCELED and the activity finishes.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.Logger;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

/**
 * Twitter認証をするためのアクティビティクラス
 */
public class TwitterSetActivity extends BaseActivity {

	private WebView webView;

	/**
	 * Written by RequestTokenTask on its background thread and read by AccessTokenTask, which can
	 * only succeed after a request token was obtained.
	 */
	private RequestToken requestToken = null;
	private OAuthAuthorization oAuthAuthorization = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 失敗通知
		setResult(RESULT_CANCELED);

		// Window features must be requested before setContentView below; FEATURE_PROGRESS backs
		// the setProgress calls in chromeClient.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// ActionBarのセットアップ
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.entry_social_auth));
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		// WebViewインスタンスを生成
		webView = new WebView(this);
		webView.getSettings().setSavePassword(false);

		//------------------------
		// WebViewに各種設定
		//------------------------
		// WebChromeClientの設定
		webView.setWebChromeClient(chromeClient);
		// WebViewClientの設定
		webView.setWebViewClient(webViewClient);
		//------------------------
		// ViewにWebViewインスタンスをセット
		//------------------------
		setContentView(webView);
		// The WebView stays empty until this task returns an authorization URL to load.
		new RequestTokenTask().execute();
	}


	/**
	 * OAuthのAssessToken取得処理を非同期で行うタスク
	 */
	public class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... params) {
			return fetchAccessToken(params);
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
			applyAccessToken(accessToken);
		}

		protected AccessToken fetchAccessToken(String... params) {
			AccessToken accessToken = null;
			// A missing oauth_verifier query parameter arrives here as null, so no token is
			// fetched and the caller gets RESULT_CANCELED.
			if (params != null && params[0] != null) {
				try {
					// A TwitterException is only logged, leaving the token null so the cancelled
					// branch runs.
					accessToken = oAuthAuthorization.getOAuthAccessToken(params[0]);
				} catch (TwitterException e) {
					Logger.logWarning(e);
				}
			}

			return accessToken;
		}

		protected void applyAccessToken(AccessToken result) {
			super.onPostExecute(result);

			// progressの非表示
			setProgressBarIndeterminateVisibility(false);
			// The numeric user id is put into the result as a String extra.
			if (result != null) {
				long userId = result.getUserId();
				String screenName = result.getScreenName();
				String token = result.getToken();
				String tokenSecret = result.getTokenSecret();
				Logger.logError("-----userId:" + userId);
				Logger.logError("-----screenName:" + screenName);
				Intent intent = new Intent();
				intent.putExtra("key_twitter_id",
						Long.toString(userId));
				intent.putExtra("key_twitter_name",
						screenName);
				intent.putExtra("key_twitter_token",
						token);
				intent.putExtra("key_twitter_token_secret",
						tokenSecret);
				// 成功通知
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}

			// Finishes in both branches, returning whichever result was just set.
			finish();
		}
	}


	/**
	 * OAuthのRequestToken取得処理を非同期で行うタスク
	 */
	public class RequestTokenTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchRequestUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showRequestUrl(result);
		}

		protected String fetchRequestUrl(String... params) {
			Configuration conf = ConfigurationContext.getInstance();
			// Each run creates a new OAuthAuthorization, replacing any earlier one in the shared
			// field.
			oAuthAuthorization = new OAuthAuthorization(conf);
			oAuthAuthorization.setOAuthConsumer(
					"YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET"
					);
			try {
				// The callback URI given here is the prefix the WebViewClient watches for, so the
				// strings in both places must stay identical.
				requestToken = oAuthAuthorization.getOAuthRequestToken(
						"cocoppatw://cocoppatw/twitter_oauth"
						);
			} catch (TwitterException e) {
				e.printStackTrace();
				// Returning null makes showRequestUrl finish with the RESULT_CANCELED set in
				// onCreate.
				return null;
			}

			return requestToken.getAuthorizationURL();
		}

		protected void showRequestUrl(String result) {
			super.onPostExecute(result);

			// progressの非表示
			setProgressBarIndeterminateVisibility(false);
			if (result != null) {
				webView.loadUrl(result);
			} else {
				finish();
			}
		}
	}


	/**
	 * WebChromeClient
	 */
	private final WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// WebView reports 0 to 100 while the window progress bar uses 0 to 10000, so 42
			// percent becomes 4200.
			setProgress(newProgress * 100);
		}
	};

	/**
	 * WebViewClient
	 */
	private final WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url != null && url.startsWith("cocoppatw://cocoppatw/twitter_oauth")) {
				Uri uri = Uri.parse(url);
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");
				new AccessTokenTask().execute(oauthVerifier);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the custom-scheme callback URI itself;
			// other URLs get the default handling, so the Twitter pages load normally.
			boolean ret = true;
			if (url != null && url.startsWith("cocoppatw://cocoppatw/twitter_oauth")) {
				Uri uri = Uri.parse(url);
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");
				new AccessTokenTask().execute(oauthVerifier);
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}
	};


}
