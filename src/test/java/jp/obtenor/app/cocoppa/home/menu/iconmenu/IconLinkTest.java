/*
 * Drives the icon-menu and gesture screens through Robolectric and checks what they save. Each
 * test builds screens in the order a user meets them: the home screen or the gesture settings
 * first, then the link or design screen, built from the intent the first screen starts or from the
 * screen's own intent factory. Results are read back from the favorites table through the content
 * resolver, from ThemerPrefs' gesture slots, or from the launcher's workspace views. Dialogs are
 * posted, so the main looper is idled before a fragment tagged "dialog" is looked up. The helpers
 * build app entries, register launchable activities, read a row's icon blob and click a grid cell
 * by its text.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static jp.obtenor.app.cocoppa.CoreTestSupport.waitFor;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.ShortcutInfo2;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.dialog.ContactShortcutDialog;
import jp.obtenor.app.cocoppa.home.preferences.GesturePrefActivity;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import stubs.server.ApiServer;

/**
 * An icon's menu: the icon of the home screen is relinked to another app, and the running home
 * screen then opens that app; a gesture is linked to an app, or to a themer action, from the
 * gesture settings; an icon gets a design picked from the icon list.
 */
@RunWith(RobolectricTestRunner.class)
public class IconLinkTest {

    /**
     * Builds an in-memory app entry whose activity is pkg + ".Main", the same component install()
     * registers. Its buildIntent() supplies the intent that the stored rows and gesture actions
     * below open. For example, app("Alpha", "com.alpha") gives the component
     * com.alpha/com.alpha.Main.
     */
    private static AppInfo app(String title, String pkg) {
        AppInfo item = new AppInfo();
        item.title = title;
        item.setActivity(new ComponentName(pkg, pkg + ".Main"), 0);
        item.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        return item;
    }

    /**
     * Registers pkg + ".Main" with the shadow package manager as a MAIN/LAUNCHER activity labelled
     * with label. addActivityIfNotPresent returns the existing entry if the component is already
     * there, so a second call for the same package relabels that entry.
     */
    private static void install(String label, String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // This label is the text tapCell later matches, for example "Beta".
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void relinksAnIconToAnotherApp() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        install("Alpha", "com.alpha");
        install("Beta", "com.beta");
        // A one-cell application item on desktop screen 0 at cell 0,0, opening com.alpha's main
        // activity.
        ContentValues row = new ContentValues();
        row.put(Favorites.TITLE, "Alpha");
        row.put(Favorites.INTENT, app("Alpha", "com.alpha").buildIntent().toUri(0));
        row.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        row.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        row.put(Favorites.SCREEN, 0);
        row.put(Favorites.CELLX, 0);
        row.put(Favorites.CELLY, 0);
        row.put(Favorites.SPANX, 1);
        row.put(Favorites.SPANY, 1);
        ItemInfo.writeBitmap(row, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // insert returns the new row's URI; parseId gives the id used to query the row and to find
        // its view on the workspace.
        long id = ContentUris.parseId(cr.insert(Favorites.CONTENT_URI, row));

        // The running home screen (it loads the app list) opens the icon's link screen.
        ActivityController<Launcher> running = Robolectric.buildActivity(Launcher.class).setup();
        // The launcher stays paused while the link screen runs and is resumed only after OK, so
        // the workspace check below covers the change being picked up on resume.
        Launcher home = running.pause().get();
        // The link screen gets the row id, narrowed to int, and the package and class the icon
        // opens now.
        IconLinkActivity link = Robolectric.buildActivity(IconLinkActivity.class,
                IconLinkActivity.createAppIntent(home, (int) id, "com.alpha", "com.alpha.Main")).setup().get();

        AdapterView<?> grid = (AdapterView<?>) link.findViewById(R.id.icon_grid);
        // True only if a cell reading "Beta" was found and its click was handled; OK must then be
        // enabled.
        assertTrue(tapCell(grid, "Beta"));
        assertTrue(link.findViewById(R.id.ok_button).isEnabled());
        link.findViewById(R.id.ok_button).performClick();

        // Reads the row back by _id; the intent column holds a URI string, parsed with flag 0 to
        // match toUri(0) above.
        Cursor c = cr.query(Favorites.CONTENT_URI, null, "_id=?", new String[] {String.valueOf(id)}, null);
        assertTrue(c.moveToFirst());
        Intent opens = Intent.parseUri(c.getString(c.getColumnIndex(Favorites.INTENT)), 0);
        c.close();
        assertEquals("com.beta", opens.getComponent().getPackageName());
        running.resume();
        // The item view's tag must be the workspace's ShortcutInfo2 for this row, already pointing
        // at com.beta.
        ShortcutInfo2 shown = (ShortcutInfo2) home.getWorkspace().findItemView(id).getTag();
        assertEquals("com.beta", shown.getIntent().getComponent().getPackageName());
        // The "icon updated" notice shows once the link is saved.
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) link.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(notice.getDialog().isShowing());
        // The link screen stays until the notice is closed.
        assertFalse(link.isFinishing());
        // The notice's right button closes it, and once the looper runs, the link screen finishes.
        notice.getDialog().findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(link.isFinishing());
    }

    @Test
    public void linksAGestureToAnApp() throws Exception {
        // The app list is seeded through the application's launcher observer rather than the
        // package manager; Alpha and Beta are the only entries.
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        apps.add(app("Alpha", "com.alpha"));
        apps.add(app("Beta", "com.beta"));
        MyApplication.ListObserver observer = MyApplication.getInstance().getLauncherObserver();
        observer.setItems(apps);

        // The gesture settings open the link screen for the first gesture.
        GesturePrefActivity prefs = Robolectric.buildActivity(GesturePrefActivity.class).setup().get();
        // Clicking row 0 starts the link screen for a result. The started intent and its request
        // code are captured so the result can be handed back later.
        prefs.getListAdapter().getView(0, null, prefs.getListView()).performClick();
        ShadowActivity.IntentForResult started = shadowOf(prefs).getNextStartedActivityForResult();
        // Robolectric does not launch started activities, so the link screen is built from the
        // captured intent.
        GestureLinkActivity link = Robolectric.buildActivity(GestureLinkActivity.class, started.intent).setup().get();

        // Switches to the page whose grid is R.id.list before the Beta cell is looked up.
        link.findViewById(R.id.tabPages).performClick();
        AdapterView<?> grid = (AdapterView<?>) link.findViewById(R.id.list);
        assertTrue(tapCell(grid, "Beta"));
        link.findViewById(R.id.okButton).performClick();
        assertTrue(link.isFinishing());
        // Slot 0 matches the row clicked in the settings list.
        assertEquals("com.beta", ThemerPrefs.getGestureAction(0).intent.getComponent().getPackageName());

        // The settings list shows the new target.
        prefs.onActivityResult(started.requestCode, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        // Row 0's view is rebuilt after the result, and its label is read from the child view with
        // the given numeric id.
        assertEquals("Beta", ((TextView) prefs.getListAdapter().getView(0, null, prefs.getListView())
                .findViewById(2131625234)).getText().toString());
    }

    @Test
    public void opensAGestureLinkedToAnUninstalledApp() throws Exception {
        // Stores a gesture action whose component com.gone is never registered, labelled "Gone".
        ThemerPrefs.setGestureAction(0, new IntentUtil.LaunchEntry("Gone", "Gone", app("Gone", "com.gone").buildIntent()));

        GesturePrefActivity prefs = Robolectric.buildActivity(GesturePrefActivity.class).setup().get();
        prefs.getListAdapter().getView(0, null, prefs.getListView()).performClick();
        GestureLinkActivity link = Robolectric.buildActivity(GestureLinkActivity.class,
                shadowOf(prefs).getNextStartedActivityForResult().intent).setup().get();

        // The screen opens and shows the old target's label.
        assertEquals("Gone", ((TextView) link.findViewById(R.id.appLabel)).getText().toString());
    }

    @Test
    public void linksAGestureToAThemerAction() throws Exception {
        GesturePrefActivity prefs = Robolectric.buildActivity(GesturePrefActivity.class).setup().get();
        prefs.getListAdapter().getView(0, null, prefs.getListView()).performClick();
        GestureLinkActivity link = Robolectric.buildActivity(GestureLinkActivity.class,
                shadowOf(prefs).getNextStartedActivityForResult().intent).setup().get();

        // The themer page lists the home screen's actions; the app drawer is chosen.
        link.findViewById(R.id.tabThemer).performClick();
        ListView list = (ListView) link.findViewById(R.id.themerlist);
        // In this setup, the themer page lists exactly six actions.
        assertEquals(6, list.getAdapter().getCount());
        // Each row's text is scanned because the drawer's position is not fixed here; the last row
        // reading "App drawer" wins, and drawer stays -1 if none does.
        int drawer = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(android.support.v4.R.id.text)).getText().toString().equals("App drawer")) {
                drawer = i;
            }
        }
        // Position and id are both the found index.
        list.performItemClick(null, drawer, drawer);
        link.findViewById(R.id.okButton).performClick();

        // The gesture's action opens the drawer of the home screen.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        // The saved intent is delivered to a freshly set-up launcher as a new intent, which must
        // leave it in the APPS_CUSTOMIZE state.
        home.newIntent(ThemerPrefs.getGestureAction(0).intent);
        assertEquals(Launcher.State.APPS_CUSTOMIZE, home.get().state);
    }

    @Test
    public void turnsTheScreenWhileANumberIsPicked() throws Exception {
        // Registers Contacts under ContactsContract.AUTHORITY, so the screen's contact and phone
        // queries are answered by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        GesturePrefActivity prefs = Robolectric.buildActivity(GesturePrefActivity.class).setup().get();
        prefs.getListAdapter().getView(0, null, prefs.getListView()).performClick();
        ActivityController<GestureLinkActivity> link = Robolectric.buildActivity(GestureLinkActivity.class,
                shadowOf(prefs).getNextStartedActivityForResult().intent).setup();

        // The phone option lists the contact; the contact has two numbers, so their picker opens.
        link.get().findViewById(R.id.tabShortcuts).performClick();
        // The phone option posts a contacts dialog tagged "dialog". Its item 0 is Hanako, the one
        // person Contacts returns.
        link.get().findViewById(R.id.phoneOption).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment contacts = (DialogFragment) link.get().getFragmentManager().findFragmentByTag("dialog");
        ((ListView) contacts.getDialog().findViewById(android.support.v4.R.id.list_view)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Looked up by the same tag after idling; the picker found lists 2 rows, one for each
        // number Contacts returns.
        DialogFragment picker = (DialogFragment) link.get().getFragmentManager().findFragmentByTag("dialog");
        assertEquals(2, ((ListView) picker.getDialog().findViewById(android.support.v4.R.id.list_view)).getAdapter().getCount());

        // The screen turns: it shows again, and its phone option opens the contacts anew.
        link.recreate();
        link.get().findViewById(R.id.tabShortcuts).performClick();
        link.get().findViewById(R.id.phoneOption).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(link.get().getFragmentManager().findFragmentByTag("dialog") instanceof ContactShortcutDialog);
    }

    /** The device's contacts: Hanako, with two phone numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every URI starting with Phone.CONTENT_URI gets the same two numbers whatever the
         * selection, and every other URI gets one person row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                MatrixCursor numbers = new MatrixCursor(new String[] {Phone.NUMBER});
                numbers.addRow(new Object[] {"0311112222"});
                numbers.addRow(new Object[] {"09033334444"});
                return numbers;
            }
            // The person cursor takes the caller's projection as its columns. MatrixCursor.addRow
            // throws IllegalArgumentException unless the projection has exactly four columns,
            // matching the four values below.
            MatrixCursor people = new MatrixCursor(projection);
            people.addRow(new Object[] {1L, "Hanako", 1, null});
            return people;
        }

        /**
         * The write operations change nothing: getType gives null, insert gives no URI, and delete
         * and update report 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void redesignsAnIconFromTheIconList() throws Exception {
        // The server's base URL is published as the api.base system property. The finally block
        // clears it and stops the server even when an assertion fails, so later tests do not see
        // it.
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base", server.baseUrl());
        try {
            // A 64x64 magenta PNG, seeded as both the image and the image_full of one icon item.
            Bitmap pink = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            pink.eraseColor(Color.MAGENTA);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            pink.compress(Bitmap.CompressFormat.PNG, 100, png);
            JsonObject icon = new JsonObject();
            icon.addProperty("name", "pink");
            icon.addProperty("image", server.seedFile("pink.png", png.toByteArray()));
            icon.addProperty("image_full", server.seedFile("pink.png", png.toByteArray()));
            server.seedItem("icon", icon);

            ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            ContentValues row = new ContentValues();
            row.put(Favorites.TITLE, "Alpha");
            row.put(Favorites.INTENT, app("Alpha", "com.alpha").buildIntent().toUri(0));
            row.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
            row.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
            row.put(Favorites.SCREEN, 0);
            ItemInfo.writeBitmap(row, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            long id = ContentUris.parseId(cr.insert(Favorites.CONTENT_URI, row));
            // Snapshot of the stored icon blob, compared with the blob after OK.
            byte[] before = icon(cr, id);

            // A plain activity serves as the context for createIntent; the false flag is passed as
            // it stands.
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            final IconDesignActivity design = Robolectric.buildActivity(IconDesignActivity.class,
                    IconDesignActivity.createIntent(home, (int) id, false)).setup().get();
            // The design screen opens on the icon list, filled from the server.
            final IconListFragment[] page = new IconListFragment[1];
            // Scans the design screen's support fragments; the last IconListFragment found is
            // used.
            for (android.support.v4.app.Fragment f : design.getSupportFragmentManager().getFragments()) {
                if (f instanceof IconListFragment) {
                    page[0] = (IconListFragment) f;
                }
            }
            // The grid is found by numeric id in the fragment's view.
            final AdapterView<?> grid = (AdapterView<?>) page[0].getView().findViewById(2131624077);
            // One-element arrays let the lambda hand its result out, since a lambda cannot assign
            // a local variable.
            final Material[] material = new Material[1];
            waitFor("the icon list", () -> {
                // The adapter is checked for null because the list fills only after the server
                // answers; the last Material found is kept.
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    if (grid.getAdapter().getItem(i) instanceof Material) {
                        material[0] = (Material) grid.getAdapter().getItem(i);
                    }
                }
                return material[0] != null;
            });
            // The click handler is called directly, with a null view.
            page[0].onMaterialClick(material[0], null);
            waitFor("OK to be enabled", () -> design.findViewById(R.id.ok).isEnabled());
            design.findViewById(R.id.ok).performClick();
            assertTrue(design.isFinishing());

            // The row's icon blob must now differ from the one saved before.
            assertFalse(Arrays.equals(before, icon(cr, id)));
        } finally {
            System.clearProperty("api.base");
            server.stop();
        }
    }

    /**
     * Reads the ICON blob of row id. moveToFirst's result is not checked, so an id with no row
     * fails in getBlob.
     */
    private static byte[] icon(ContentResolver cr, long id) {
        Cursor c = cr.query(Favorites.CONTENT_URI, null, "_id=?", new String[] {String.valueOf(id)}, null);
        c.moveToFirst();
        byte[] icon = c.getBlob(c.getColumnIndex(Favorites.ICON));
        c.close();
        return icon;
    }

    /** Taps the grid's cell that reads the label; false when none does. */
    private static boolean tapCell(AdapterView<?> grid, String label) {
        // Only cells that are TextViews themselves are matched, and contentEquals compares the
        // CharSequence without converting it first.
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            if (cell instanceof TextView && label.contentEquals(((TextView) cell).getText())) {
                // Returns performClick's result, so a matching cell with no click listener also
                // gives false.
                return cell.performClick();
            }
        }
        return false;
    }
}
