/*
 * Robolectric tests of turning a web search into a URL shortcut, plus a check of the help screen.
 * searchTheWeb drives SetIconActivity's choices until SearchUrlActivity is started for a result.
 * The tests build that activity from the captured intent and confirm through its dialog, then
 * either hand the result back to SetIconActivity to request the shortcut or check the result
 * survives a recreation.
 */
package jp.obtenor.app.cocoppa.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** A web page found by a search becomes a home shortcut; the help screen opens. */
@RunWith(RobolectricTestRunner.class)
public class UrlShortcutTest extends ShortcutTestSupport {

	@Test
	public void aFoundPageBecomesAShortcutThatOpensIt() throws Exception {
		SetIconActivity screen = Robolectric.buildActivity(SetIconActivity.class,
				new Intent().putExtra("key_icon_bmp", red())).setup().get();
		ShadowActivity.IntentForResult search = searchTheWeb(screen);
		String url = search.intent.getStringExtra("key_url");
		// The query green tea ends the URL percent-encoded, the space as %20.
		assertTrue(url.endsWith("green%20tea"));

		SearchUrlActivity page = Robolectric.buildActivity(SearchUrlActivity.class, search.intent).setup().get();
		// Taps the menu item with id 1; once the looper idles, the confirmation shows as a dialog
		// fragment tagged dialog.
		Shadows.shadowOf(page).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog");
		click(confirm.getDialog().getWindow().getDecorView(), R.id.dialog_ok);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());

		// The page's result intent is handed to screen as if the page had returned, and idling
		// lets screen swap in ShortcutCreateFragment.
		Shadows.shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, Shadows.shadowOf(page).getResultIntent());
		ShadowLooper.idleMainLooper();
		Fragment create = screen.getSupportFragmentManager().findFragmentByTag("container");
		assertTrue(create instanceof ShortcutCreateFragment);
		click(create.getView(), R.id.button_create_shortcut);
		Object[] shortcut = requestedShortcut(screen);
		assertNotNull(shortcut);
		// The shortcut opens the found URL with ACTION_VIEW, the very string sent to the search
		// page.
		assertEquals(Intent.ACTION_VIEW, ((Intent) shortcut[1]).getAction());
		assertEquals(url, ((Intent) shortcut[1]).getDataString());
	}

	/** The screen turns while the found page's confirmation shows; its OK still returns the page. */
	@Test
	public void theConfirmationReturnsThePageAfterTheScreenTurns() throws Exception {
		SetIconActivity screen = Robolectric.buildActivity(SetIconActivity.class,
				new Intent().putExtra("key_icon_bmp", red())).setup().get();
		ShadowActivity.IntentForResult search = searchTheWeb(screen);
		ActivityController<SearchUrlActivity> page = Robolectric.buildActivity(SearchUrlActivity.class, search.intent).setup();
		Shadows.shadowOf(page.get()).clickMenuItem(1);
		ShadowLooper.idleMainLooper();

		// recreate rebuilds the activity as a rotation would; the dialog is looked up on the
		// rebuilt activity, and its OK must still finish with the same key_url.
		page.recreate();
		ShadowLooper.idleMainLooper();
		DialogFragment confirm = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("dialog");
		click(confirm.getDialog().getWindow().getDecorView(), R.id.dialog_ok);
		assertTrue(page.get().isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page.get()).getResultCode());
		assertEquals(search.intent.getStringExtra("key_url"), Shadows.shadowOf(page.get()).getResultIntent().getStringExtra("key_url"));
	}

	/** Searches the web for green tea from the shortcut choices; the search page is started for its result. */
	private static ShadowActivity.IntentForResult searchTheWeb(SetIconActivity screen) {
		Fragment choose = screen.getSupportFragmentManager().findFragmentByTag("container");
		// Chooses the shortcut type, then the URL option, types the query and searches; the next
		// intent started for a result must be SearchUrlActivity.
		click(choose.getView(), R.id.icon_type_radio_shortcut);
		click(choose.getView(), R.id.sci_url_button);
		((ClearableEditText) choose.getView().findViewById(R.id.search_bar_input)).setText("green tea");
		click(choose.getView(), R.id.btn_search);
		ShadowActivity.IntentForResult search = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SearchUrlActivity.class.getName(), search.intent.getComponent().getClassName());
		return search;
	}

	@Test
	public void theHelpScreenShowsItsPictures() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertNotNull(help.findViewById(R.id.big_01));
		assertNotNull(help.findViewById(R.id.small_03));
		// The action bar must show home as up.
		assertTrue((help.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
	}
}
