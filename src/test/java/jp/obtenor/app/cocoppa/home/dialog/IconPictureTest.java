package jp.obtenor.app.cocoppa.home.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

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
import jp.obtenor.app.cocoppa.CoreTestSupport;

/**
 * Home dialogs: a picked picture is cropped (CropImageActivity) and set as the icon of a home
 * screen item through the icon picker's host (ParentAppDialogActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class IconPictureTest extends CoreTestSupport {

    private static byte[] icon(ContentResolver cr, long id) {
        Cursor c = cr.query(Favorites.CONTENT_URI, null, "_id=?", new String[] {String.valueOf(id)}, null);
        c.moveToFirst();
        byte[] icon = c.getBlob(c.getColumnIndex(Favorites.ICON));
        c.close();
        return icon;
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
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        crop.findViewById(R.id.btn_confirm).performClick();
        waitFor("the crop to finish", () -> crop.isFinishing());
        Intent cropped = org.robolectric.Shadows.shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(crop).getResultCode());
        File result = new File(cropped.getStringExtra("key_image"));
        assertTrue(result.length() > 0);

        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(Favorites.TITLE, "Alpha");
        row.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_SHORTCUT);
        row.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        row.put(Favorites.SCREEN, 0);
        ItemInfo.writeBitmap(row, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        long id = ContentUris.parseId(cr.insert(Favorites.CONTENT_URI, row));
        byte[] before = icon(cr, id);

        final ParentAppDialogActivity host = Robolectric.buildActivity(ParentAppDialogActivity.class,
                new Intent().putExtra("id", (int) id)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(host.getFragmentManager().findFragmentByTag("dialog") instanceof IconPickerDialog);
        host.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("id", (int) id).putExtra("key_image", Uri.fromFile(result).toString()));
        waitFor("the picker to finish", () -> host.isFinishing());
        assertFalse(Arrays.equals(before, icon(cr, id)));
    }
}
