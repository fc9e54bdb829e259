/*
 * Replaces the typeface of every TextView in a view tree with a font loaded from the app's assets,
 * choosing the asset by the current typeface's style. applyFontRecursively walks the tree,
 * resolveFont maps the style to a FontStyle, and loadFont builds each asset typeface once and
 * keeps it in a static map shared by all calls.
 */
package jp.obtenor.app.cocoppa.home.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

public final class FontHelper {
    private enum FontStyle {
        BOLD("fonts/Roboto-BoldCondensed.ttf"),
        NORMAL("fonts/Roboto-Condensed.ttf"),
        LIGHT("fonts/Roboto-Light.ttf");

        private final String fontPath;

        private FontStyle(String fontPath) {
            this.fontPath = fontPath;
        }

        public String getFontPath() {
            return fontPath;
        }
    }

    /**
     * Holds at most one Typeface per FontStyle, filled on first use; being static, loaded
     * typefaces stay for the life of the class.
     */
    private static Map<FontStyle, Typeface> typefaceCache =
            new EnumMap<FontStyle, Typeface>(FontStyle.class);

    private static Typeface loadFont(Context mContext, FontStyle fontStyle) {
        String path = fontStyle.getFontPath();
        if (!typefaceCache.containsKey(fontStyle)) {
            typefaceCache.put(fontStyle, Typeface.createFromAsset(mContext.getAssets(), path));
        }

        return typefaceCache.get(fontStyle);
    }

    private static Typeface resolveFont(Context mContext, Typeface typeface) {
        FontStyle fontStyle = null;
        if (typeface == null) {
            fontStyle = FontStyle.NORMAL;
        } else {
            // Only NORMAL and BOLD are mapped, and LIGHT is never chosen here; any other style,
            // such as italic, leaves fontStyle null so the TextView keeps its existing typeface.
            switch (typeface.getStyle()) {
                case Typeface.NORMAL:
                    fontStyle = FontStyle.NORMAL;
                    break;
                case Typeface.BOLD:
                    fontStyle = FontStyle.BOLD;
                    break;
            }
        }

        return fontStyle != null ? loadFont(mContext, fontStyle) : typeface;
    }

    public static void applyFontRecursively(Context context, View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyFontRecursively(context, ((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            Typeface oldTypeface = ((TextView) view).getTypeface();
            Typeface newTypeface = resolveFont(context, oldTypeface);

            ((TextView) view).setTypeface(newTypeface);
        }
    }
}
