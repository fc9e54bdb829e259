package jp.obtenor.app.cocoppa.home.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.log.AppLog;

/**
 * Writes bitmaps to files and bytes, and cuts icon images to their shapes.
 */
public class BitmapSaver {

    private static final String TAG = "BitmapSaver";

    /** Saves the bitmap as a PNG file; false when it could not be written. */
    public static boolean save(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 100);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            AppLog.error(TAG, "save failed: " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Records that the wallpaper images were saved anew, so the home screen reloads them.
     */
    public static void save(Context context) {
        ThemerPrefs.setWallpaperChangeTime(System.currentTimeMillis());
        ThemerPrefs.setNeedWallpaperReload(true);
    }

    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A mutable ARGB copy that can be written with its transparency. */
    public static Bitmap prepareForSave(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.isMutable()) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** An icon image made square (centre crop), ready to save. */
    public static Bitmap process(Bitmap bitmap) {
        return prepareForSave(toOneToOneShape(bitmap));
    }

    /** The centre square of the image. */
    public static Bitmap toOneToOneShape(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        if (w == h) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
    }

    /** The square image with rounded corners, filling the whole icon. */
    public static Bitmap toSquareFullShape(Bitmap bitmap) {
        Bitmap square = toOneToOneShape(bitmap);
        int side = square.getWidth();
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = side / 6f;
        canvas.drawRoundRect(new RectF(0, 0, side, side), r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return out;
    }

    /** The image cut by the alpha of the mask drawable maskResId, scaled to the image. */
    public static Bitmap toMaskedShape(Bitmap bitmap, int maskResId, Resources res) {
        Bitmap mask = BitmapFactory.decodeResource(res, maskResId);
        if (mask == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), new Rect(0, 0, w, h), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        mask.recycle();
        return out;
    }
}
