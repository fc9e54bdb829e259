package jp.obtenor.app.cocoppa.home.themestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static jp.obtenor.app.cocoppa.CoreTestSupport.waitFor;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.LauncherModel;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

/**
 * Applying a downloaded theme from the shortcut setup grid: the theme becomes the current one and
 * the home screen's item for the theme's app gets the theme's icon; a cell linked to a web page
 * goes on the home screen with its label; the notice of a set icon pack stays when the screen turns.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyThemeTest {

    private static byte[] icon(ContentResolver cr, long id) {
        Cursor c = cr.query(Favorites.CONTENT_URI, null, "_id=?", new String[] {String.valueOf(id)}, null);
        c.moveToFirst();
        byte[] icon = c.getBlob(c.getColumnIndex(Favorites.ICON));
        c.close();
        return icon;
    }

    @Test
    public void appliesAThemesIcons() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(Favorites.TITLE, "Alpha");
        row.put(Favorites.INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.alpha", "com.alpha.Main")).toUri(0));
        row.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        row.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        row.put(Favorites.SCREEN, 0);
        ItemInfo.writeBitmap(row, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        long id = ContentUris.parseId(cr.insert(Favorites.CONTENT_URI, row));
        byte[] before = icon(cr, id);

        final MultiShortcutSetupActivity setup = openTheme(77);
        assertEquals(2, ((android.widget.GridView) setup.findViewById(R.id.gridview)).getAdapter().getCount());
        setup.findViewById(R.id.apply).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("77", ThemerPrefs.getCurrentTheme());
        assertFalse(Arrays.equals(before, icon(cr, id)));
        // The icon for an app that isn't on the device goes nowhere.
        assertEquals(1, LauncherModel.loadItems(setup).size());
    }

    @Test
    public void appliesALinkedCellWithItsLabel() throws Exception {
        MultiShortcutSetupActivity setup = openTheme(78);
        // The cell is linked to a web page: the link screen answers with the page's shortcut.
        GridView grid = (GridView) setup.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent link = shadowOf(setup).getNextStartedActivityForResult().intent;
        shadowOf(setup).receiveResult(link, Activity.RESULT_OK, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://example.com/")).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example")
                .putExtra("extra_shortcut_position", 0).putExtra("key_is_app", false));
        setup.findViewById(R.id.apply).performClick();
        ShadowLooper.idleMainLooper();

        // The home screen shows the page's item with its label.
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        ItemInfo shown = null;
        for (ItemInfo row : LauncherModel.loadItems(home)) {
            if (row.intent != null && row.intent.contains("example.com")) {
                shown = row;
            }
        }
        assertEquals("Example", ((TextView) home.getWorkspace().findItemView(shown.id)).getText().toString());
    }

    @Test
    public void keepsTheIconPackNoticeWhenTheScreenTurns() throws Exception {
        openTheme(79); // the theme's files; its grid is then opened as an icon pack
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<MultiShortcutSetupActivity> pack = Robolectric.buildActivity(MultiShortcutSetupActivity.class,
                MultiShortcutSetupActivity.createIntent(store, 79)).setup();
        waitFor("apply to be enabled", () -> pack.get().findViewById(R.id.apply).isEnabled());
        pack.get().findViewById(R.id.apply).performClick();
        ShadowLooper.idleMainLooper();

        // The screen turns: the notice shows again, and its second button closes the screen.
        pack.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) pack.get().getFragmentManager().findFragmentByTag("dialog");
        notice.getDialog().findViewById(R.id.btn2).performClick();
        assertTrue(pack.get().isFinishing());
    }

    /** Opens the setup grid of a downloaded theme whose icons are for com.alpha and com.gone. */
    private static MultiShortcutSetupActivity openTheme(long id) throws Exception {
        File theme = new File(StoragePaths.getThemeCacheDir(), String.valueOf(id));
        new File(theme, "assets/icons").mkdirs();
        FileOutputStream config = new FileOutputStream(new File(theme, "config.json"));
        config.write(("{\"name\":\"Pink\",\"icons\":[{\"componentName\":\"com.alpha/.Main\",\"asset\":\"alpha.png\"},"
                + "{\"componentName\":\"com.gone/.Main\",\"asset\":\"alpha.png\"}]}")
                .getBytes("UTF-8"));
        config.close();
        Bitmap pink = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        pink.eraseColor(Color.MAGENTA);
        FileOutputStream image = new FileOutputStream(new File(theme, "assets/icons/alpha.png"));
        pink.compress(Bitmap.CompressFormat.PNG, 100, image);
        image.close();

        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        final MultiShortcutSetupActivity setup = Robolectric.buildActivity(MultiShortcutSetupActivity.class,
                MultiShortcutSetupActivity.createApplyThemeIntent(store, id, "{}")).setup().get();
        waitFor("apply to be enabled", () -> setup.findViewById(R.id.apply).isEnabled());
        return setup;
    }
}
