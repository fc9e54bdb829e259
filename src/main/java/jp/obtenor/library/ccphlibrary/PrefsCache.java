/*
 * Stores a JSON string in a private shared-preferences file under the given key, with the current
 * time in milliseconds under key plus "/time", each committed separately.
 */
package jp.obtenor.library.ccphlibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsCache {

    protected static void saveToCache(Context context, String json, String key) {
        SharedPreferences sp = context.getSharedPreferences("ccph_library_pfname", Context.MODE_PRIVATE);
        sp.edit().putString(key, json).commit();
        sp.edit().putLong(key + "/time", System.currentTimeMillis()).commit();
    }


}
