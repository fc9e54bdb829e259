/*
 * Covers entry and log-in through social accounts without reaching the real providers. For Twitter
 * the OAuth screen is skipped. The test hands EntryActivity and LoginActivity the result intent
 * TwitterSetActivity would return, so each flow runs on from there, through EntryInfoActivity for
 * sign-up. For Tencent, the SDK's store is filled in by hand before the authorization result is
 * delivered. The weibo_login button is checked to end in a communication error. UserPrefs and
 * SnsLoginPrefs are read for what each flow stored.
 */
package jp.obtenor.app.cocoppa.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Signing up and in with a social account: Twitter's result, and the Tencent and Amazon stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SnsEntryTest extends AccountTestSupport {

	@Test
	public void aTwitterAccountSignsUpThenLogsIn() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// entry_top_fragment_2 is the Twitter button, as the TwitterSetActivity it starts shows.
		click(entry.getWindow().getDecorView(), R.id.entry_top_fragment_2);
		Intent twitter = nextStarted(entry);
		assertEquals(TwitterSetActivity.class.getName(), twitter.getComponent().getClassName());
		// What TwitterSetActivity hands back once the member allowed the app (its own test runs the OAuth).
		Shadows.shadowOf(entry).receiveResult(twitter, Activity.RESULT_OK, twitterResult());

		// The delivered result moves EntryActivity on to the profile step, with the account type
		// passed as an extra.
		Intent info = nextStarted(entry);
		assertEquals(EntryInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("twitter", info.getStringExtra("key_account_type"));
		EntryInfoActivity profile = Robolectric.buildActivity(EntryInfoActivity.class, info).setup().get();
		// No name is typed here, unlike the mail sign-up.
		click(profile.getWindow().getDecorView(), R.id.bt_next);
		waitFor("step 2", () -> profile.findViewById(R.id.page_second).getVisibility() == android.view.View.VISIBLE);
		assertTrue(UserPrefs.isLoggedIn());
		assertEquals("twitter", UserPrefs.getAccountType());
		long id = UserPrefs.getUserId();

		// clearSession drops the stored session, so the second half starts logged out while the
		// account still exists on the server.
		UserPrefs.clearSession();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.getWindow().getDecorView(), R.id.twitter_login);
		Intent again = nextStarted(login);
		// The same result is replayed to LoginActivity, so Twitter id 4242 has to find the account
		// made above.
		Shadows.shadowOf(login).receiveResult(again, Activity.RESULT_OK, twitterResult());
		waitFor("the log-in", login::isFinishing);
		// The log-in found the account made above rather than making a new one.
		assertEquals(id, UserPrefs.getUserId());
		assertEquals("ann_tw", SnsLoginPrefs.getTwitterScreenName());
	}

	@Test
	public void tencentLogsInWithWhatItsAuthorizationLeft() throws Exception {
		// The member exists on the server with open id "open-7" and token "qq-token", the same
		// values saved in the SDK's store below.
		ApiClient2.createUser("Qin", "CN", 2, "", "tencent", "", "", "open-7", "qq-token", "", "", null, "", 1, 1);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.getWindow().getDecorView(), R.id.qq_login);
		// No Weibo client here: the SDK falls back to its authorization screen.
		Intent authorize = nextStarted(login);
		assertEquals(Authorize.class.getName(), authorize.getComponent().getClassName());

		// The authorization leaves the member's token in the SDK's store (the test plays the member).
		Util.saveSharePersistent(login, "NAME", "Qin");
		Util.saveSharePersistent(login, "OPEN_ID", "open-7");
		Util.saveSharePersistent(login, "ACCESS_TOKEN", "qq-token");
		// The result intent is empty; the open id checked below matches only the value saved in
		// the store.
		Shadows.shadowOf(login).receiveResult(authorize, Activity.RESULT_OK, new Intent());
		waitFor("the log-in", login::isFinishing);
		assertTrue(UserPrefs.isLoggedIn());
		assertEquals("open-7", SnsLoginPrefs.getTencentId());
	}

	@Test
	public void amazonStandInSignsNoOneIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The weibo_login button answers with the communication error dialog and stores no
		// session.
		click(login.getWindow().getDecorView(), R.id.weibo_login);
		assertEquals(login.getString(R.string.message_err_communicate), dialogMessage(login));
		assertFalse(UserPrefs.isLoggedIn());
	}

	/**
	 * Builds extras under the same keys TwitterSetTest reads from TwitterSetActivity's result.
	 */
	private static Intent twitterResult() {
		return new Intent().putExtra("key_twitter_id", "4242").putExtra("key_twitter_name", "ann_tw")
				.putExtra("key_twitter_token", "tw-token").putExtra("key_twitter_token_secret", "tw-secret");
	}
}
