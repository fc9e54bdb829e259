/*
 * Robolectric tests of theme archives, back-up and import. `zip` and `png` build archive files.
 * `backUp` drives the debug screen's Export from the home screen and hands its result back, and
 * `importExported` picks an archive from the debug screen's import list. The tests share several
 * stores: the favorites content provider, the wallpaper files in the prefs folder with the
 * "wallpaper" path set in ThemerPrefs' preferences, and the exported-archive folder, whose listing
 * order decides the index given to `importExported`. Results are read back through
 * LauncherModel.loadItems, the files and the home screen's wallpaper image views.
 */
package jp.obtenor.app.cocoppa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static jp.obtenor.app.cocoppa.CoreTestSupport.resolvesTo;
import static jp.obtenor.app.cocoppa.CoreTestSupport.shows;
import static jp.obtenor.app.cocoppa.CoreTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.obtenor.app.cocoppa.CoreTestSupport;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.backup.BackupRestoreService;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.backup.ZipUtils;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.themestore.TestSelectActivity;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

/**
 * A downloaded theme is unpacked and applied: its icon goes onto the item that opens the same
 * app, or becomes a new shortcut, and its wallpaper becomes the home screen's. The home screen is
 * backed up under a name and imported back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * An 8 by 8 transparent PNG; only its presence matters.
     */
    private static byte[] png() {
        return png(Color.TRANSPARENT);
    }

    private static byte[] png(int colour) {
        return CoreTestSupport.png(8, 8, colour);
    }

    /** The debug screen's Advanced list, its import item, and the exported archive listed at the index given. */
    private static void importExported(int index) {
        TestSelectActivity debug = Robolectric.buildActivity(TestSelectActivity.class).setup().get();
        debug.findViewById(R.id.advanced).performClick();
        // Each click goes to the latest alert dialog, so the second click lands on the list that
        // the first one opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** The debug screen opened from the home screen: Export with the name given, OK hands it to the home screen. */
    private static void backUp(Launcher launcher, String name) {
        // Started from the home screen so its intent is recorded and can later be answered with
        // receiveResult.
        launcher.startActivityForResult(new Intent(launcher, TestSelectActivity.class), 1);
        Intent open = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // Built with that same intent, so the debug screen runs as if the home screen had opened
        // it.
        TestSelectActivity debug = Robolectric.buildActivity(TestSelectActivity.class, open).setup().get();
        debug.findViewById(R.id.backupBtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work posted to the main looper by the export runs before the result intent is read.
        ShadowLooper.idleMainLooper();
        // The debug screen's result intent becomes the home screen's answer to its request.
        shadowOf(launcher).receiveResult(open, Activity.RESULT_OK, shadowOf(debug).getResultIntent());
    }

    /**
     * Each name is written with the content at the same index; contents must have at least as many
     * entries as names.
     */
    private static void zip(File file, String[] names, byte[][] contents) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < names.length; i++) {
            zos.putNextEntry(new ZipEntry(names[i]));
            zos.write(contents[i]);
            zos.closeEntry();
        }
        zos.close();
    }

    @Test
    public void themeIsUnpackedAndApplied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets up the storage folders that the cache, prefs and export paths below point into.
        StoragePaths.initDirectories(context);
        String notes = "com.example.notes/.Main";
        // The launcher intent for the notes component in URI form, as a favorites row stores it.
        String existing = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER)
                .setComponent(android.content.ComponentName.unflattenFromString(notes)).toUri(0);
        long notesRow = LauncherTest.addRow(context, Favorites.ITEM_TYPE_APPLICATION, Favorites.CONTAINER_DESKTOP, 0, 0, 0,
                "Notes", existing);

        // The notes icon matches the existing item, while mail has no item, so it becomes a new
        // shortcut titled by its subtitle; one wallpaper is listed.
        String config = "{\"icons\":[{\"componentName\":\"" + notes + "\",\"asset\":\"notes.png\"},"
                + "{\"componentName\":\"com.example.mail/.Inbox\",\"asset\":\"mail.png\",\"subtitle\":\"Mail\"}],"
                + "\"wallpapers\":[\"wall.png\"]}";
        // Makes the mail launcher intent resolve, so applying the theme can create its shortcut.
        resolvesTo(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName.unflattenFromString("com.example.mail/.Inbox")), "com.example.mail",
                "com.example.mail.Inbox", "Mail");
        // Archive "42" unpacks into folder 42 of the theme cache, and "42" becomes the current
        // theme id.
        File zipFile = new File(StoragePaths.getThemeCacheDir(), "42.zip");
        zip(zipFile, new String[] { "config.json", "assets/icons/notes.png", "assets/icons/mail.png",
                "assets/wallpapers/wall.png" }, new byte[][] { config.getBytes("UTF-8"), png(), png(), png() });
        String themeDir = StoragePaths.getThemeCacheDir() + "/42";
        assertTrue(ZipUtils.unzipFileSafely(themeDir, "42.zip", StoragePaths.getThemeCacheDir()));

        // Parsed from config.json in the theme folder; each icon's "asset" appears as its
        // fileName.
        ThemeConfigMeta meta = BackupRestoreService.readThemeConfig(themeDir);
        assertNotNull(meta);
        assertEquals("notes.png", meta.icons.get(0).fileName);
        BackupManager.applyTheme(context, "42", meta);

        List<ItemInfo> items = LauncherModel.loadItems(context);
        assertEquals(2, items.size());
        // Row order is not fixed, so the rows are told apart by the existing item's id.
        ItemInfo notesItem = items.get(0).id == notesRow ? items.get(0) : items.get(1);
        ItemInfo mailItem = items.get(0).id == notesRow ? items.get(1) : items.get(0);
        assertNotNull(notesItem.icon);
        assertEquals("Mail", mailItem.title);
        assertNotNull(mailItem.icon);
        // The theme's single wallpaper is stored as page 1's file.
        assertTrue(new File(StoragePaths.getPrefsDir(), "wall0.png").isFile());
        assertEquals("42", ThemerPrefs.getCurrentTheme());

        // An archive whose entry would leave the theme folder is refused.
        File evil = new File(StoragePaths.getThemeCacheDir(), "evil.zip");
        // The entry "../outside.txt" would resolve into the cache folder above the "evil" folder,
        // so the unzip returns false and writes nothing there.
        zip(evil, new String[] { "../outside.txt" }, new byte[][] { "x".getBytes("UTF-8") });
        assertFalse(ZipUtils.unzipFileSafely(StoragePaths.getThemeCacheDir() + "/evil", "evil.zip",
                StoragePaths.getThemeCacheDir()));
        assertFalse(new File(StoragePaths.getThemeCacheDir(), "outside.txt").exists());
    }
    @Test
    public void homeScreenIsBackedUpAndImported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        row.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        row.put(Favorites.SCREEN, 0);
        row.put(Favorites.TITLE, "Notes");
        row.put(Favorites.INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName.unflattenFromString("com.example.notes/.Main")).toUri(0));
        ItemInfo.writeBitmap(row, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Inserted before the home screen starts, so its load includes the row.
        context.getContentResolver().insert(Favorites.CONTENT_URI, row);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        File wall = new File(StoragePaths.getPrefsDir(), "wall0.png");
        FileOutputStream out = new FileOutputStream(wall);
        out.write(png());
        out.close();
        // Page 1 has a wallpaper of its own.
        File wall1 = new File(StoragePaths.getPrefsDir(), "wall1.png");
        FileUtils.copyFile(wall.getPath(), wall1.getPath());
        // The wallpaper preference holds the paths of both page files.
        Set<String> walls = new HashSet<String>(Arrays.asList(wall.getPath(), wall1.getPath()));
        context.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS).edit()
                .putStringSet("wallpaper", walls).commit();

        // Back-up (the debug screen, which nothing in the app opens): OK with a name hands it to the home screen.
        backUp(launcher, "mine");
        // Export writes the archive under the given name and records the name.
        assertTrue(new File(StoragePaths.getExportedZipDir(), "mine.zip").isFile());
        assertEquals("mine", ThemerPrefs.getExportedNameHistory());

        // Import: the home screen was emptied; the exported archive brings its item and wallpapers back.
        context.getContentResolver().delete(Favorites.CONTENT_URI, null, null);
        wall.delete();
        wall1.delete();
        // Index 0 is mine.zip, the only exported archive.
        importExported(0);
        List<ItemInfo> items = LauncherModel.loadItems(context);
        // The first start's drawer opener and the member's item.
        assertEquals(2, items.size());
        ItemInfo notes = "Notes".equals(items.get(0).title) ? items.get(0) : items.get(1);
        assertEquals("Notes", notes.title);
        assertNotNull(notes.icon);
        assertTrue(wall.isFile() && wall1.isFile());
        // The restored path set equals the one saved before the back-up.
        assertEquals(walls, context.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS)
                .getStringSet("wallpaper", null));

        // Imported again onto the restored home screen: each item gets its icon in place, none doubles.
        importExported(0);
        // A second import keeps the count at 2 instead of adding a copy.
        assertEquals(2, LauncherModel.loadItems(context).size());
    }

    @Test
    public void anImportedThemesOneWallpaperShowsOnEveryPage() throws Exception {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        // Stopped so the import happens while the home screen is in the background; after it
        // resumes, the wallpaper is expected to show.
        home.pause().stop();
        // The config lists one wallpaper, for every page.
        zip(new File(StoragePaths.getExportedZipDir(), "sky.zip"), new String[] { "config.json",
                "assets/wallpapers/sky.png" }, new byte[][] { "{\"wallpapers\":[\"sky.png\"]}".getBytes("UTF-8"), png() });

        importExported(0);
        home.restart().resume();

        // The next page shows the theme's wallpaper too, not nothing.
        final ImageView next = (ImageView) home.get().findViewById(R.id.right_custom_wallpaper);
        waitFor("the next page's wallpaper", () -> next.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) next.getDrawable()).getBitmap() != null);
    }

    @Test
    public void aBackUpImportedAfterAOneWallpaperThemeGivesEachPageItsOwn() throws Exception {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        home.pause().stop();
        zip(new File(StoragePaths.getExportedZipDir(), "sky.zip"), new String[] { "config.json",
                "assets/wallpapers/sky.png" }, new byte[][] { "{\"wallpapers\":[\"sky.png\"]}".getBytes("UTF-8"), png() });
        // A back-up with a red page 1 and a blue page 2.
        zip(new File(StoragePaths.getExportedZipDir(), "mine.zip"), new String[] { "config.json",
                "assets/wallpapers/wall0.png", "assets/wallpapers/wall1.png" }, new byte[][] {
                "{\"wallpapers\":[\"wall0.png\",\"wall1.png\"]}".getBytes("UTF-8"), png(Color.RED), png(Color.BLUE) });

        // The theme (sky.zip, listed second), then the back-up of a wallpaper per page (mine.zip).
        importExported(1);
        // Imported last, so its per-page wallpapers must replace the theme's single one.
        importExported(0);
        home.restart().resume();

        // The next page shows its own wallpaper, not page 1's.
        final ImageView next = (ImageView) home.get().findViewById(R.id.right_custom_wallpaper);
        // Page 2's wallpaper is blue; red would mean page 1's had been copied over.
        waitFor("the next page's wallpaper", () -> shows(next, Color.BLUE));
    }

    @Test
    public void aBackUpWhereOnlyPage2HadAWallpaperGivesItBackToPage2Alone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Home opens on page 2, so the centre view is page 2's wallpaper and the side views are
        // pages 1 and 3.
        LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.home_screen_default", 2);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        // A wallpaper per page (the default mode), and only page 2 has one of its own.
        File wall1 = new File(StoragePaths.getPrefsDir(), "wall1.png");
        FileOutputStream out = new FileOutputStream(wall1);
        out.write(png(Color.BLUE));
        out.close();
        context.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS).edit()
                .putStringSet("wallpaper", new HashSet<String>(Arrays.asList(wall1.getPath()))).commit();

        // Backed up while running, then stopped before the import.
        backUp(home.get(), "mine");
        home.pause().stop();
        importExported(0);
        home.restart().resume();

        // The home shows page 2 with its wallpaper back; pages 1 and 3 beside it have none.
        final ImageView page2 = (ImageView) home.get().findViewById(R.id.center_custom_wallpaper);
        waitFor("page 2's wallpaper", () -> shows(page2, Color.BLUE));
        // Gives late wallpaper loads time to reach the side views, so a wrongly filled side is
        // caught.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        for (int side : new int[] { R.id.left_custom_wallpaper, R.id.right_custom_wallpaper }) {
            // The side views hold bitmap drawables with no bitmap.
            assertNull(((BitmapDrawable) ((ImageView) home.get().findViewById(side)).getDrawable()).getBitmap());
        }
    }
}
