/*
 * Shows a web search page in a full-screen WebView and routes what happens on it. onCreate logs
 * analytics events, installs a JavaScript bridge named Android and a WebViewClient, and then loads
 * the widget page with the user id in its query. When that page finishes loading, injected script
 * focuses the query field, shows the keyboard, and makes the first button build a results URL and
 * pass it to the bridge's search method. Results URLs stay in the WebView with the user id
 * appended, while other links are handed to the system. The activity finishes when it is paused,
 * when back is pressed, or when the hardware keyboard becomes hidden.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.network.NetworkBase;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;

public class SearchWidgetActivity extends Activity {
    private String initialQuery = "";
    private static final String tag = SearchWidgetActivity.class.getSimpleName();
    
    private WebView webView;
    /**
     * Read once in onCreate and appended as a uuid parameter to each results URL the WebView
     * client reloads.
     */
    private String userId;

    public void onCreate(Bundle savedInstanceState) {
        // Be sure to call the super class.
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendEvent(this, "Search ads", "Activation");
        // The second tracking event is wrapped so a failure there cannot stop the WebView from
        // being set up; the exception is discarded.
        try {
            AnalyticsTracker.sendEventWithLabel(this, "Home Screen Edition", "Tap widget", "CCPL Search Widget");
        } catch (Exception e) {
        }


        webView = new WebView(this);
        setContentView(webView);
        userId = ThemerPrefs.getUuid();
        // Registered before the page loads, so the script injected in onPageFinished can call
        // window.Android.
        webView.addJavascriptInterface(new WebSearchBoxInterface(this), "Android");
        webView.setWebViewClient(new SearchWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true); 
        webView.loadUrl(NetworkBase.apiUrl("http://search-widget.example//SearchWidget/?userId="+ThemerPrefs.getUuid()));
    }


    public void onResume() {
        super.onResume();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug("configchange", "keyboradhidden");
        // Only a change to a hidden hardware keyboard closes the activity; a keyboard that is
        // present leaves it running.
        if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            // a physical hardware keyboard is present
            
        } else if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            // no physical hardware keyboard is present
            AppLog.debug("configchange", "keyboradhidden");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call already ends the activity; the cancel event is still sent afterward,
        // and any exception it raises is printed.
        super.onBackPressed();
        try {
            AnalyticsTracker.sendEvent(this, "Search ads", "Cancel");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity does not outlive being paused: leaving it ends it.
        finish();
    }

    public class WebSearchBoxInterface {
        private Handler mainHandler;

        WebSearchBoxInterface(Context c) {
            // Bridge methods are called on a thread other than the main one, so WebView work is
            // posted to a handler on the main looper.
            mainHandler =  new Handler(c.getMainLooper());
        }

        @JavascriptInterface
        public void search(final String url) {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Only URLs starting with the results prefix are loaded; anything else the
                    // page passes, including null, is dropped.
                    if (url != null && url.startsWith("http://www.mysearch.com/web?q")) {
                        webView.loadUrl(url);
                    }
                }
            });

        }

        @JavascriptInterface
        public void showSuggestions() {

            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                }
            });

        }

        /**
         * Called by the injected script after the query field is focused; asks the input method
         * service to show the keyboard for the WebView.
         */
        @JavascriptInterface
        public void showSoftInput() {
            InputMethodManager keyboard=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(webView,0);
        }

        @JavascriptInterface
        public void hideSoftInput() {
            InputMethodManager keyboard=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    public class SearchWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.debug(tag, "shouldOverrideUrlLoading");
            if(!url.startsWith("http://www.mysearch.com/web?q")){
                AppLog.debug(tag, "url not contain");
                Intent intent = new Intent ("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try {
                    SearchWidgetActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppLog.debug(tag, "no activity for url");
                }
            }else{
                AppLog.debug(tag, "url contain");
                view.loadUrl(url + "&uuid="+userId);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // On a results page the keyboard is dismissed through the bridge; on any other page
            // the script wires the search form to the bridge.
            if(url.contains("http://www.mysearch.com/web?q")){
                view.loadUrl("javascript: window.Android.hideSoftInput();");
            }else{
                // The WebView takes focus before the script focuses the q field and asks for the
                // keyboard.
                webView.requestFocus(View.FOCUS_DOWN);
            // focus the search input and hook up the search button
            view.loadUrl("javascript: document.getElementById('q').focus(); \n" +
                    "document.getElementsByTagName('button')[0].addEventListener('click', function() {\n" +
                    "url = 'http://www.mysearch.com/web?q=' + encodeURIComponent(document.getElementById('q').value);\n" +
                    "window.Android.search(url); }, true); \n" +
                    "document.getElementById('q').addEventListener('click', function() {\n" +
                    "window.Android.showSuggestions(); }, false); \n" +
                    "window.Android.showSoftInput();"
                    );
            }
        }
    }
}
