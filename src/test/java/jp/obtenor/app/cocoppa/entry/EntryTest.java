/*
 * Drives the mail sign-up flow through the real activities under Robolectric, with
 * AccountTestSupport's helpers doing the typing, the dialog reading and the waiting. One test
 * walks the whole path. The mail form on EntryActivity refuses a bad address and a short password.
 * A valid pair then starts EntryInfoActivity, whose intent is used to build the next screen. A
 * name there creates the account, stores the session in UserPrefs and shows step 2. The other test
 * registers the address first through the API client and checks that the form answers with the
 * already-registered message and signs no one in.
 */
package jp.obtenor.app.cocoppa.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-up by mail: the entry screen's checks, the profile step, the account made, and step 2. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends AccountTestSupport {

	@Test
	public void signUpByMailMakesTheAccount() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the first click.
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		View top = entry.getWindow().getDecorView();

		// A bad address is refused by the form, before anything is sent.
		Dialog form = openMailForm(entry, top);
		// The form is a dialog with its own window, so its fields are looked up from the dialog's
		// decor view, not from top.
		type(form.getWindow().getDecorView(), R.id.inputText, "not-a-mail");
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "secret1");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		// dialogMessage also dismisses the error dialog and idles the main looper, so the same
		// form can be filled in again straight away.
		assertEquals(entry.getString(R.string.entry_error_mail_format), dialogMessage(entry));
		// So is a password shorter than six characters.
		type(form.getWindow().getDecorView(), R.id.inputText, "ann@example.com");
		// The address is valid now, so the error expected next comes from the three-character
		// password alone.
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "abc");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		assertEquals(entry.getString(R.string.entry_error_password_length), dialogMessage(entry));

		// The valid address typed earlier stays in the form, because dialogMessage dismissed only
		// the error dialog.
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "secret1");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		// Robolectric records the started activity instead of launching it, so the intent is read
		// back and used to build the next screen.
		Intent info = nextStarted(entry);
		assertEquals(EntryInfoActivity.class.getName(), info.getComponent().getClassName());

		// The profile step: a name, then the account is created.
		EntryInfoActivity profile = Robolectric.buildActivity(EntryInfoActivity.class, info).setup().get();
		View page = profile.getWindow().getDecorView();
		type(page, R.id.name_edit, "Ann");
		// bt_next on the first page submits the profile; the wait below lets the sign-up finish
		// before the pages are checked.
		click(page, R.id.bt_next);
		// Made: step 2 (the campaign's wallpaper) shows.
		waitFor("step 2", () -> page.findViewById(R.id.page_second).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.page_first).getVisibility());
		assertTrue(UserPrefs.isLoggedIn());
		assertEquals("Ann", UserPrefs.getUserName());
		// Its button offers the wallpaper: a touch on GO! opens the partner's page.
		click(page, R.id.bt_next);
		// The same bt_next now opens the wallpaper dialog, picked up as the most recently created
		// dialog.
		Dialog get = ShadowDialog.getLatestDialog();
		// Idling the main looper lets the dialog lay out, so getLocationInWindow returns real
		// positions.
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		get.findViewById(R.id.get).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// A DOWN and UP pair one pixel inside the button's top-left corner goes through the dialog
		// window's touch dispatch, as a finger would. For example, a button at (40, 300) gets both
		// events at (41, 301).
		get.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		// The UP event keeps down time t and is stamped 50 ms later, which makes the pair a short
		// tap.
		get.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
		assertEquals(Intent.ACTION_VIEW, nextStarted(profile).getAction());

		// The account is there: a log-in with the password given at sign-up works.
		JSONObject login = new JSONObject(ApiClient2.loginUser("cocoppa", "ann@example.com", "secret1", "", "", "", ""));
		// Status 1 marks a log-in that worked, the same check signIn in AccountTestSupport relies
		// on.
		assertEquals(1, login.getInt("status"));
		// The id the server gives for this address must equal the one the profile step stored, so
		// the screen stored the account it created.
		assertEquals(UserPrefs.getUserId(), login.getJSONObject("user_data").getLong("user_id"));
	}

	@Test
	public void aKnownMailAddressLeadsToLogIn() throws Exception {
		// The member is made beforehand through the API client, so the address is already taken
		// when the form submits it.
		member("Bob", "bob@example.com", "secret1");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Dialog form = openMailForm(entry, entry.getWindow().getDecorView());
		type(form.getWindow().getDecorView(), R.id.inputText, "bob@example.com");
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "secret1");
		click(form.getWindow().getDecorView(), R.id.completedButton);
		// startsWith lets the dialog add more text after the registered message.
		assertTrue(dialogMessage(entry).startsWith(entry.getString(R.string.entry_error_registered)));
		// No session is stored, even though the password matches the existing account.
		assertFalse(UserPrefs.isLoggedIn());
	}

	/**
	 * Taps the mail entry button, waits for a dialog that exists and is showing, and returns it
	 * for filling in.
	 */
	private Dialog openMailForm(EntryActivity entry, View top) throws Exception {
		click(top, R.id.entry_top_fragment_3);
		final Dialog[] d = new Dialog[1];
		// isShowing keeps the wait from taking a dialog that has been created but is not yet on
		// screen.
		waitFor("the mail form", () -> (d[0] = shownDialog()) != null && d[0].isShowing());
		return d[0];
	}
}
