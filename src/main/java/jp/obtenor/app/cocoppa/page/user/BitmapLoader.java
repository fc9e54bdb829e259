package jp.obtenor.app.cocoppa.page.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps that ship inside the app package (paths such as "assets/x.png"), without a Context.
 */
public class BitmapLoader {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }

    /**
     * Decodes the packaged file at path with the given options, or returns null when it is missing.
     */
    public static Bitmap loadBitmap(String path, BitmapFactory.Options options) {
        InputStream in = BitmapLoader.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
