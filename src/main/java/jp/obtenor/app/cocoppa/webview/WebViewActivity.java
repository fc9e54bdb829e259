/*
 * Shows a WebViewFragment full screen. newIntent packs the URL, title and referer, plus optional
 * home-button and back-key flags, as extras that onCreate reads back. With the back-key flag set,
 * Back first steps through the page's web history. A RESULT_OK for request 888 ends this screen
 * and reports key_need_reload to its caller.
 */
package jp.obtenor.app.cocoppa.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.webkit.WebView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;

/**
 * アプリ内ブラウザを表示するActivity
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Set from the extras in onCreate and read in onBackPressed.
     */
    private boolean useBackKey;

    public static Intent newIntent(Context activity, String url, String title, String referer) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_referer", referer);
        return intent;
    }



    public static Intent newIntent(Context activity, String url, String title, String referer, boolean isHomeMenuEnable, boolean useBackKey) {
        Intent intent = newIntent(activity, url, title, referer);
        intent.putExtra("key_is_home_enabled", isHomeMenuEnable);
        intent.putExtra("key_use_back_key", useBackKey);
        return intent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 888) {
            Intent result = new Intent();
            result.putExtra("key_need_reload", true);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_generic);

        Intent intent = getIntent();
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the one tagged container, which onBackPressed looks up by that tag.
        WebViewFragment webViewFragment = WebViewFragment.newInstance(intent.getStringExtra("key_url"), intent.getStringExtra("key_title"), intent.getStringExtra("key_referer"));
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.root, webViewFragment, "container").commit();
        }

        // Both flags default to false when the shorter newIntent was used.
        if (intent.getBooleanExtra("key_is_home_enabled", false)) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
        useBackKey = intent.getBooleanExtra("key_use_back_key", false);
    }

    @Override
    public void onBackPressed() {
        if (useBackKey) {
            WebView webView;
            WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("container");

            // Falls through to the default Back when the fragment has no view, the view has no
            // WebView, or there is no page to go back to.
            if (fragment.getView() != null
                    && (webView = (WebView) fragment.getView().findViewById(R.id.webView)) != null
                    && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }
}
