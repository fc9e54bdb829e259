/*
 * Robolectric test of making an icon a shortcut to an app: SetIconActivity starts with a red
 * bitmap and icon id 7, its container fragment lists installed apps, picking Notes swaps in
 * ShortcutCreateFragment with the name filled in, and requestedShortcut checks what was asked of
 * the home screen.
 */
package jp.obtenor.app.cocoppa.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import jp.obtenor.app.cocoppa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Setting an icon as a home shortcut: pick the app it opens, name it, and the shortcut is requested. */
@RunWith(RobolectricTestRunner.class)
public class SetIconTest extends ShortcutTestSupport {

	@Test
	public void anIconBecomesAShortcutToThePickedApp() throws Exception {
		// Installs Notes with a launcher activity so it shows in the app grid.
		installApp("Notes", "com.example.notes", "com.example.notes.Main");
		SetIconActivity screen = Robolectric.buildActivity(SetIconActivity.class,
				new Intent().putExtra("key_icon_bmp", red()).putExtra("key_icon_id", 7L)).setup().get();
		IconDefaultFragment apps = (IconDefaultFragment) screen.getSupportFragmentManager().findFragmentByTag("container");
		StaggeredGridView grid = (StaggeredGridView) apps.getView().findViewById(R.id.grid_view);
		// Waits until the grid holds at least one app beyond its headers and footers.
		waitFor("the apps", () -> grid.getAdapter().getCount() > grid.getHeaderViewsCount() + grid.getFooterViewsCount());

		pickApp(grid, "Notes");
		Fragment create = screen.getSupportFragmentManager().findFragmentByTag("container");
		// Picking an app replaces the fragment under the container tag, so it is looked up again.
		assertEquals(ShortcutCreateFragment.class, create.getClass());
		assertEquals("Notes", ((TextView) create.getView().findViewById(R.id.text_shortcut_name)).getText().toString());

		click(create.getView(), R.id.button_create_shortcut);
		// Element 0 is the label and element 1 the intent, which must target the activity
		// installed for Notes.
		Object[] shortcut = requestedShortcut(screen);
		assertNotNull(shortcut);
		assertEquals("Notes", shortcut[0]);
		assertEquals("com.example.notes.Main", ((Intent) shortcut[1]).getComponent().getClassName());
	}
}
