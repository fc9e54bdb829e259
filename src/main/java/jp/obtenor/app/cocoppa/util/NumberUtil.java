/*
 * Formats numbers for display and converts between dp and pixels. The screen density is read once,
 * when the class loads, from the application context.
 */
package jp.obtenor.app.cocoppa.util;

import java.text.NumberFormat;
import java.util.Locale;

import jp.obtenor.app.cocoppa.MyApplication;

public class NumberUtil {
    static float density = MyApplication.getContext().getResources()
            .getDisplayMetrics().density;

    public static String formatWithCommas(long num) {
        return NumberFormat.getNumberInstance(Locale.US).format(num);
    }

    /**
     * Values are truncated, not rounded: 999 gives "999", 1,500 gives "1K", 2,500,000 gives "2M",
     * and 1,234,000,000 gives "1,234M". Negative numbers take the first branch.
     */
    public static String formatCompact(long num) {
        if (num < 1000L) {
            return String.valueOf(num);
        } else if (num < 1000000L) {
            return String.valueOf(num / 1000L) + "K";
        }
        else if (num < 1000000000L) {
            return String.valueOf(num / 1000000L) + "M";
        }

        return formatWithCommas(num / 1000000L) + "M";
    }


    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest integer; at
        // density 1.5, 11 dp gives 16.5 + 0.5, which is 17.
        return (int) (density*dp+0.5f);
    }

    public static int pxToDp(int px) {
        return (int) (px/density+0.5f);
    }

    /**
     * Returns true only for text that fits in an int, so "3000000000" and null both give false.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch(NumberFormatException e) {
            return false;
        } 
    }
}
