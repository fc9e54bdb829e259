package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Web pages: the screen opens the page it is given, keeps the service's links inside and sends others out. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends CoreTestSupport {

	@Test
	public void pageOpensAndLinksAreRouted() throws Exception {
		UserPrefs.setToken("signed-in");
		UserPrefs.setUserId(12);
		Intent open = WebViewActivity.newIntent(Robolectric.setupActivity(Host.class),
				"https://app-portal.example/pages/help", "Help", "", true, true);
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.webView);
		ShadowWebView shadow = Shadows.shadowOf(web);
		assertEquals("https://app-portal.example/pages/help", shadow.getLastLoadedUrl());
		assertEquals("12", shadow.getLastAdditionalHttpHeaders().get("user-id"));
		assertEquals("Help", screen.getActionBar().getTitle().toString());

		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://blog.app-portal.example/post/1");
		assertEquals("https://blog.app-portal.example/post/1", shadow.getLastLoadedUrl());

		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
		Intent out = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://elsewhere.example/page", out.getDataString());
		assertEquals("https://blog.app-portal.example/post/1", shadow.getLastLoadedUrl());
	}

	@Test
	public void aRecreatedScreenShowsOnePage() {
		Intent open = WebViewActivity.newIntent(Robolectric.setupActivity(Host.class),
				"https://app-portal.example/pages/help", "Help", "");
		ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, open).setup();
		screen.recreate();
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.root)).getChildCount());
	}
}
