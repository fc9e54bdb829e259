/*
 * Covers the shortcut list screen. Launcher apps are registered in Robolectric's package manager
 * and MyListActivity is built; the test then follows add, pick, name and save through
 * ShortcutCreateFragment and ShortcutEditFragment back to MyListFragment, and checks that MyListDb
 * holds the saved app. Another test checks that an app with an adaptive icon still lists with its
 * label. The last one seeds three rows with icon files and deletes two in edit mode to see which
 * files go. The app list cached in MyApplication is cleared before each test.
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.MyListDb;
import jp.obtenor.app.cocoppa.extra.BrowseTestSupport;
import jp.obtenor.app.cocoppa.shortcut.AppEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MyListTest extends BrowseTestSupport {

	/** The app keeps the device's app list for the life of its process: each test is a new one. */
	@Before
	public void forgetApps() {
		// Passing null drops the cached list, so the package manager set up in this test is read
		// again.
		jp.obtenor.app.cocoppa.MyApplication.setShortcutItems(null);
	}

	/** A member's empty list offers to add; an installed app picked, named and saved is then listed. */
	@Test
	public void savesAnAppShortcutAndListsIt() throws Exception {
		signIn("collector");
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity together with a MAIN and LAUNCHER filter makes the package a launchable
		// app, and the drawable resolution for resource id 0 gives it an icon to load.
		pm.addActivityIfNotPresent(mail);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(mail, launcher);
		pm.addDrawableResolution("com.example.mail", 0,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		MyListActivity screen = Robolectric.buildActivity(MyListActivity.class).setup().get();
		View list = screen.findViewById(R.id.list);
		// With no saved shortcuts the list is hidden and the empty layout is shown.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());

		screen.findViewById(R.id.bottom_bar).findViewById(R.id.my_list_add_layout).performClick();
		ShadowLooper.idleMainLooper();
		final Fragment create = current(screen);
		assertTrue(create instanceof ShortcutCreateFragment);
		final ListView apps = (ListView) create.getView().findViewById(R.id.appGrid);
		// Apps load asynchronously, so the test polls until the registered app shows up in the
		// list.
		waitFor("the installed apps", () -> position(apps, "com.example.mail") > 0);
		int at = position(apps, "com.example.mail");
		// The click goes through the ListView itself, with a row view from its adapter, so the
		// fragment's item-click listener runs.
		apps.performItemClick(apps.getAdapter().getView(at, null, apps), at, 0);
		ShadowLooper.idleMainLooper();

		Fragment edit = current(screen);
		assertTrue(edit instanceof ShortcutEditFragment);
		((jp.obtenor.app.cocoppa.widget.ClearableEditText) edit.getView().findViewById(R.id.name_edit)).setText("Mail");
		edit.getView().findViewById(R.id.button_confirm).performClick();
		ShadowLooper.idleMainLooper();
		// Saving shows a dialog fragment under the "dialog" tag, and its button has to be pressed
		// before the list comes back.
		DialogFragment done = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		done.getDialog().findViewById(R.id.button).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(1, MyListDb.loadItems().size());
		assertEquals("com.example.mail", MyListDb.loadItems().get(0).getPackageName());
		Fragment back = current(screen);
		assertTrue(back instanceof MyListFragment);
		ListView saved = (ListView) back.getView().findViewById(R.id.list);
		assertEquals(View.VISIBLE, saved.getVisibility());
		// Header views come before the data rows, so the first shortcut sits at
		// getHeaderViewsCount().
		View row = saved.getAdapter().getView(saved.getHeaderViewsCount(), null, saved);
		assertEquals("Mail", ((TextView) row.findViewById(R.id.name)).getText().toString());
	}

	/** An app whose icon is an adaptive icon (not a bitmap) is listed with its name to pick. */
	@Test
	public void listsAnAppWithAnAdaptiveIcon() throws Exception {
		signIn("collector");
		ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Main");
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(clock);
		// The activity's icon id is set to the same id that the drawable resolution below maps to
		// an AdaptiveIconDrawable, and a label is given so the row has a name to show.
		pm.getInternalMutablePackageInfo("com.example.clock").activities[0].icon = 0x7f020001;
		pm.getInternalMutablePackageInfo("com.example.clock").activities[0].nonLocalizedLabel = "Clock";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(clock, launcher);
		pm.addDrawableResolution("com.example.clock", 0x7f020001,
				new android.graphics.drawable.AdaptiveIconDrawable(new android.graphics.drawable.ColorDrawable(0xff00ff00), null));

		MyListActivity screen = Robolectric.buildActivity(MyListActivity.class).setup().get();
		screen.findViewById(R.id.bottom_bar).findViewById(R.id.my_list_add_layout).performClick();
		final ListView apps = (ListView) current(screen).getView().findViewById(R.id.appGrid);
		waitFor("the installed apps", () -> position(apps, "com.example.clock") > 0);
		View row = apps.getAdapter().getView(position(apps, "com.example.clock"), null, apps);
		assertEquals("Clock", ((TextView) row.findViewById(R.id.item_label)).getText().toString());
	}

	/** In edit mode, removing the first shortcut and then the one now second deletes their own icons only. */
	@Test
	public void removingTwoShortcutsDeletesTheirOwnIcons() throws Exception {
		signIn("collector");
		// The table is created and filled directly, and each row gets its own empty icon file in
		// the files directory.
		MyListDb.createTable();
		java.io.File[] icons = new java.io.File[3];
		for (int i = 0; i < 3; i++) {
			icons[i] = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mylist" + i + ".png");
			icons[i].createNewFile();
			MyListDb.insertItemWithId("App" + i, "NULL", "com.example.app" + i, "com.example.app" + i + ".Main", 101, icons[i].getPath(), i, i + 1);
		}

		MyListActivity screen = Robolectric.buildActivity(MyListActivity.class).setup().get();
		Fragment shown = current(screen);
		// Item id 1 switches the list into edit mode, where each row has a delete button.
		shown.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		ListView list = (ListView) shown.getView().findViewById(R.id.list);
		// Once the first row (App0) is removed, App2 moves up to second, so the second click
		// deletes App2 and leaves App1 with its icon.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.delete_button).performClick();
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.delete_button).performClick();

		assertTrue(!icons[0].exists() && !icons[2].exists());
		assertTrue("the kept shortcut keeps its icon", icons[1].exists());
	}

	/** Where the app of the package stands in the app list (its header included), or -1. */
	private static int position(ListView apps, String packageName) {
		ListAdapter adapter = apps.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof AppEntry && packageName.equals(((AppEntry) o).getPackageName())) {
				return i;
			}
		}
		return -1;
	}
}
