/*
 * Exercises LoginActivity and LogoutActivity end to end against the app's API client. Members are
 * created through member or signIn. The screens are then driven by typing into the mail dialog,
 * clicking, and reading the messages the dialogs show. UserPrefs is checked afterwards to see
 * whether a session was stored, and the server is asked directly where the effect lives there.
 * openMailLogin is the shared first step of the mail-based tests.
 */
package jp.obtenor.app.cocoppa.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.obtenor.app.cocoppa.network.ApiClient2;

/** Logging in with a mail address and password, logging out, and a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestSupport {

	@Test
	public void logInNeedsThePasswordGivenAtSignUp() throws Exception {
		// The id the server returned at creation is kept to compare with what the log-in stores.
		long id = member("Eve", "eve@example.com", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		Dialog form = openMailLogin(login);
		type(form.getWindow().getDecorView(), R.id.inputText, "eve@example.com");
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "wrong-one");
		click(form.getWindow().getDecorView(), R.id.completedTextButton);
		// The wrong password only has to produce some dialog; its text is not checked, but reading
		// it also dismisses it so the form can be used again.
		dialogMessage(login);
		assertFalse(UserPrefs.isLoggedIn());

		// The form is looked up again from shownDialog rather than reusing the earlier reference.
		form = openMailLogin(login);
		type(form.getWindow().getDecorView(), R.id.inputText, "eve@example.com");
		type(form.getWindow().getDecorView(), R.id.password_edit_field, "secret1");
		click(form.getWindow().getDecorView(), R.id.completedTextButton);
		// A successful log-in finishes LoginActivity, so isFinishing marks the end of the log-in.
		waitFor("the log-in", login::isFinishing);
		assertTrue(UserPrefs.isLoggedIn());
		assertEquals(id, UserPrefs.getUserId());
		assertEquals("Eve", UserPrefs.getUserName());
		assertEquals("eve@example.com", UserPrefs.getMailAddress());
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		// signIn leaves a valid token in UserPrefs; the token is kept so it can be tried again
		// after the log-out.
		signIn("fay@example.com", "secret1");
		String token = UserPrefs.getToken();
		LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		click(logout.getWindow().getDecorView(), R.id.logout_button);
		// The confirmation is a DialogFragment tagged "dialog", the tag dialogMessage also uses;
		// it is read directly here so its button can be pressed instead of dismissing it.
		DialogFragment ask = (DialogFragment) logout.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(logout.getString(R.string.message_logout_ask), ask.getArguments().getString("key_message"));
		click(ask.getDialog().getWindow().getDecorView(), R.id.btn_ack);

		waitFor("the log-out", () -> !UserPrefs.isLoggedIn());
		// RESULT_OK tells the caller that the session ended.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(logout).getResultCode());
		// The old token is no longer a session on the server.
		UserPrefs.setToken(token);
		// With the old token put back, getUserInfo sends it, and status 0 shows the server no
		// longer accepts it.
		assertEquals(0, new JSONObject(ApiClient2.getUserInfo()).getInt("status"));
	}

	@Test
	public void aForgottenPasswordIsAskedFor() throws Exception {
		member("Gus", "gus@example.com", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog form = openMailLogin(login);
		// The help link leads to a request form that is found in the activity's own window, so
		// lookups switch to its decor view.
		click(form.getWindow().getDecorView(), R.id.passwordHelpText);
		View page = login.getWindow().getDecorView();
		waitFor("the form", () -> page.findViewById(R.id.request_button) != null);

		// "gus@" has no domain, so the format check refuses it with the invalid-mail message.
		type(page, R.id.login_id, "gus@");
		click(page, R.id.request_button);
		assertEquals(login.getString(R.string.error_entrycode_invalid_format_e_mail), dialogMessage(login));
		type(page, R.id.login_id, "gus@example.com");
		click(page, R.id.request_button);
		// For a known address the request goes through and the completion message shows.
		assertEquals(login.getString(R.string.msg_completed_request), dialogMessage(login));
	}

	private Dialog openMailLogin(LoginActivity login) throws Exception {
		click(login.getWindow().getDecorView(), R.id.email_login);
		final Dialog[] d = new Dialog[1];
		// Unlike the entry form, this wait also needs inputText in the dialog, so a dialog whose
		// content is not yet in place is not returned.
		waitFor("the mail form", () -> (d[0] = shownDialog()) != null && d[0].isShowing()
				&& d[0].findViewById(R.id.inputText) != null);
		return d[0];
	}
}
