/*
 * Runs TwitterSetActivity's real OAuth exchange against a local HTTP server. The server answers
 * twitter4j's request-token and access-token calls with fixed form-encoded bodies. startTwitter
 * binds the server to a free port and points twitter4j's oauth URLs at it through system
 * properties before any test runs. Every request is logged into calls, which is cleared before
 * each test. Each test loads the activity, waits for its WebView to load the authorization URL,
 * plays Twitter's redirect by calling the WebViewClient with the app's callback URL, and checks
 * the result the activity finishes with.
 */
package jp.obtenor.app.cocoppa.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Linking a Twitter account: TwitterSetActivity runs the OAuth dance with twitter4j for real,
 * against a small OAuth endpoint of the test's own (twitter4j's oauth.* settings point it here).
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterSetTest {

	// One endpoint for the class: twitter4j reads its settings once.
	private static HttpServer twitter;
	/**
	 * Each entry is "path Authorization-header body". The list is shared between the server's
	 * handler and the test, so every access is synchronized on it.
	 */
	private static final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void startTwitter() throws Exception {
		// Port 0 lets the system pick a free port, read back below; a backlog of 0 uses the system
		// default.
		twitter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The request token "req-token" is what the authorization URL must carry.
		answer("/oauth/request_token", "oauth_token=req-token&oauth_token_secret=req-secret&oauth_callback_confirmed=true");
		// user_id 42 and screen_name "ann" in this answer are what the result extras must carry.
		answer("/oauth/access_token", "oauth_token=42-acc-token&oauth_token_secret=acc-secret&user_id=42&screen_name=ann");
		twitter.start();
		String base = "http://127.0.0.1:" + twitter.getAddress().getPort();
		// These are set in @BeforeClass so they are in place before the activity first uses
		// twitter4j.
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		// The authorize path has no handler; the WebView's load of it is only recorded, never
		// fetched.
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
	}

	@AfterClass
	public static void stopTwitter() {
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		twitter.stop(0);
	}

	@Before
	public void clearCalls() {
		// Cleared before each test so calls.get(1) indexes this test's requests only.
		synchronized (calls) {
			calls.clear();
		}
	}

	private static void answer(String path, final String body) {
		twitter.createContext(path, exchange -> {
			synchronized (calls) {
				// getFirst gives null when no Authorization header came; keeping both header and
				// body lets a check find a parameter in either.
				calls.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
						+ new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The exact byte length is sent as the content length before the body is written.
			exchange.sendResponseHeaders(200, b.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(b);
			}
		});
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies 4096-byte chunks until read reports the end of the stream.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void theAccountIsLinkedThroughOAuth() throws Exception {
		TwitterSetActivity activity = Robolectric.buildActivity(TwitterSetActivity.class).setup().get();
		// The activity's content is a WebView, taken as the first child of the content frame.
		final WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		AccountTestSupport.waitFor("the authorization page", () -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
		// The activity got a request token from the local server and built the authorization URL
		// from it.
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("/oauth/authorize?oauth_token=req-token"));

		// The member allows the app: Twitter sends the browser to the app's callback.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"cocoppatw://cocoppatw/twitter_oauth?oauth_token=req-token&oauth_verifier=ok");
		// Finishing marks the end of the access-token exchange.
		AccountTestSupport.waitFor("the result", activity::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		Intent result = Shadows.shadowOf(activity).getResultIntent();
		assertEquals("42", result.getStringExtra("key_twitter_id"));
		assertEquals("ann", result.getStringExtra("key_twitter_name"));
		assertEquals("42-acc-token", result.getStringExtra("key_twitter_token"));
		assertEquals("acc-secret", result.getStringExtra("key_twitter_token_secret"));
		// calls.get(1) is the second request, after the request-token call at index 0.
		synchronized (calls) {
			// The verifier that Twitter handed to the callback goes with the access token request.
			assertTrue(calls.toString(), calls.get(1).startsWith("/oauth/access_token") && calls.get(1).contains("oauth_verifier=ok"));
		}
	}

	@Test
	public void aRefusedAuthorizationLinksNothing() throws Exception {
		TwitterSetActivity activity = Robolectric.buildActivity(TwitterSetActivity.class).setup().get();
		final WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		AccountTestSupport.waitFor("the authorization page", () -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
		// Denied: Twitter calls back without a verifier.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"cocoppatw://cocoppatw/twitter_oauth?denied=req-token");
		// A denied callback still finishes the activity.
		AccountTestSupport.waitFor("the result", activity::isFinishing);
		// Idling the main looper lets queued work run before the result code is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
	}
}
