package jp.obtenor.app.cocoppa.page.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import jp.obtenor.app.cocoppa.util.BitmapUtil;

/**
 * Loads bitmaps that ship in the app's assets (paths such as "assets/x.png").
 */
public class BitmapLoader {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }

    /**
     * Decodes the asset at path with the given options, or returns null when it is missing.
     */
    public static Bitmap loadBitmap(String path, BitmapFactory.Options options) {
        return BitmapUtil.loadAssetBitmap(path, options);
    }
}
