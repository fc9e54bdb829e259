/*
 * Checks the account settings reached from SettingFragment: password, name, mail, adding a mail
 * log-in to a social account, deleting the account, wallpaper size and unblocking. Each test signs
 * a member in, opens the menu in Host, clicks an entry, builds from its intent whatever activity
 * the menu started, and drives that form. The outcome is checked in the message dialog. Where the
 * account changes, it is also checked by asking the server through ApiClient2 or by reading
 * UserPrefs.
 */
package jp.obtenor.app.cocoppa.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.extra.setting.EntryCcActivity;
import jp.obtenor.app.cocoppa.extra.setting.ModifyMailActivity;
import jp.obtenor.app.cocoppa.extra.setting.ModifyPNameActivity;
import jp.obtenor.app.cocoppa.extra.setting.ModifyPassActivity;
import jp.obtenor.app.cocoppa.extra.setting.SettingFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account settings reached from the settings menu, and deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AccountTestSupport {

	/** The top screen holds the settings menu (its date check keeps it from being started here). */
	public static class Host extends BaseActivity {
		/**
		 * Loads a plain container layout and hands SettingFragment to nextFragment, so the menu
		 * runs inside a BaseActivity.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_container);
			nextFragment(new SettingFragment());
		}
	}

	/**
	 * Builds the host and waits for setting_pass to appear, which shows that the fragment's menu
	 * is laid out; every test starts from here.
	 */
	private Host settings() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		waitFor("the menu", () -> host.findViewById(R.id.setting_pass) != null);
		return host;
	}

	@Test
	public void passwordAndNameAreChanged() throws Exception {
		// The member is signed in first, since the menu and each form act on the stored session.
		signIn("ida@example.com", "secret1");
		Host host = settings();
		click(host.getWindow().getDecorView(), R.id.setting_pass);
		Intent next = nextStarted(host);
		assertEquals(ModifyPassActivity.class.getName(), next.getComponent().getClassName());
		ModifyPassActivity pass = Robolectric.buildActivity(ModifyPassActivity.class, next).setup().get();
		View form = pass.getWindow().getDecorView();
		type(form, R.id.current_password_input, "secret1");
		type(form, R.id.new_password_input, "secret2");
		// The confirmation differs from the new password on purpose, so the form refuses it with
		// its mismatch message.
		type(form, R.id.confirm_password_input, "secret3");
		click(form, R.id.save_btn);
		assertEquals(pass.getString(R.string.modify_password_mismatch), dialogMessage(pass));
		type(form, R.id.confirm_password_input, "secret2");
		click(form, R.id.save_btn);
		assertEquals(pass.getString(R.string.modify_password_success), dialogMessage(pass));
		// After the change, the server refuses the old password (status 0) and accepts the new one
		// (status 1).
		assertEquals(0, status(ApiClient2.loginUser("cocoppa", "ida@example.com", "secret1", "", "", "", "")));
		assertEquals(1, status(ApiClient2.loginUser("cocoppa", "ida@example.com", "secret2", "", "", "", "")));

		// The host is still alive after the password screen, so its menu is clicked again for the
		// name.
		click(host.getWindow().getDecorView(), R.id.setting_name);
		ModifyPNameActivity name = Robolectric.buildActivity(ModifyPNameActivity.class, nextStarted(host)).setup().get();
		type(name.getWindow().getDecorView(), R.id.name_input, "ida_h");
		click(name.getWindow().getDecorView(), R.id.save_btn);
		assertEquals(name.getString(R.string.setting_modifiy_name_success), dialogMessage(name));
		// The member's detail is read back from the server by id; p_name is the field the name
		// screen changes.
		JSONObject me = new JSONObject(ApiClient2.getUserDetail(UserPrefs.getUserId(), 1)).getJSONObject("result");
		assertEquals("ida_h", me.getString("p_name"));
	}

	@Test
	public void theMailIsChangedAndTheProfileKept() throws Exception {
		// signIn makes a new member named after the part of the address before @, so this member
		// is named "lee".
		signIn("lee@example.com", "secret1");
		Host host = settings();
		click(host.getWindow().getDecorView(), R.id.setting_mail);
		Intent next = nextStarted(host);
		assertEquals(ModifyMailActivity.class.getName(), next.getComponent().getClassName());
		ModifyMailActivity mail = Robolectric.buildActivity(ModifyMailActivity.class, next).setup().get();
		type(mail.getWindow().getDecorView(), R.id.edit_text, "lee2@example.com");
		click(mail.getWindow().getDecorView(), R.id.button_update);
		assertEquals(mail.getString(R.string.setting_account_complete_mail), dialogMessage(mail));
		// The new address logs in with the unchanged password.
		assertEquals(1, status(ApiClient2.loginUser("cocoppa", "lee2@example.com", "secret1", "", "", "", "")));
		JSONObject me = new JSONObject(ApiClient2.getUserDetail(UserPrefs.getUserId(), 1)).getJSONObject("result");
		// name and country still hold what sign-up set: "lee" from the address and "JP" from
		// member. So the mail change kept the profile.
		assertEquals("lee", me.getString("name"));
		assertEquals("JP", me.getString("country"));
	}

	@Test
	public void aSocialMemberAddsAMailAccount() throws Exception {
		// A twitter account with no mail or password is made directly. Its id and token are read
		// from result here, not from user_data as for a mail member.
		JSONObject made = new JSONObject(ApiClient2.createUser("Jo", "JP", 2, "", "twitter", "", "", "77", "", "k", "s", null, "", 1, 1));
		UserPrefs.setToken(made.getJSONObject("result").getString("login_token"));
		UserPrefs.setUserId(made.getJSONObject("result").getLong("user_id"));
		Host host = settings();
		click(host.getWindow().getDecorView(), R.id.setting_mail);
		Intent next = nextStarted(host);
		// For this member the mail item starts EntryCcActivity, where the mail member above got
		// ModifyMailActivity.
		assertEquals(EntryCcActivity.class.getName(), next.getComponent().getClassName());
		EntryCcActivity cc = Robolectric.buildActivity(EntryCcActivity.class, next).setup().get();
		View form = cc.getWindow().getDecorView();
		type(form, R.id.edit_text, "jo@example.com");
		type(form, R.id.edit_text_2, "secret1");
		// The password is typed twice, into edit_text_2 and edit_text_3, and the two match.
		type(form, R.id.edit_text_3, "secret1");
		click(form, R.id.button_submit);
		assertEquals(cc.getString(R.string.setting_account_complete_mail), dialogMessage(cc));
		assertEquals("jo@example.com", UserPrefs.getMailAddress());
		JSONObject login = new JSONObject(ApiClient2.loginUser("cocoppa", "jo@example.com", "secret1", "", "", "", ""));
		// The mail log-in returns the social account's own user id, so the address was added to
		// that member rather than making a new one.
		assertEquals(made.getJSONObject("result").getLong("user_id"), login.getJSONObject("user_data").getLong("user_id"));
	}

	@Test
	public void theAccountIsDeleted() throws Exception {
		signIn("kim@example.com", "secret1");
		JsonObject reason = new JsonObject();
		reason.addProperty("name", "I no longer use it");
		// One withdrawal reason is seeded so the reason list has a row to pick.
		server.seedContent("withdrawal", reason);
		Host host = settings();
		click(host.getWindow().getDecorView(), R.id.setting_delete);
		DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class, nextStarted(host)).setup().get();
		// A click on the activity's root view opens the leave form.
		click(delete.getWindow().getDecorView(), R.id.delete_account_activity);

		// The leave form: a reason must be picked before the leave button does anything.
		final Dialog[] form = new Dialog[1];
		// The wait requires the reason view, so only the leave form's dialog is taken.
		waitFor("the leave form", () -> (form[0] = shownDialog()) != null && form[0].findViewById(R.id.reason) != null);
		click(form[0].getWindow().getDecorView(), R.id.reason);
		final Dialog[] reasons = new Dialog[1];
		// The reason list is a second dialog on top. The wait requires it to differ from the leave
		// form and to have its adapter set, so there are rows to click.
		waitFor("the reasons", () -> (reasons[0] = shownDialog()) != form[0] && reasons[0].findViewById(R.id.list_reason) != null
				&& ((ListView) reasons[0].findViewById(R.id.list_reason)).getAdapter() != null);
		ListView list = (ListView) reasons[0].findViewById(R.id.list_reason);
		// performItemClick with the row's view, position 0 and id 0 picks the first reason as a
		// tap would, which fires the list's item click listener.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The leave button is pressed on the leave form, which is kept in form[0].
		click(form[0].getWindow().getDecorView(), R.id.btn_yes);

		waitFor("the account to go", () -> !UserPrefs.isLoggedIn());
		assertEquals(0, status(ApiClient2.loginUser("cocoppa", "kim@example.com", "secret1", "", "", "", "")));
		// The delete screen stays open once the account is gone and shows a message dialog
		// instead.
		assertFalse(delete.isFinishing());
		// Only a non-empty message is required; its text is not compared.
		assertTrue(dialogMessage(delete).length() > 0);
	}

	/** The wallpaper size chosen in the settings is kept and confirmed by name. */
	@Test
	public void theWallpaperSizeIsSet() throws Exception {
		signIn("ava@example.com", "secret1");
		Host host = settings();
		click(host.getWindow().getDecorView(), R.id.setting_resolution);
		// The size options appear only after the click, so the wait finds option_960 before it is
		// selected.
		waitFor("the sizes", () -> host.findViewById(R.id.option_960) != null);
		click(host.getWindow().getDecorView(), R.id.option_960);
		click(host.getWindow().getDecorView(), R.id.submit_btn);
		// The success string takes the size's display name, resolution_960, as its format
		// argument.
		assertEquals(host.getString(R.string.resolution_setting_success, host.getString(R.string.resolution_960)), dialogMessage(host));
		// The 960 option is stored in UserPrefs as "640x960".
		assertEquals("640x960", UserPrefs.getUserResolution());
	}

	/** A member blocked earlier is unblocked from the button of its row in the block list. */
	@Test
	public void aBlockedMemberIsUnblockedFromTheList() throws Exception {
		// bo is made without signing in, and ann is signed in next, so ann blocks and bo is
		// blocked.
		long other = member("bo", "bo@example.com", "secret1");
		signIn("ann@example.com", "secret1");
		// The block is made through the API client before the menu opens, so the list has a row
		// from the start.
		ApiClient2.blockUser(other);
		Host host = settings();
		click(host.getWindow().getDecorView(), R.id.setting_block);
		waitFor("the blocked member", () -> host.findViewById(R.id.block_button) != null);
		// click takes the first block_button found, the row of bo, the one member blocked.
		click(host.getWindow().getDecorView(), R.id.block_button);
		// The test passes once the server, asked with ann's session, reports is_block 0 for bo.
		waitFor("the member to be unblocked", () -> new JSONObject(ApiClient2.getUserDetail(other, 1))
				.getJSONObject("result").getInt("is_block") == 0);
	}

	/**
	 * Reads the status field of a raw API answer; the checks above expect 1 for a log-in that
	 * worked and 0 for one refused.
	 */
	private static int status(String json) throws Exception {
		return new JSONObject(json).getInt("status");
	}
}
