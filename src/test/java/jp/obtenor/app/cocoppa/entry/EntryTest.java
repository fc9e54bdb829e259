package jp.obtenor.app.cocoppa.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.campaign.PlayEventActivity;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Sign-up by mail: the entry screen's checks, the profile step, the account made, and the recommended members. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends AccountTestSupport {

	@Test
	public void signUpByMailMakesTheAccount() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		View top = entry.getWindow().getDecorView();

		// A bad address is refused by the form, before anything is sent.
		Dialog form = openMailForm(entry, top);
		type(form.getWindow().getDecorView(), R.id.inputText, "not-a-mail");
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "secret1");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		assertEquals(entry.getString(R.string.entry_error_mail_format), dialogMessage(entry));
		// So is a password shorter than six characters.
		type(form.getWindow().getDecorView(), R.id.inputText, "ann@example.com");
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "abc");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		assertEquals(entry.getString(R.string.entry_error_password_length), dialogMessage(entry));

		type(form.getWindow().getDecorView(), R.id.password_edit_field, "secret1");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		Intent info = nextStarted(entry);
		assertEquals(EntryInfoActivity.class.getName(), info.getComponent().getClassName());

		// The profile step: a name, then the account is created.
		EntryInfoActivity profile = Robolectric.buildActivity(EntryInfoActivity.class, info).setup().get();
		View page = profile.getWindow().getDecorView();
		type(page, R.id.name_edit, "Ann");
		click(page, R.id.bt_next);
		Intent recommend = nextStarted(profile);
		assertEquals(EntryRecommendActivity.class.getName(), recommend.getComponent().getClassName());
		assertTrue(UserPrefs.isLoggedIn());
		assertEquals("Ann", UserPrefs.getUserName());

		// The account is there: a log-in with the password given at sign-up works.
		JSONObject login = new JSONObject(ApiClient2.loginUser("cocoppa", "ann@example.com", "secret1", "", "", "", ""));
		assertEquals(1, login.getInt("status"));
		assertEquals(UserPrefs.getUserId(), login.getJSONObject("user_data").getLong("user_id"));
	}

	@Test
	public void aKnownMailAddressLeadsToLogIn() throws Exception {
		member("Bob", "bob@example.com", "secret1");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Dialog form = openMailForm(entry, entry.getWindow().getDecorView());
		type(form.getWindow().getDecorView(), R.id.inputText, "bob@example.com");
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "secret1");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		assertTrue(dialogMessage(entry).startsWith(entry.getString(R.string.entry_error_registered)));
		assertFalse(UserPrefs.isLoggedIn());
	}

	@Test
	public void recommendedMembersAreFollowedOnSkip() throws Exception {
		long creator = member("Cat", "cat@example.com", "secret1");
		postOpenIcon("cat@example.com", "secret1");
		ApiClient2.loginUser("cocoppa", "cat@example.com", "secret1", "", "", "", "");
		signIn("dan@example.com", "secret1");

		ActivityController<EntryRecommendActivity> c = Robolectric.buildActivity(EntryRecommendActivity.class).setup();
		final EntryRecommendActivity screen = c.get();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// header + the creator + footer
		waitFor("the recommended members", () -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.follow_button).performClick();

		screen.onOptionsItemSelected(new RoboMenuItem(1));
		Intent next = nextStarted(screen);
		assertEquals(PlayEventActivity.class.getName(), next.getComponent().getClassName());
		JSONObject detail = new JSONObject(ApiClient2.getUserDetail(creator, 1));
		assertEquals(1, detail.getJSONObject("result").getInt("is_follow"));
	}

	private Dialog openMailForm(EntryActivity entry, View top) throws Exception {
		click(top, R.id.entry_top_fragment_3);
		final Dialog[] d = new Dialog[1];
		waitFor("the mail form", () -> (d[0] = shownDialog()) != null && d[0].isShowing());
		return d[0];
	}
}
