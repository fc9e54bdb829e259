/*
 * Shows an icon picker dialog for a launcher item and stores a picked image as that item's icon.
 * onResume shows IconPickerDialog once, built from the id and key_drawer extras. A result with
 * request code 100 must carry the item id and an image path in key_image. The image is loaded
 * asynchronously with Universal Image Loader and, if the result asks for it, cut to the
 * square-full shape. It is then written to the item's favorites row, and the activity finishes
 * with RESULT_OK.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.LauncherContract;
import jp.obtenor.app.cocoppa.home.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;

public class ParentAppDialogActivity extends BaseStoreActivity {
    private IconPickerDialog dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_parentapp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the dialog from being shown again on every resume.
        if (dialogFragment == null) {
            dialogFragment = IconPickerDialog.newInstance(getIntent().getIntExtra("id", 0), getIntent().getBooleanExtra("key_drawer", false));
            dialogFragment.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 100) {

            if (dialogFragment == null) {
                return;
            }

            final Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }

            final int id = extras.getInt("id");
            final ItemInfo item = loadItem(id, this);
            if (item == null) {
                return;
            }
            String imagePath = extras.getString("key_image");

            // The dialog is dismissed and the icon saved only when loading completes; on failure
            // nothing happens.
            ImageLoader.getInstance().loadImage(imagePath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                    dialogFragment.dismiss();
                    Bitmap res = bmp;
                    // key_cocoppa in the result extras asks for the square-full shape.
                    if (extras.getBoolean("key_cocoppa", false)) {
                        res = BitmapSaver.toSquareFullShape(bmp);
                    }
                    saveImageToItem(item, res);
                }
            });

        }
    }

    /**
     * Writes the item's title and bitmap into its favorites row, then finishes with RESULT_OK.
     */
    protected void saveImageToItem(ItemInfo item, Bitmap bmp) {
        ContentValues values = new ContentValues();
        ContentResolver cr = getContentResolver();

        Uri uri = LauncherContract.Favorites.getContentUri(item.id, false);
        values.put("title", item.title);
        ItemInfo.writeBitmap(values, bmp);
        cr.update(uri, values, null, null);

        ThemerPrefs.setDrawerReloadWorkspace(true);

        setResult(RESULT_OK);
        finish();

    }

    /**
     * Returns the favorites row with the given _id as an ItemInfo, or null if there is no such row
     * or it can't be parsed; the cursor is closed whenever the query returned one.
     */
    protected ItemInfo loadItem(int id, Context context) {
        ItemInfo ret = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Search by ID
            String[] selectionArgs = new String[]{"" + id};
            cursor = cr.query(LauncherContract.Favorites.CONTENT_URI, null, "_id=?", selectionArgs, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    ret = new ItemInfo(cursor);
                } catch (Exception e) {
                    AppLog.debug("error", e.toString());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

}
