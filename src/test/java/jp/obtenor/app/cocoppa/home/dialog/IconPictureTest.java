/*
 * Robolectric tests of the home screen's icon picker and the crop screen that feeds it. Each test
 * inserts a shortcut row through the Favorites provider, opens ParentAppDialogActivity with that
 * row's id, and idles the main looper so the picker fragment tagged "dialog" exists before its
 * views are driven. Store icons come from the signIn and item helpers of the CoreTestSupport base,
 * and the picker's first grid page is read back as a title string that waitFor polls until it
 * matches. The picture test runs the crop screen first, then feeds its output file into the host's
 * onActivityResult and compares the stored icon blob before and after.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.CoreTestSupport;

/**
 * Home dialogs: a picked picture is cropped (CropImageActivity) and set as the icon of a home
 * screen item through the icon picker's host (ParentAppDialogActivity); the picker's store icons
 * follow its Sort and Search.
 */
@RunWith(RobolectricTestRunner.class)
public class IconPictureTest extends CoreTestSupport {

    /**
     * Reads the ICON blob of the row with the given _id through the provider, so the test sees
     * what the picker wrote rather than any in-memory copy.
     */
    private static byte[] icon(ContentResolver cr, long id) {
        Cursor c = cr.query(Favorites.CONTENT_URI, null, "_id=?", new String[] {String.valueOf(id)}, null);
        c.moveToFirst();
        byte[] icon = c.getBlob(c.getColumnIndex(Favorites.ICON));
        c.close();
        return icon;
    }

    /** A shortcut on the home screen's first page. */
    private static long homeItem(ContentResolver cr) {
        ContentValues row = new ContentValues();
        row.put(Favorites.TITLE, "Alpha");
        row.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_SHORTCUT);
        row.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        row.put(Favorites.SCREEN, 0);
        // A blank 8x8 bitmap gives the row a starting icon blob, which setsAPictureAsAnItemsIcon
        // compares against once the picture is applied.
        ItemInfo.writeBitmap(row, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The new row's id is taken from the URI the insert returns.
        return ContentUris.parseId(cr.insert(Favorites.CONTENT_URI, row));
    }

    /** The icon picker of a home screen item, as the Edit target opens it. */
    private static Dialog picker() {
        ParentAppDialogActivity host = Robolectric.buildActivity(ParentAppDialogActivity.class,
                new Intent().putExtra("id", (int) homeItem(RuntimeEnvironment.getApplication().getContentResolver())))
                .setup().get();
        // Idling runs the pending fragment transaction; without it the "dialog" tag lookup below
        // finds nothing.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) host.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** The titles of the store icons on the picker's first page. */
    private static String icons(Dialog picker) {
        ViewPager pager = (ViewPager) picker.findViewById(R.id.page);
        // Until the store icons load the pager has no pages; returning an empty string lets
        // waitFor keep polling instead of throwing.
        if (pager.getChildCount() == 0) {
            return "";
        }
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.grid_view);
        String titles = "";
        for (int i = 0; i < grid.getCount(); i++) {
            // Every title is followed by a semicolon, so two icons give e.g. "Heart;Star;", the
            // form the tests compare against.
            titles += ((Material) grid.getItemAtPosition(i)).title + ";";
        }
        return titles;
    }

    /** The dialog that the picker's button opened over it. */
    private static Dialog sheet(Dialog picker, int button) {
        picker.findViewById(button).performClick();
        // Idling lets the click's fragment transaction run before the sheet is looked up under the
        // same "dialog" tag in the owner activity.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) picker.getOwnerActivity().getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Sort: the icons come most liked first, and newest first once New is chosen. */
    @Test
    public void sortReordersTheStoreIcons() throws Exception {
        long owner = signIn("maker");
        long heart = item("icon", owner, "Heart");
        item("icon", owner, "Star");
        // The like is made as a second user, so Heart has one like and Star none, which puts Heart
        // first in the default order: "Heart;Star;".
        signIn("fan");
        ApiClient2.createLike("icon", heart, -1);
        final Dialog picker = picker();
        waitFor("the icons", () -> icons(picker).equals("Heart;Star;"));
        sheet(picker, R.id.button_sort).findViewById(R.id.sort_new).performClick();
        // Star was made after Heart, so choosing New reverses the order to "Star;Heart;".
        waitFor("the newest first", () -> icons(picker).equals("Star;Heart;"));
    }

    /** Search: Colour, Style and App each open their panel under their row; a keyword narrows the icons. */
    @Test
    public void searchOpensItsPanelsAndNarrowsByKeyword() throws Exception {
        long owner = signIn("maker");
        item("icon", owner, "Heart");
        item("icon", owner, "Star");
        final Dialog picker = picker();
        // With no likes on either icon the default order shows the later-made Star first.
        waitFor("the icons", () -> icons(picker).equals("Star;Heart;"));
        Dialog search = sheet(picker, R.id.button_search);
        ViewGroup panels = (ViewGroup) search.findViewById(R.id.panelContainer);
        int[] rows = {R.id.colorRow, R.id.styleRow, R.id.appRow};
        for (int i = 0; i < rows.length; i++) {
            search.findViewById(rows[i]).performClick();
            // Each click leaves four children in the container: the clicked row stays at index i
            // and a child with no id sits right after it. For i = 1, Style is at index 1 and its
            // opened panel at index 2.
            assertEquals(4, panels.getChildCount());
            assertEquals(rows[i], panels.getChildAt(i).getId());
            assertEquals(View.NO_ID, panels.getChildAt(i + 1).getId());
        }
        ((CocoPPaEditText) search.findViewById(R.id.searchInputField)).setText("heart");
        search.findViewById(R.id.searchButton).performClick();
        waitFor("the heart alone", () -> icons(picker).equals("Heart;"));
    }

    /** The item's app icon, as the device gives it (an adaptive icon, not a bitmap), can be chosen. */
    @Test
    public void choosesTheItemsAppIcon() throws Exception {
        ComponentName app = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        // Registering the activity lets the package manager resolve the item's intent to an
        // installed app, whose icon is then offered as the current icon.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues uri = new ContentValues();
        uri.put(Favorites.INTENT, new Intent(Intent.ACTION_MAIN).setComponent(app).toUri(0));
        long id = homeItem(cr);
        // The intent is added after insertion because homeItem writes no INTENT column.
        cr.update(ContentUris.withAppendedId(Favorites.CONTENT_URI, id), uri, null, null);
        ParentAppDialogActivity host = Robolectric.buildActivity(ParentAppDialogActivity.class,
                new Intent().putExtra("id", (int) id)).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog picker = ((DialogFragment) host.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        picker.findViewById(R.id.current_icon).performClick();
        // The check mark showing means the app icon is now the chosen one.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.app_check_mark).getVisibility());
    }

    @Test
    public void setsAPictureAsAnItemsIcon() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap red = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The picker hands the picture to the crop screen; its square crop is confirmed.
        final CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().putExtra("key_uri", Uri.fromFile(picture).toString())).setup().get();
        // Idling for 400 ms lets the crop screen load and lay out the picture before Confirm is
        // tapped.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        crop.findViewById(R.id.btn_confirm).performClick();
        waitFor("the crop to finish", () -> crop.isFinishing());
        Intent cropped = org.robolectric.Shadows.shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(crop).getResultCode());
        File result = new File(cropped.getStringExtra("key_image"));
        // A non-empty file shows the crop really wrote its output.
        assertTrue(result.length() > 0);

        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long id = homeItem(cr);
        byte[] before = icon(cr, id);

        final ParentAppDialogActivity host = Robolectric.buildActivity(ParentAppDialogActivity.class,
                new Intent().putExtra("id", (int) id)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(host.getFragmentManager().findFragmentByTag("dialog") instanceof IconPickerDialog);
        // The crop's result is delivered straight to the host with request code 100, passing the
        // item's id and the cropped file as a file URI string.
        host.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("id", (int) id).putExtra("key_image", Uri.fromFile(result).toString()));
        waitFor("the picker to finish", () -> host.isFinishing());
        // The stored blob no longer equals the blank 8x8 icon, so the picture was written to the
        // row.
        assertFalse(Arrays.equals(before, icon(cr, id)));
    }
}
