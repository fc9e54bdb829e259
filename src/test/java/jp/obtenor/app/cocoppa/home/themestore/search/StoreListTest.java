package jp.obtenor.app.cocoppa.home.themestore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.themestore.ApplyCocoPPaThemeActivity;
import jp.obtenor.app.cocoppa.home.themestore.ConfirmDialog;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.CoreTestSupport;

/**
 * The home screen's store list, fed by the store API stand-in: the items of a type show, and a
 * colour picked in the search dialog narrows them; a homescreen of the list is applied with its
 * icons and wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest extends CoreTestSupport {

    private long icon(String name, int colorId) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("image", server.baseUrl() + "img/" + name + ".png");
        o.addProperty("color_id", colorId);
        return server.seedItem("icon", o);
    }

    @Test
    public void listsItemsAndSearchesByColour() throws Exception {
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
        GridView colours = (GridView) ((ViewGroup) dialog.findViewById(R.id.expand_area)).getChildAt(1);
        colours.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.button_search).performClick();
        waitFor("the filtered item", () -> list.materials.size() == 1);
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
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.coco_ppa_list_activity));
        ShadowLooper.idleMainLooper();
        ((DialogFragment) list.getFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.sort_new).performClick();
        assertEquals("approved", list.sortKey);
    }

    private String png(String name, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return server.seedFile(name, out.toByteArray());
    }

    @Test
    public void appliesAHomescreenFromTheList() throws Exception {
        JsonObject icon = new JsonObject();
        icon.addProperty("name", "pink");
        icon.addProperty("image", png("pink.png", Color.MAGENTA));
        icon.addProperty("image_full", png("pink.png", Color.MAGENTA));
        long iconId = server.seedItem("icon", icon);
        JsonObject wp = new JsonObject();
        wp.addProperty("name", "sky");
        wp.addProperty("image", png("sky.png", Color.CYAN));
        wp.addProperty("image_full", png("sky.png", Color.CYAN));
        long wpId = server.seedItem("wp", wp);
        JsonObject hs = new JsonObject();
        hs.addProperty("name", "home");
        hs.addProperty("image", png("home.png", Color.BLUE));
        hs.addProperty("icon_ids", String.valueOf(iconId));
        hs.addProperty("wp_id", wpId);
        server.seedItem("hs", hs);

        // The home screen made its folders when it started.
        StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "theme");
        params.put("is_cocoppa", "1");
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.newIntent(host, params)).setup().get();
        waitFor("the homescreen", () -> list.materials.size() == 1);
        int screens = HomeScreenSettings.getNumHomeScreens(list);

        // Tapping the homescreen fetches its detail and opens the apply screen.
        list.onMaterialClick(list.materials.get(0), null);
        waitFor("the apply screen", () -> shadowOf(list).peekNextStartedActivity() != null);
        final ApplyCocoPPaThemeActivity apply = Robolectric.buildActivity(ApplyCocoPPaThemeActivity.class,
                shadowOf(list).getNextStartedActivity())
                .setup().get();
        waitFor("the confirm dialog", () -> apply.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment ask = (DialogFragment) apply.getFragmentManager().findFragmentByTag("dialog");
        ask.getDialog().findViewById(2131624019).performClick();

        // The downloaded parts go on a new screen, with the icon's image.
        waitFor("the new screen", () -> HomeScreenSettings.getNumHomeScreens(apply) == screens + 1);
        Cursor c = apply.getContentResolver().query(Favorites.CONTENT_URI, null, Favorites.SCREEN + "=?",
                new String[] {String.valueOf(screens)}, null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getBlob(c.getColumnIndex(Favorites.ICON)).length > 0);
        c.close();
        assertTrue(new File(StoragePaths.getCocoppaIconsDir(), "00.png").length() > 0);
        assertTrue(new File(StoragePaths.getCocoppaWallpaperDir(), "wall0.png").length() > 0);
        waitFor("the done dialog", () -> apply.getFragmentManager().findFragmentByTag("dialog") instanceof ConfirmDialog);
    }
}
