/*
 * Lets the user browse from a starting URL in a WebView and pick a page to return. The URL arrives
 * in the key_url extra, and each finished page load overwrites currentUrl. The menu's single check
 * action opens a ConfirmDialog with the page title and URL. Confirming puts key_url and key_title
 * into the result intent with RESULT_OK and finishes, so the caller receives the last page that
 * finished loading.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

public class SearchUrlActivity extends BaseActivity {
	private LoadingDialog loadingDialog;
	private WebView webView;
	private String currentUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);

		loadingDialog = new LoadingDialog(this);
		// Holds the starting URL until the first page finishes loading; each finished load then
		// replaces it.
		currentUrl = getIntent().getStringExtra("key_url");
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading dialog appears at every page start, and only onPageFinished
				// dismisses it.
				loadingDialog.show();
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.logError("[onPageFinished]uri:" + url);
				currentUrl = url;
				// The isShowing check keeps a finish without a preceding start, or a second
				// finish, from dismissing twice.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			};
		});
		webView.loadUrl(currentUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Item id 1 is the id that onOptionsItemSelected switches on.
		menu.add(0, 1, 0, getString(R.string.check)).setShowAsAction(
		        MenuItem.SHOW_AS_ACTION_ALWAYS);
		return result;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			ConfirmDialog confirmDialog = new ConfirmDialog(new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("key_url", currentUrl);
					// The title is read when the user confirms, so it belongs to the page shown at
					// that moment.
					bundle.putString("key_title", webView.getTitle());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			// If building or showing the dialog throws, the exception is logged and the item still
			// counts as handled.
			try {
				Bundle args = new Bundle();
				args.putString("key_title", webView.getTitle());
				args.putString("key_subtitle", currentUrl);
				confirmDialog.setArguments(args);
				confirmDialog.show(getSupportFragmentManager(), "dialog");
			} catch (Exception e) {
				Logger.logWarning(e);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
