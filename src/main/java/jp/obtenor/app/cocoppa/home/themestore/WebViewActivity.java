/*
 * Shows a web page from a URL passed in the intent, with JavaScript on and with locale and uuid
 * request headers on the first load. Link taps are routed: http and ccpl links go through
 * UriRouter, and any other scheme is handed to the system. A routed link containing setting_other
 * is started for a result, and an OK from it closes this activity with OK too. Back walks the web
 * history before closing.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import jp.obtenor.app.cocoppa.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.util.UriRouter;

public class WebViewActivity extends BaseStoreActivity {

    private static final String KEY_URL = "key_url";

    private String url;

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * The URL is read once in onCreate. A missing extra passes null to loadUrl.
     */
    public static Intent createIntent(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        setTitleText(getString(R.string.app_name));

        url = getIntent().getStringExtra(KEY_URL);

        setupWebView();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupWebView() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // http(s) and ccpl links go through UriRouter. If it gives no intent, returning
                // false lets the WebView load the link itself. Other schemes go to ACTION_VIEW,
                // and are ignored if no app handles them.
                if (url.startsWith("http") || url.startsWith("ccpl")) {
                    Intent intent = UriRouter.createIntentForUri(WebViewActivity.this, url);
                    if (intent == null) {
                        return false;
                    }
                    // Request code 101 ties this launch to the check in onActivityResult.
                    if (url.contains("setting_other")) {
                        startActivityForResult(intent, 101);
                    } else {
                        startActivity(intent);
                    }
                } else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme.
                    }
                }

                // Returning true tells the WebView the app handled the link, so the current page
                // stays shown.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // loadUrl sends these headers with this first request only. Links the WebView loads
        // itself, when the router returns null, do not carry them.
        Map<String, String> header = new HashMap<String, String>();
        header.put("locale", Locale.getDefault().toString());
        header.put("uuid", ThemerPrefs.getUuid());
        webView.loadUrl(url, header);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the request-101 launch passes through: this activity returns OK
        // as well and closes. Other codes leave the page open.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // canGoBack is true while earlier pages remain in this WebView's history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
