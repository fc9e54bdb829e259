/*
 * Checks the report flow for an icon. A posted icon and two "alert_reason" entries are seeded, a
 * reporter signs in, and an Alert is opened on a bare BaseActivity. The test walks the dialog from
 * the description to the form, the reasons list and the sent note, then reads the stored report
 * out of the test server's internal state by reflection to check its target, reason id and
 * comment.
 */
package jp.obtenor.app.cocoppa.extra.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends BrowseTestSupport {

	/**
	 * Reporting an icon: the description, then the form whose send button waits for a reason and a
	 * comment, then the note that the report went out with both.
	 */
	@Test
	public void reportsAnIconWithTheChosenReasonAndComment() throws Exception {
		long owner = member("painter");
		long icon = item("icon", owner, "Copied", "cat", 1);
		JsonObject spam = new JsonObject();
		spam.addProperty("reason", "Spam");
		spam.addProperty("target_type", "material");
		server.seedContent("alert_reason", spam);
		JsonObject stolen = new JsonObject();
		stolen.addProperty("reason", "Someone else's work");
		stolen.addProperty("target_type", "material");
		// Only this reason's id is kept, since it is the second entry and the one picked below.
		long stolenId = server.seedContent("alert_reason", stolen);
		signIn("reporter");

		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		new Alert(host, "icon", icon, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first yes button moves on from the description; the same dialog then holds the form,
		// so the views below are looked up again.
		dialog.findViewById(R.id.btn_yes).performClick();

		Button send = (Button) dialog.findViewById(R.id.btn_yes);
		ClearableEditText comment = (ClearableEditText) dialog.findViewById(R.id.editText);
		comment.setText("It is my drawing");
		// A comment alone leaves send disabled; a reason is needed too.
		assertFalse("no reason chosen yet", send.isEnabled());

		TextView reason = (TextView) dialog.findViewById(R.id.reason);
		reason.performClick();
		// The reasons come from the server, so the test waits until a new dialog replaces the
		// latest one.
		waitFor("the reasons", () -> ShadowDialog.getLatestDialog() != dialog);
		Dialog reasons = ShadowDialog.getLatestDialog();
		ListView list = (ListView) reasons.findViewById(R.id.list_reason);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 picks the second seeded reason, which must then show in the form and enable
		// send.
		Shadows.shadowOf(list).performItemClick(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Someone else's work", reason.getText().toString());
		assertTrue(send.isEnabled());

		send.performClick();
		// The comment box disappearing marks the sent state, with a close button in its place.
		waitFor("the report to be sent", () -> dialog.findViewById(R.id.editText) == null);
		assertNotNull(dialog.findViewById(R.id.btn_close));

		JsonObject sent = sentAlert();
		assertEquals(String.valueOf(icon), sent.get("target_id").getAsString());
		assertEquals("icon", sent.get("target_type").getAsString());
		assertEquals(String.valueOf(stolenId), sent.get("reason_no").getAsString());
		assertEquals("It is my drawing", sent.get("comment").getAsString());
	}

	/** The report the stand-in received (its "alert" item). */
	@SuppressWarnings("unchecked")
	private JsonObject sentAlert() throws Exception {
		// Reflection reaches the server's private "state" and its "items" map of id to JSON
		// object; the first item of kind "alert" is returned, and if there is none the test fails.
		Field stateField = server.getClass().getDeclaredField("state");
		stateField.setAccessible(true);
		Object state = stateField.get(server);
		Field itemsField = state.getClass().getDeclaredField("items");
		itemsField.setAccessible(true);
		for (JsonObject o : ((Map<Long, JsonObject>) itemsField.get(state)).values()) {
			if ("alert".equals(o.get("kind").getAsString())) {
				return o;
			}
		}
		throw new AssertionError("no report reached the server");
	}
}
