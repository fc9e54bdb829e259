/*
 * Static helpers for the tutorial: decoding asset bitmaps, pruning dead sprites, converting an
 * angle, and choosing a language suffix for localized assets.
 */
package jp.obtenor.app.cocoppa.tutorial.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TutorialUtils {
    public static final Paint sharedPaint = new Paint();
    /**
     * Returns null on any failure, such as a missing asset or undecodable data, because exceptions
     * are swallowed; the stream is closed either way.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    public static void removeDead(List<Sprite> sprites) {
        for(Iterator<Sprite> iterator = sprites.iterator(); iterator.hasNext();) {
            Sprite s = iterator.next();
            if(!s.alive) {
                iterator.remove();
            }
        }
    }

    /**
     * 度からラジアンに変換する（90度ずらす）。
     */
    public static float toRadians(float angle) {
        // Subtracts 90 before converting, so 90 maps to 0 and 0 maps to about -1.571.
        return (float) ( ( angle - 90 ) * Math.PI / 180.0 );
    }


    public static String getLanguageCode() {
        // Tests substrings of the locale string in order, and the first hit wins. The legacy code
        // in for Indonesian yields id. zh_TW is tested before zh, so Taiwan gets zh and other
        // Chinese locales get zhs.
        String locale = Locale.getDefault().toString();
        if(locale.contains("de")) {
            return "de";
        } else if(locale.contains("es")) {
            return "es";
        } else if(locale.contains("fr")) {
            return "fr";
        } else if(locale.contains("in")) {
            return "id";
        } else if(locale.contains("ja")) {
            return "ja";
        } else if(locale.contains("ko")) {
            return "ko";
        } else if(locale.contains("pt")) {
            return "ptbr";
        } else if(locale.contains("zh_TW")) {
            return "zh";
        } else if(locale.contains("zh")) {
            return "zhs";
        } else {
            return "en";
        }
    }
}
