/*
 * Walks one member through a whole theme purchase inside Robolectric. A seller seeds a theme
 * priced 100, and a buyer with 300 points buys it from its detail fragment. The buyer then reopens
 * the detail, starts the download activity, saves both wallpapers and turns the first icon into a
 * shortcut through the icon picker. Each step waits on what the screen shows rather than on
 * timing, and confirmations are found by their "dialog" tag.
 */
package jp.obtenor.app.cocoppa.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.shortcut.SetIconActivity;
import jp.obtenor.app.cocoppa.shortcut.ShortcutTestSupport;
import jp.obtenor.app.cocoppa.store.download.SetKisekaeActivity;
import jp.obtenor.app.cocoppa.store.info.StoreInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Buying a theme with points, then downloading it: its wallpapers and its icons as shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class KisekaeDownloadTest extends ShortcutTestSupport {

	@Test
	public void aBoughtThemeIsDownloadedAndItsPartsApplied() throws Exception {
		// Reports external storage as mounted, so any storage-state check made during the download
		// finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long forest = kisekae(signIn("atelier"), "Forest", 100);
		// signIn stores the token of whoever signed in last, so from here on the buyer, not the
		// seller, is the acting member.
		long me = signIn("buyer");
		server.seedPoints(me, 300);
		// Notes is the app the picker later assigns to the first icon.
		installApp("Notes", "com.example.notes", "com.example.notes.Main");
		StoreInfoActivity host = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		host.nextFragment(KisekaeDetailFragment.newInstance("kisekae", forest, me));
		Fragment detail = StoreTest.shown(host);
		waitFor("the detail", () -> "Forest".contentEquals(((TextView) detail.getView().findViewById(R.id.title_text)).getText()));
		assertTrue(detail.getView().findViewById(R.id.purchase_button).isEnabled());

		click(detail.getView(), R.id.purchase_button);
		DialogFragment ask = dialog(host);
		// The confirmation quotes the buyer's balance before paying: the seeded 300.
		assertTrue(ask.getArguments().getString("key_message").endsWith(" : 300pt"));
		click(ask.getDialog().getWindow().getDecorView(), R.id.btn_ack);
		waitFor("the purchase", () -> StoreTest.shown(host) instanceof KisekaePurchaseCompleteFragment);
		// After the purchase the balance is 300 seeded minus the price of 100, which leaves 200.
		assertTrue(((TextView) StoreTest.shown(host).getView().findViewById(R.id.point_text)).getText().toString().endsWith(" 200 pt"));

		// back on the detail, the bought theme is downloaded
		click(StoreTest.shown(host).getView(), R.id.detail_button);
		Fragment bought = StoreTest.shown(host);
		// Once the theme is bought, the detail shows the purchased label and the same purchase
		// button leads to the download screen instead of a new purchase.
		waitFor("the bought detail", () -> bought.getView().findViewById(R.id.purchased_text).getVisibility() == View.VISIBLE);
		assertTrue(bought.getView().findViewById(R.id.purchase_button).isEnabled());
		click(bought.getView(), R.id.purchase_button);
		// This is a one-element array because the lambda below cannot assign a local variable, so
		// it carries the started intent out of the wait.
		Intent[] next = new Intent[1];
		waitFor("the download screen", () -> (next[0] = Shadows.shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(SetKisekaeActivity.class.getName(), next[0].getComponent().getClassName());
		// The shadow only records the start and launches nothing, so the download activity is
		// built from the captured intent.
		SetKisekaeActivity kit = Robolectric.buildActivity(SetKisekaeActivity.class, next[0]).setup().get();

		// both wallpapers (home and lock) are taken
		click(dialog(kit).getDialog().getWindow().getDecorView(), R.id.confirm_btn);
		Fragment download = kit.getSupportFragmentManager().findFragmentByTag("container");
		waitFor("the wallpapers saved", () -> kit.getString(R.string.kisekae_download_fragment_9).equals(ShadowToast.getTextOfLatestToast()));

		// the first icon is given an app, then the ready icons are downloaded
		ListView list = (ListView) download.getView().findViewById(R.id.list);
		// There are two rows, one for each icon part that kisekae seeds, once header and footer
		// views are left out of the adapter's count.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.layout_top).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(kit).getNextStartedActivityForResult();
		// The picker is built from the intent the download screen started for a result, and kept
		// as a controller so it can be torn down later.
		ActivityController<SetIconActivity> pickerScreen = Robolectric.buildActivity(SetIconActivity.class, pick.intent).setup();
		SetIconActivity picker = pickerScreen.get();
		StaggeredGridView apps = (StaggeredGridView) picker.getSupportFragmentManager().findFragmentByTag("container").getView().findViewById(R.id.grid_view);
		waitFor("the apps", () -> apps.getAdapter().getCount() > apps.getHeaderViewsCount() + apps.getFooterViewsCount());
		pickApp(apps, "Notes");
		click(picker.getSupportFragmentManager().findFragmentByTag("container").getView(), R.id.button_create_shortcut);
		// The two activities were built separately, so the picker's result is handed to the
		// download screen by hand through its shadow.
		Shadows.shadowOf(kit).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
		pickerScreen.pause().stop().destroy(); // the finished picker closes, as on a device

		click(download.getView(), R.id.commit_button);
		click(dialog(kit).getDialog().getWindow().getDecorView(), R.id.btn_ack);
		// The first element of the requested shortcut is compared with the picked app's label.
		waitFor("the shortcut", () -> {
			Object[] shortcut = requestedShortcut(kit);
			return shortcut != null && "Notes".equals(shortcut[0]);
		});
	}

	/**
	 * Waits until the fragment tagged "dialog" exists and has created its Dialog, because its
	 * window is needed before any of its buttons can be clicked.
	 */
	private static DialogFragment dialog(android.support.v4.app.FragmentActivity activity) throws Exception {
		DialogFragment[] shown = new DialogFragment[1];
		waitFor("a dialog", () -> (shown[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")) != null
				&& shown[0].getDialog() != null);
		return shown[0];
	}
}
