/*
 * Reports whether the running platform is new enough for ApiClient's requests.
 */
package jp.obtenor.library.ccphlibrary;

import android.os.Build;

public class VersionChecker {
    /**
     * API level 15 以上か
     */
    protected static boolean isApiSupported() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
}
