package jp.obtenor.app.cocoppa.home;

import android.content.res.Resources;

/**
 * Converts density-independent sizes to pixels for the device's display.
 */
public class DensityUtil {

    public static int dpToPx(double dp) {
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
