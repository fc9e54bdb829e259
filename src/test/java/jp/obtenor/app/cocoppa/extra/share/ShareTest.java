/*
 * Robolectric tests of the share options screen: a signed-in member's icon or wallpaper is created
 * through the test support, its image URL is read back from the detail API, and a fake app that
 * accepts shared text is registered before the screen is shown. A tap on a share entry starts that
 * app for a result. The test then either feeds an OK result back to check the success note, or
 * answers the screen's picture-or-text question. `install` does the package-manager setup both
 * tests need.
 */
package jp.obtenor.app.cocoppa.extra.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends BrowseTestSupport {

	/** An icon's share screen hands its link to an installed app; the app's OK shows the success note. */
	@Test
	public void sharesAnIconsLinkToAnInstalledApp() throws Exception {
		// The returned member id is both the item's owner and the sharer passed to the screen.
		long me = signIn("sharer");
		long icon = item("icon", me, "Blue", "sky", 1);
		// The image passed to the screen is the one the detail API reports for this icon.
		String image = new JSONObject(ApiClient2.getIconDetail(icon, 0, 0, 0)).getJSONObject("result").getString("image");

		// Registered before the screen is shown, so the app is present when the screen builds its
		// entries.
		ComponentName twitter = install("com.twitter.android", "com.twitter.android.PostActivity");

		// The screen's first text view carries the item's name.
		BaseActivity host = show(ShareOptionsFragment.newTargetOptions("icon", icon, "Blue", image, me));
		View screen = current(host).getView();
		assertEquals("Blue", ((TextView) screen.findViewById(R.id.text)).getText().toString());

		// The entry is looked up by the string resource id of its label, which the screen uses as
		// the entry's view id.
		screen.findViewById(R.string.menu_share_twitter).performClick();
		// The click starts the app for a result, so the intent is taken from the
		// started-for-result queue.
		ShadowActivity.IntentForResult sent = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(twitter, sent.intent.getComponent());
		String text = sent.intent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("http://app.example/icon/preview/" + icon));
		assertTrue(text, text.endsWith(" #CocoPPa"));

		// The same intent comes back with OK as the app's answer; idling the main looper lets the
		// posted success dialog appear.
		Shadows.shadowOf(host).receiveResult(sent.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(host.getString(R.string.msg_share_success),
				((TextView) done.findViewById(R.id.description)).getText().toString());
	}

	/** A wallpaper shared through LINE asks for the picture or the text; the text goes to LINE. */
	@Test
	public void aWallpaperSharedThroughLineAsksPictureOrText() throws Exception {
		long me = signIn("sharer");
		long wp = item("wp", me, "Sea", "", 1);
		String image = new JSONObject(ApiClient2.getWpDetail(wp, 0)).getJSONObject("result").getString("image");
		ComponentName line = install("jp.naver.line.android", "jp.naver.line.android.SendActivity");

		BaseActivity host = show(ShareOptionsFragment.newWallpaperOptions("wp", wp, "Sea", image, image, me, false, false));
		current(host).getView().findViewById(R.string.menu_share_line).performClick();
		// Idling lets the question dialog fragment be added under the tag "dialog".
		ShadowLooper.idleMainLooper();
		Dialog ask = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		assertEquals(host.getString(R.string.webStore_share_no_image), ((TextView) ask.findViewById(R.id.title)).getText().toString());
		// The dialog's cancel button is the text choice, so LINE is the next activity started.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertEquals(line, Shadows.shadowOf(host).getNextStartedActivityForResult().intent.getComponent());
	}

	/** An app of the package that takes shared text. */
	private static ComponentName install(String pkg, String activity) throws Exception {
		ComponentName app = new ComponentName(pkg, activity);
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(app);
		// Android resolves implicit activity starts only against filters with the default
		// category, so the app is found only if the filter has it.
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		// The filter matches the plain-text send intents that the share entries fire.
		send.addDataType("text/plain");
		pm.addIntentFilterForActivity(app, send);
		return app;
	}
}
