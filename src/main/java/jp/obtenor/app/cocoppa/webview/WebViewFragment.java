/*
 * An in-app browser. It reads the URL, title and referer from its arguments, sets the action bar
 * title, and either routes a custom-scheme URL into the app through showPageFromUrl or loads the
 * page with extra request headers. Every link the WebView follows passes through
 * shouldOverrideUrlLoading. Custom-scheme links go into the app, pages on the service's own domain
 * load through loadPage, and other hosts open in an external browser. A loading dialog covers page
 * loads, and the reload item and activity results can reload or leave the page.
 */
package jp.obtenor.app.cocoppa.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MainTopFragment;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

public class WebViewFragment extends BaseNavigationFragment {

    private LoadingDialog loadingDialog;
    private WebView webView;
    private String url;
    /**
     * True when the starting URL uses the app's custom scheme with ://; onCreateView uses it to
     * choose between routing the URL and loading it.
     */
    private boolean isAppUrl;
    /**
     * Replaced in onCreateView by the key_referer argument and passed on to showPageFromUrl.
     */
    private String referer = "";       //遷移元のURL

    public WebViewFragment() {
        super();
    }

    /**
     * アプリ内ブラウザ表示
     */
    public static WebViewFragment newInstance(String url) {
        return newInstance(url, "", "");
    }

    /**
     * 遷移元URL付き
     */
    public static WebViewFragment newInstance(String url, String referer) {
        return newInstance(url, "", referer);
    }

    /**
     * Leaves key_is_menu unset, so onCreateOptionsMenu shows the menu.
     */
    public static WebViewFragment newInstance(String url, String title, String referer) {
        Bundle args = new Bundle();
        args.putString("key_url", url);
        args.putString("key_title", title);
        args.putString("key_referer", referer);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    /**
     * メニュー表示の有無を指定する版
     */
    public static WebViewFragment newInstance(String url, String title, boolean isMenu, String referer) {
        Bundle args = new Bundle();
        args.putBoolean("key_is_menu", isMenu);
        args.putString("key_url", url);
        args.putString("key_title", title);
        args.putString("key_referer", referer);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        return webViewFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        loadingDialog = new LoadingDialog(getActivity());

        // key_url must be present, because the scheme test below calls startsWith on it directly.
        url = getArguments().getString("key_url");
        referer = getArguments().getString("key_referer");
        Logger.logError("[onCreateView]mUrl:" + url);
        Logger.logError("[onCreateView]mReferer:" + referer);
        if (url.startsWith("cocoppa://")) {
            isAppUrl = true;
        } else {
            isAppUrl = false;
        }

        // An explicit title wins. Otherwise a URL containing events anywhere gets the event title,
        // and any other URL gets a fixed app name.
        if (!TextUtils.isEmpty(getArguments().getString("key_title"))) {
            setUpActionBar(getArguments().getString("key_title"), true);
        } else if (url.contains("events")) {
            setUpActionBar(getString(R.string.webview_event_title), true);
        } else {
            setUpActionBar("CocoPPa", true);
        }
        webView = (WebView) root.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // スクロールバーをオーバーレイ表示に設定
        webView.setVerticalScrollbarOverlay(true);

        // UserAgentを固定する
        webView.getSettings().setUserAgentString("cocoppa");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.logError("[onPageStarted]uri:" + url);
                // スキーマでないものだけloadingを表示する。
                if (!url.startsWith("cocoppa")) {
                    // isAdded guards against a callback that arrives after the fragment is
                    // detached. Any exception from show is logged rather than interrupting the
                    // page load.
                    if (isAdded()) {
                        try{
                            loadingDialog.show();
                        }catch (Exception e) {
                            Logger.logWarning(e);
                        }
                    }
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logError("[onPageFinished]uri:" + url);
                // スキーマでないものだけloadingを解除する。
                if (!url.startsWith("cocoppa")) {
                    // Dismisses only a dialog that is still showing, and only while the fragment
                    // is attached.
                    if (isAdded() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logError("[shouldOverrideUrlLoading]uri:" + url);
               // Falls back to the whole URL if parsing throws. A URL without an authority part
               // yields a null host, which isServiceHost rejects, so that URL is opened
               // externally.
               String hostName = url;

                try{
                    Uri uri = Uri.parse(url);
                    hostName = uri.getHost();
                }catch (Exception e) {
                    Logger.logWarning(e);
                }

                try {
                    // Checked before the general app-scheme branch because both share the prefix.
                    // Returning from registration comes back as REQUEST_CCPLAY_REGIST, which reloads
                    // the page.
                    if (url.startsWith("cocoppa://cocoppa/ccplay_to_regist")) {
                        Intent intent = new Intent(getActivity(), EntryActivity.class);
                        intent.putExtra("key_regist_from_ccpl", true);
                        startActivityForResult(intent, REQUEST_CCPLAY_REGIST);
                    } else if (url.startsWith("cocoppa")) {
                        showPageFromUrl(url, referer);
                    } else if (isServiceHost(hostName)) {
                        loadPage(url);
                    } else {
                        // 自サービス以外のドメインでは外部ブラウザを使う
                        webView.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Failures such as no app being able to handle the external URL are only
                    // logged.
                    Logger.logWarning(e);
                }
                // Always true, so the WebView never follows a link by itself. Each navigation goes
                // through one branch above, and pages on the service's own domain reload through
                // loadPage with its headers and page-view tracking.
                return true;
            }

        });

        // For a custom-scheme start, the top back-stack entry is popped before the URL is routed
        // into the app. A URL that starts with the scheme name but lacks :// matches neither
        // branch and loads nothing.
        if (isAppUrl) {
            getFragmentManager().popBackStack();
            showPageFromUrl(url, referer);
        } else {
            if (!url.startsWith("cocoppa")) {
                loadPage(getArguments().getString("key_url"));
            }
        }
        // Exact matches against the URL's host, so these fire when the page is on that exact
        // host.
        String pageHost = Uri.parse(url).getHost();
        // Runs for every start URL, custom-scheme ones included; their host simply fails to match.
        if("app-portal.example".equals(pageHost)) {
            AppPrefs.trackPageView("pv_other_help");
        } else if("blog.app-portal.example".equals(pageHost)) {
            AppPrefs.trackPageView("pv_other_cocomaga_detail");
        }

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError(requestCode);
        Logger.logError(resultCode);
        // As the task root there is no screen to return to, so the main top screen replaces this
        // one. Otherwise the activity finishes with RESULT_OK for its caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            // タスクのルートならトップ画面へ遷移し、そうでなければActivityを閉じる。
            if (getActivity().isTaskRoot()) {
                nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
            } else {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
        // Reloads after registration whatever the result code, with fresh headers from loadPage.
        if (requestCode == REQUEST_CCPLAY_REGIST) {
            // 登録画面から戻ったらページを読み込み直す
        	loadPage(url);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 引数でメニューを表示するか決めています。
        if (!getArguments().getBoolean("key_is_menu", true)) {
            // key_is_menu defaults to true, so only an explicit false clears the menu.
            menu.clear();
        } else {
            super.onCreateOptionsMenu(menu, inflater);
            // Item id 1 is the reload button that onOptionsItemSelected handles.
            menu.add(0, 1, 0, "").setIcon(R.drawable.ic_navi_reload).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed;
        switch (item.getItemId()) {
            case 1:
                isProcessed = true;
                // Reloads through the WebView directly, not through loadPage.
                webView.reload();
                break;

            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }

    private static boolean isServiceHost(String hostName) {
        if (hostName == null) {
            return false;
        }
        // Matches the bare domain or any subdomain, ignoring case. Shop.App-Portal.example passes,
        // while otherapp-portal.example fails because the suffix needs the leading dot.
        String host = hostName.toLowerCase(Locale.US);
        return host.equals("app-portal.example") || host.endsWith(".app-portal.example");
    }

    private void loadPage(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("app-type", "android");
        headers.put("locale-code", Locale.getDefault().toString());
        // A logged-out user is sent as user id 0.
        headers.put("user-id", UserPrefs.isLoggedIn() ? Long.toString(UserPrefs.getUserId()) : "0");
        headers.put("uuid",UserPrefs.getUuid());
        webView.loadUrl(url, headers);

        // Every loadPage call also reports a page view derived from the URL.
        trackPageView(url);
    }

    /**
     * URLのkeyパラメータからPVを送信する
     */
    private void trackPageView(String url){
    	// A URL with ?key=abc reports pv_web_abc, and a URL without a key reports nothing.
    	if(!TextUtils.isEmpty(url)){
    		Uri u = Uri.parse(url);
    	   if(u != null){
    		   String key =  u.getQueryParameter("key");
    		   if(!TextUtils.isEmpty(key)){
    			   AppPrefs.trackPageView("pv_web_" + key);
    		   }
    	   }
    	}
    }
}
