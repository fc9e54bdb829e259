package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.broadcast.UpdateBroadcastReceiver;
import jp.obtenor.app.cocoppa.dialog.UpdatePopupDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Launch: the date check opens the bank form, and behind it the top screen's tabs and popups. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends CoreTestSupport {

	@Test
	public void launchOpensBankFormThatNeedsEveryField() throws Exception {
		MainTopActivity top = Robolectric.buildActivity(MainTopActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = nextStarted(top);
		assertEquals(BankFormActivity.class.getName(), next.getComponent().getClassName());

		BankFormActivity form = Robolectric.buildActivity(BankFormActivity.class, next).setup().get();
		form.findViewById(R.id.bank_form_send).performClick();
		assertNull("no mail with empty fields", Shadows.shadowOf(form).getNextStartedActivity());

		int[] ids = { R.id.bank_form_name, R.id.bank_form_bank, R.id.bank_form_branch,
				R.id.bank_form_account_type, R.id.bank_form_account_number, R.id.bank_form_holder };
		String[] values = { "Hanako Yamada", "Sakura Bank", "Ginza", "Savings", "1234567", "YAMADA HANAKO" };
		for (int i = 0; i < ids.length - 1; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		form.findViewById(R.id.bank_form_send).performClick();
		assertNull("no mail while the holder is missing", Shadows.shadowOf(form).getNextStartedActivity());

		((EditText) form.findViewById(R.id.bank_form_holder)).setText(values[5]);
		form.findViewById(R.id.bank_form_send).performClick();
		Intent mail = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(form.getString(R.string.bank_form_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = android.net.Uri.decode(mail.getDataString());
		for (String v : values) {
			assertTrue(v, body.contains(v));
		}
	}

	@Test
	public void backAfterTheBankFormClosesTheTopScreen() throws Exception {
		AppPrefs.setGdprPopup(true);
		MainTopActivity top = Robolectric.buildActivity(MainTopActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		BankFormActivity form = Robolectric.buildActivity(BankFormActivity.class, nextStarted(top)).setup().get();
		form.onBackPressed();
		assertTrue(form.isFinishing());
		top.onBackPressed();
		assertTrue(top.isFinishing());
	}

	@Test
	public void gdprPopupAskedUntilAgreed() throws Exception {
		assertFalse(AppPrefs.isGdprPopup());
		MainTopActivity top = Robolectric.buildActivity(MainTopActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		ShadowLooper.idleMainLooper();
		DialogFragment gdpr = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("dialog");
		gdpr.getDialog().findViewById(R.id.ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AppPrefs.isGdprPopup());
	}

	@Test
	public void launchPopupShownOnceAfterAgreement() throws Exception {
		CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.TOP);
		com.google.gson.JsonObject pop = new com.google.gson.JsonObject();
		pop.addProperty("title", "Autumn event");
		pop.addProperty("description", "Autumn icons are here");
		pop.addProperty("pop_mode", "normal");
		pop.addProperty("img_url", server.seedFile("autumn.png", png(640, 640)));
		pop.addProperty("button_text", "See");
		pop.addProperty("link", "cocoppa://cocoppa/legend_icon");
		long id = server.seedContent("pop", pop);

		final MainTopActivity top = Robolectric.buildActivity(MainTopActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		ShadowLooper.idleMainLooper();
		((DialogFragment) top.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
				.findViewById(R.id.ok).performClick();
		waitFor("the launch popup", () -> top.getFragmentManager().findFragmentByTag("dialog") != null);
		assertEquals(id, top.getFragmentManager().findFragmentByTag("dialog").getArguments().getLong("key_popup_id"));
		assertEquals(id, AppPrefs.getLaunchPopupId());
	}

	@Test
	public void unreadInformationLightsTheOtherTab() throws Exception {
		AppPrefs.setGdprPopup(true);
		AppPrefs.markTerminalSuccess();
		com.google.gson.JsonObject news = new com.google.gson.JsonObject();
		news.addProperty("title", "New icons");
		server.seedContent("information", news);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.nextFragment(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
		ShadowLooper.idleMainLooper();
		ImageView other = (ImageView) host.findViewById(2131624987);
		// the launch screen reads the unread counts and posts them to the tabs
		Robolectric.buildActivity(MainTopActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		waitFor("the other tab's badge", () -> other.getDrawable() != null && Shadows.shadowOf(other.getDrawable()).getCreatedFromResId() == R.drawable.bt_tab_another_off_new);
	}

	@Test
	public void theDeviceIdIsMadeAtTheStartAndKept() throws Exception {
		String id = UserPrefs.getUuid();
		assertEquals(36, id.length());
		// the program starts again
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(id, UserPrefs.getUuid());
	}

	@Test
	public void updatePopupShownAfterAnUpdate() throws Exception {
		CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.TOP);
		// the app had run (its terminal registered) before this update
		AppPrefs.markTerminalSuccess();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		new UpdateBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED,
				android.net.Uri.parse("package:" + app.getPackageName())));
		com.google.gson.JsonObject pop = new com.google.gson.JsonObject();
		pop.addProperty("location", "2");
		pop.addProperty("title", "New version");
		pop.addProperty("description", "Folders are here");
		pop.addProperty("button_text", "OK");
		server.seedContent("pop", pop);

		final MainTopActivity top = Robolectric.buildActivity(MainTopActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		ShadowLooper.idleMainLooper();
		((DialogFragment) top.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
				.findViewById(R.id.ok).performClick();
		waitFor("the update pop-up", () -> top.getSupportFragmentManager().findFragmentByTag("dialog") instanceof UpdatePopupDialogFragment);
		ShadowLooper.idleMainLooper();
		android.app.Dialog shown = ((DialogFragment) top.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		assertEquals("New version", ((android.widget.TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals("Folders are here", ((android.widget.TextView) shown.findViewById(R.id.tv_description)).getText().toString());
	}

	@Test
	public void topScreenTabsSwitchPages() throws Exception {
		AppPrefs.setGdprPopup(true);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.nextFragment(MainTopFragment.newInstance(MainTopFragment.Tab.SEARCH));
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
		assertEquals(MainTopFragment.Tab.SEARCH.ordinal(), pager.getCurrentItem());

		host.findViewById(R.id.mypage).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MainTopFragment.Tab.MYPAGE.ordinal(), pager.getCurrentItem());
		host.findViewById(R.id.top).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MainTopFragment.Tab.TOP.ordinal(), pager.getCurrentItem());
	}
}
