/*
 * Drives the contact screen under Robolectric: a subject picked from the dialog list is copied
 * into the form, the typed message is sent through the options menu, and the mail intent the
 * activity starts is checked for its action, subject and body.
 */
package jp.obtenor.app.cocoppa.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

	/** The member picks a subject, writes a message and sends: a mail to support opens with both. */
	@Test
	public void sendsTheChosenSubjectAndTheMessageAsAMail() throws Exception {
		ContactFormActivity activity = Robolectric.buildActivity(ContactFormActivity.class).setup().get();

		activity.findViewById(R.id.button_contact).performClick();
		AlertDialog subjects = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = subjects.getListView();
		// The label is read from the adapter before the click, so the checks below compare against
		// whatever text the third entry holds rather than a fixed string.
		String third = list.getAdapter().getItem(2).toString();
		Shadows.shadowOf(list).performItemClick(2);
		ShadowLooper.idleMainLooper();
		assertEquals(third, ((TextView) activity.findViewById(R.id.text_type)).getText().toString());

		((EditText) activity.findViewById(R.id.input_message)).setText("The search shows nothing");
		// Selecting item id 1 triggers the send; the intent it starts is then read back from the
		// shadow activity.
		activity.onOptionsItemSelected(new RoboMenuItem(1));

		Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("CocoPPa: " + third, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String data = mail.getDataString();
		assertTrue(data, data.startsWith("mailto:support%2Bandroid@support.example?body="));
		// The body follows the "?body=" marker (6 characters) and is URL-decoded, so the message
		// and the device details after three newlines compare as plain text.
		String body = Uri.decode(data.substring(data.indexOf("?body=") + 6));
		assertTrue(body, body.startsWith("The search shows nothing\n\n\nDevice:"));
	}
}
