/*
 * Checks the store list screens against the test server set up by ShortcutTestSupport, whose
 * server, signIn, item, installApp, png and shows helpers are used here. Each test seeds items on
 * the server, builds a screen with Robolectric and then waits with waitFor until list.materials or
 * a fragment tagged "dialog" reaches the expected state. Several tests recreate an activity while
 * a dialog shows, to check that the dialog comes back. The homescreen and featured-theme tests
 * follow the list into the apply screens, then read the favorites table, the storage folders and
 * ThemerPrefs to see what was written.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.LauncherModel;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.themestore.ApplyCocoPPaThemeActivity;
import jp.obtenor.app.cocoppa.home.themestore.ConfirmDialog;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.launcher.LauncherApiService;
import jp.obtenor.app.cocoppa.MaintenanceActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.shortcut.ShortcutTestSupport;

/**
 * The home screen's store list, fed by the store API stand-in: the items of a type show, and a
 * colour picked in the search dialog narrows them; a homescreen of the list is applied with its
 * icons, linked to their apps, and wallpaper; a featured theme is downloaded and applied. The CocoPPa
 * icon list is fed through the app's API receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest extends ShortcutTestSupport {

    /**
     * Seeds an icon item with a name, an image URL under the server's base "img/" path and a
     * colour id, and returns the id seedItem gives back.
     */
    private long icon(String name, int colorId) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("image", server.baseUrl() + "img/" + name + ".png");
        o.addProperty("color_id", colorId);
        return server.seedItem("icon", o);
    }

    /** The tag picker turns while its notice of the three-tag limit shows, and shows its tags and the notice again. */
    @Test
    public void theTagPickerTurnsWhileItsLimitNoticeShows() throws Exception {
        // Four tags a to d are offered, and three are already chosen through key_tag, so any
        // further pick goes past the three-tag limit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagSelectActivity.class)
                .putExtra("key_json", "{\"list\":[{\"name\":\"a\"},{\"name\":\"b\"},{\"name\":\"c\"},{\"name\":\"d\"}]}")
                .putStringArrayListExtra("key_tag", new ArrayList<String>(Arrays.asList("a", "b", "c")));
        ActivityController<TagSelectActivity> tags = Robolectric.buildActivity(TagSelectActivity.class, intent).setup();
        // A fourth tag is refused with the notice.
        ((ViewGroup) ((ViewGroup) tags.get().findViewById(R.id.taglayout)).getChildAt(3)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((DialogFragment) tags.get().getFragmentManager().findFragmentByTag("dialog")).getDialog().isShowing());

        tags.recreate();
        // After recreate, the layout is rebuilt with all four entries and the notice is shown
        // again.
        assertEquals(4, ((ViewGroup) tags.get().findViewById(R.id.taglayout)).getChildCount());
        assertTrue(((DialogFragment) tags.get().getFragmentManager().findFragmentByTag("dialog")).getDialog().isShowing());
    }

    /** The store search's tag dialog turns while its notice of the three-tag limit shows, and shows the notice again. */
    @Test
    public void theTagDialogTurnsWhileItsLimitNoticeShows() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // Arguments are set before show() because a framework Fragment refuses setArguments once
        // it is added. These arguments replace whatever newInstance(null) set.
        TagSelectDialogFragment tags = TagSelectDialogFragment.newInstance(null);
        android.os.Bundle args = new android.os.Bundle();
        args.putString("key_json", "{\"list\":[{\"name\":\"a\"},{\"name\":\"b\"},{\"name\":\"c\"},{\"name\":\"d\"}]}");
        args.putStringArrayList("key_tag", new ArrayList<String>(Arrays.asList("a", "b", "c")));
        tags.setArguments(args);
        tags.show(host.get().getFragmentManager(), "tags");
        ShadowLooper.idleMainLooper();
        // A fourth tag is refused with the notice.
        ((ViewGroup) ((ViewGroup) tags.getDialog().findViewById(R.id.tag_linear)).getChildAt(3)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Once the host is recreated, the notice (tagged "dialog", not "tags") must be showing
        // again.
        host.recreate();
        assertTrue(((DialogFragment) host.get().getFragmentManager().findFragmentByTag("dialog")).getDialog().isShowing());
    }

    @Test
    public void listsItemsAndSearchesByColour() throws Exception {
        // The red icon has colour id 4 and the cyan icon has 3; the red id is kept to check the
        // filtered result.
        long red = icon("red", 4);
        icon("cyan", 3);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "icon");
        params.put("is_direct", "1");
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.newIntent(host, params)).setup().get();
        waitFor("the two items", () -> list.materials.size() == 2);

        // Search: the colour panel lists the colours; picking red reloads the list in place.
        list.findViewById(R.id.store_filter_search).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment search = (DialogFragment) list.getFragmentManager().findFragmentByTag("dialog");
        View dialog = search.getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.row_color).performClick();
        ShadowLooper.idleMainLooper();
        // The colour grid is the second child of the expanded area. After position 3 is picked and
        // the search runs, the list must hold only the red item.
        GridView colours = (GridView) ((ViewGroup) dialog.findViewById(R.id.expand_area)).getChildAt(1);
        colours.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.button_search).performClick();
        waitFor("the filtered item", () -> list.materials.size() == 1);
        assertEquals(red, list.materials.get(0).getId());
    }

    /** The store can't be reached: its error shows again once the screen turns, and its OK closes the list. */
    @Test
    public void theLoadErrorClosesTheListAfterTheScreenTurns() throws Exception {
        // With the server stopped, the list's first load fails and an error dialog tagged "dialog"
        // appears.
        server.stop();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "icon");
        params.put("is_direct", "1");
        final ActivityController<StoreListActivity> list = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.newIntent(host, params)).setup();
        waitFor("the error", () -> list.get().getFragmentManager().findFragmentByTag("dialog") != null);

        list.recreate();
        // After the recreate, both the fragment and its showing dialog are awaited, since the
        // dialog may not be restored at once.
        waitFor("the error again", () -> list.get().getFragmentManager().findFragmentByTag("dialog") != null
                && ((DialogFragment) list.get().getFragmentManager().findFragmentByTag("dialog")).getDialog().isShowing());
        AlertDialog error = (AlertDialog) ((DialogFragment) list.get().getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The positive button of the error must finish the list.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(list.get().isFinishing());
    }

    /** A source picked while the first page still loads reloads the list with it. */
    @Test
    public void aSourcePickedWhileLoadingReloadsTheList() throws Exception {
        long red = icon("red", 4);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "icon");
        params.put("is_direct", "1");
        params.put("is_download", "1");
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.newIntent(host, params)).setup().get();
        list.findViewById(R.id.store_filter_source).performClick();
        // Showing is committed at once, without idling the looper, so the source dialog is picked
        // while the first page is still loading.
        list.getFragmentManager().executePendingTransactions();
        DialogFragment source = (DialogFragment) list.getFragmentManager().findFragmentByTag("dialog");
        source.getDialog().findViewById(android.support.v4.R.id.text2).performClick();
        // The reload must end with exactly the one seeded item, the red icon.
        waitFor("the item", () -> list.materials.size() == 1);
        assertEquals(red, list.materials.get(0).getId());
    }

    /** The theme list's Sort item offers its orders; New is taken as the list's order. */
    @Test
    public void theListsSortOffersItsOrders() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "icon");
        final CocoPPaListActivity list = Robolectric.buildActivity(CocoPPaListActivity.class,
                CocoPPaListActivity.createIntent(host, params, 0)).setup().get();
        // The options menu is created on a RoboMenu; selecting the list's sort item posts the sort
        // dialog, and its New choice must set sortKey to "approved".
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.coco_ppa_list_activity));
        ShadowLooper.idleMainLooper();
        ((DialogFragment) list.getFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.sort_new).performClick();
        assertEquals("approved", list.sortKey);
    }

    /**
     * Seeds a 64x64 PNG of the given colour under name and returns the value seedFile gives, which
     * is stored as an image field.
     */
    private String png(String name, int colour) throws Exception {
        return server.seedFile(name, png(64, 64, colour));
    }

    @Test
    public void appliesAHomescreenFromTheList() throws Exception {
        JsonObject icon = new JsonObject();
        icon.addProperty("name", "pink");
        icon.addProperty("image", png("pink.png", Color.MAGENTA));
        icon.addProperty("image_full", png("pink.png", Color.MAGENTA));
        // posted for the Notes app: the post carries that app's tag
        icon.addProperty("tags", "pink notes");
        // The same object is seeded a second time after its tags are removed, which gives a second
        // icon id that carries no app tag.
        long iconId = server.seedItem("icon", icon);
        icon.remove("tags"); // and one posted for no app
        long plainId = server.seedItem("icon", icon);
        // The application content named Notes has the tag "notes", the one the first icon carries,
        // and matches the app installed below.
        JsonObject notes = new JsonObject();
        notes.addProperty("name", "Notes");
        JsonArray tags = new JsonArray();
        tags.add("notes");
        notes.add("tag", tags);
        server.seedContent("application", notes);
        JsonObject wp = new JsonObject();
        wp.addProperty("name", "sky");
        wp.addProperty("image", png("sky.png", Color.CYAN));
        wp.addProperty("image_full", png("sky.png", Color.CYAN));
        long wpId = server.seedItem("wp", wp);
        JsonObject hs = new JsonObject();
        hs.addProperty("name", "home");
        hs.addProperty("image", png("home.png", Color.BLUE));
        // The homescreen lists both icon ids, comma-separated, and links the seeded wallpaper
        // through wp_id.
        hs.addProperty("icon_ids", iconId + "," + plainId);
        hs.addProperty("wp_id", wpId);
        server.seedItem("hs", hs);

        // The home screen made its folders and listed the device's apps when it started.
        StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        installApp("Notes", "com.example.notes", "com.example.notes.Main");
        MyApplication.getInstance().getHomeEventReceiver().startLoader(true);
        // Pages 1 and 2 have wallpapers of their own (the default mode, a wallpaper per page).
        Set<String> walls = new HashSet<String>();
        // Writes wall0.png and wall1.png, one for each of the first two pages, and records their
        // paths in the "wallpaper" string set in ThemerPrefs' preferences.
        for (int page = 0; page < 2; page++) {
            File wall = new File(StoragePaths.getPrefsDir(), "wall" + page + ".png");
            FileOutputStream out = new FileOutputStream(wall);
            out.write(png());
            out.close();
            walls.add(wall.getPath());
        }
        SharedPreferences wallPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        wallPrefs.edit().putStringSet("wallpaper", walls).commit();
        // The launcher is set up and then paused and stopped while the store runs;
        // restart().resume() brings it back after OK.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        home.pause().stop();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "theme");
        params.put("is_cocoppa", "1");
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.newIntent(host, params)).setup().get();
        waitFor("the homescreen", () -> list.materials.size() == 1);
        // The screen count before applying is also the zero-based index of the new page. For
        // example, with 2 screens the new page is index 2 and its wallpaper is wall2.png.
        int screens = HomeScreenSettings.getNumHomeScreens(list);

        // Tapping the homescreen fetches its detail and opens the apply screen.
        list.adapter.getView(0, null, null).findViewById(R.id.imageView).performClick();
        // peek leaves the started intent in place, so getNextStartedActivity below can still take
        // it.
        waitFor("the apply screen", () -> shadowOf(list).peekNextStartedActivity() != null);
        final ApplyCocoPPaThemeActivity apply = Robolectric.buildActivity(ApplyCocoPPaThemeActivity.class,
                shadowOf(list).getNextStartedActivity())
                .setup().get();
        waitFor("the confirm dialog", () -> apply.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment ask = (DialogFragment) apply.getFragmentManager().findFragmentByTag("dialog");
        // Confirms through the view with the given numeric id.
        ask.getDialog().findViewById(2131624019).performClick();

        // The downloaded parts go on a new screen, with the icon's image, opening the icon's app.
        waitFor("the new screen", () -> HomeScreenSettings.getNumHomeScreens(apply) == screens + 1);
        Cursor c = apply.getContentResolver().query(Favorites.CONTENT_URI, null, Favorites.SCREEN + "=?",
                new String[] {String.valueOf(screens)}, null);
        // Two icons were listed, but the new screen must hold exactly one row: the tagged icon,
        // with an image, opening com.example.notes and titled Notes.
        assertTrue(c.moveToFirst() && c.getCount() == 1);
        assertTrue(c.getBlob(c.getColumnIndex(Favorites.ICON)).length > 0);
        assertEquals("com.example.notes", Intent.parseUri(c.getString(c.getColumnIndex(Favorites.INTENT)), 0).getComponent().getPackageName());
        assertEquals("Notes", c.getString(c.getColumnIndex(Favorites.TITLE)));
        c.close();
        // The downloaded icon is stored as 00.png and the downloaded wallpaper as wall0.png in
        // their store folders.
        assertTrue(new File(StoragePaths.getCocoppaIconsDir(), "00.png").length() > 0);
        assertTrue(new File(StoragePaths.getCocoppaWallpaperDir(), "wall0.png").length() > 0);
        waitFor("the done dialog", () -> apply.getFragmentManager().findFragmentByTag("dialog") instanceof ConfirmDialog);

        // OK: the home shows the new page, whose wallpaper is the homescreen's; the other pages keep theirs.
        ((DialogFragment) apply.getFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.ok).performClick();
        // OK starts the home screen; the test then brings its own launcher controller back and
        // checks that it shows the new page.
        waitFor("the home screen", () -> shadowOf(apply).peekNextStartedActivity() != null);
        home.restart().resume();
        assertEquals(screens, home.get().getWorkspace().getCurrentPage());
        // The new page's wallpaper must have the same length as the downloaded one. The recorded
        // set must equal the old two paths plus this one exactly, so the old entries are left
        // unchanged.
        File wall = new File(StoragePaths.getPrefsDir(), "wall" + screens + ".png");
        assertEquals(new File(StoragePaths.getCocoppaWallpaperDir(), "wall0.png").length(), wall.length());
        walls.add(wall.getPath());
        assertEquals(walls, wallPrefs.getStringSet("wallpaper", null));
    }
    @Test
    public void cocoppaIconListShowsTheFoundIcons() throws Exception {
        // An icon titled "Star Icon" is seeded for the signed-in user "maker"; its id is the
        // expected result.
        long owner = signIn("maker");
        long star = item("icon", owner, "Star Icon");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "icon");
        final CocoPPaListActivity list = Robolectric.buildActivity(CocoPPaListActivity.class,
                CocoPPaListActivity.createIntent(host, params, 11)).setup().get();
        // Idling lets the list send its request; the application's shadow records the service it
        // starts.
        ShadowLooper.idleMainLooper();

        // The list's request reaches the app's API receiver through the manifest; its service answers.
        Intent started = shadowOf(list.getApplication()).getNextStartedService();
        assertEquals(LauncherApiService.class.getName(), started.getComponent().getClassName());
        // The recorded service intent is handled on the test thread, which answers the list's
        // request.
        Robolectric.buildIntentService(LauncherApiService.class, started).create().handleIntent();
        waitFor("the icon", () -> list.materials.size() == 1);
        assertEquals(star, list.materials.get(0).getId());
    }

    /**
     * Builds an in-memory zip in which names[i] holds contents[i]; contents needs at least as many
     * entries as names. Closing the stream writes the zip's directory, so the bytes are complete
     * only after close().
     */
    private static byte[] zip(String[] names, byte[][] contents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            zos.putNextEntry(new ZipEntry(names[i]));
            zos.write(contents[i]);
            zos.closeEntry();
        }
        zos.close();
        return bytes.toByteArray();
    }

    /** Opens the list of a feature that holds the theme, and the theme's detail from its tap. */
    private DialogFragment openFeaturedDetail(JsonObject feature, long themeId) throws Exception {
        // Adds an items array holding themeId to the caller's feature object, so the object passed
        // in is changed, then seeds it as feature content.
        JsonArray items = new JsonArray();
        items.add(themeId);
        feature.add("items", items);
        long featureId = server.seedContent("feature", feature);
        // The storage folders are created before the list opens, so the theme download has
        // somewhere to go.
        StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "theme");
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.newFeatureIntent(host, params, featureId)).setup().get();
        waitFor("the featured theme", () -> list.materials.size() == 1);
        // The click handler is called directly, with a null view, and the detail appears as the
        // fragment tagged "dialog".
        list.onMaterialClick(list.materials.get(0), null);
        waitFor("the detail", () -> list.getFragmentManager().findFragmentByTag("dialog") != null);
        return (DialogFragment) list.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void aFeaturedThemeOpensDownloadsAndApplies() throws Exception {
        JsonObject theme = new JsonObject();
        theme.addProperty("name", "Sky");
        theme.addProperty("image", png("sky.png", Color.CYAN));
        theme.addProperty("zip", "sky.zip");
        // Its one wallpaper is named as a back-up names page 1's.
        server.seedFile("sky.zip", zip(new String[] {"config.json", "assets/wallpapers/wall0.png"},
                new byte[][] {"{\"wallpapers\":[\"wall0.png\"],\"icons\":[{\"componentName\":\"ccpl_action_phone\"}]}"
                        .getBytes("UTF-8"), png()}));
        final long themeId = server.seedItem("kisekae", theme);
        JsonObject feature = new JsonObject();
        feature.addProperty("image", png("feature.png", Color.BLUE));

        // Tapping it shows the theme's detail; installing downloads it (the host's data folder has
        // room) and applies it.
        DialogFragment detail = openFeaturedDetail(feature, themeId);
        TextView install = (TextView) detail.getDialog().findViewById(R.id.install_button);
        // Before it is downloaded, the detail's button reads "Install".
        assertEquals("Install", install.getText().toString());
        install.performClick();
        // The theme counts as applied once the current theme equals its id as a string.
        waitFor("the theme applied", () -> String.valueOf(themeId).equals(ThemerPrefs.getCurrentTheme()));
        assertTrue(new File(StoragePaths.getPrefsDir(), "wall0.png").isFile());
        // The theme's phone icon shows on the home screen under the action's name.
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        // The first loaded item's view is a TextView labelled with the action's name, "Phone".
        View phone = home.getWorkspace().findItemView(LauncherModel.loadItems(home).get(0).id);
        assertEquals("Phone", ((TextView) phone).getText().toString());
        // The theme's wallpaper shows on the next page too.
        final ImageView next = (ImageView) home.findViewById(R.id.right_custom_wallpaper);
        // Waits until shows() reports magenta in the wallpaper view for the page to the right.
        waitFor("the next page's wallpaper", () -> shows(next, Color.MAGENTA));
    }

    /** A theme download met by maintenance closes its progress and shows the maintenance notice. */
    @Test
    public void aThemeDownloadInMaintenanceShowsTheNotice() throws Exception {
        // This theme has no zip; the feature object is empty apart from the items array added by
        // openFeaturedDetail.
        JsonObject theme = new JsonObject();
        theme.addProperty("name", "Sky");
        theme.addProperty("image", png("sky.png", Color.CYAN));
        final long themeId = server.seedItem("kisekae", theme);
        DialogFragment detail = openFeaturedDetail(new JsonObject(), themeId);

        // Maintenance is switched on only after the detail is open, so the listing loads and only
        // the install request meets it.
        server.setMaintenance("Maintenance", "Back soon", "", "", "12:00");
        detail.getDialog().findViewById(R.id.install_button).performClick();
        // The latest dialog right after the click is the download progress; it must show at first
        // and close once maintenance is met.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor("the progress closed", () -> !progress.isShowing());
        // The maintenance screen must be started from the detail's activity.
        assertEquals(MaintenanceActivity.class.getName(),
                shadowOf(detail.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
