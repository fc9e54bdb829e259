/*
 * Records unlocked theme ids and a reviewed flag as one JSON object, stored both in shared
 * preferences under key_unlock and in a file in a hidden folder of the base directory.
 * getUnlockInfo reads preferences first and falls back to the file, copying what it finds into
 * preferences. saveUnlock adds an id, rewrites both copies and keeps the object in memory, and the
 * query methods build on getUnlockInfo.
 */
package jp.obtenor.app.cocoppa.home.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.themestore.model.Unlock;

public class UnlockManager {

    private static final String UNLOCK_DIR = StoragePaths.getBaseDir() + "/.unlock/";

    /**
     * Set only by a successful saveUnlock; getUnlockInfo returns it as is when present.
     */
    private static Unlock cachedUnlock;

    public static Unlock getUnlockInfo() {

        if (cachedUnlock != null) {
            return cachedUnlock;
        }

        SharedPreferences prefs = ThemerPrefs.getPrefs();

        String unlockInfoJson = prefs.getString("key_unlock", "");

        if (TextUtils.isEmpty(unlockInfoJson)) {
            String pf = UNLOCK_DIR + "/unlock.ccpl";
            try {
                BufferedReader br = new BufferedReader(new FileReader(pf));

                // Lines are joined without separators, which keeps JSON valid because line breaks
                // between tokens are only whitespace; a missing file falls into the catch and
                // leaves the string empty.
                while (br.ready()) {
                    unlockInfoJson += br.readLine();
                }

            } catch (Exception e) {

            }

            if (!TextUtils.isEmpty(unlockInfoJson)) {
                prefs.edit()
                        .putString("key_unlock", unlockInfoJson)
                        .commit();
            }
        }
        // With nothing in either store the string is empty, and Gson returns null for it, which
        // callers read as no unlocks.
        return new Gson().fromJson(unlockInfoJson, Unlock.class);
    }

    public static boolean isReviewed() {

        Unlock unlock = UnlockManager.getUnlockInfo();
        return unlock != null ? unlock.isReviewed : false;
    }

    public static boolean isThemeUnlocked(long themeServerId) {

        Unlock unlock = UnlockManager.getUnlockInfo();
        if (unlock != null) {
            for (long id : unlock.themeIdList) {
                if (themeServerId == id) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean unlockTheme(long themeServerId) {
        return saveUnlock(themeServerId, false);
    }

    public static boolean saveUnlock(long themeServerId, boolean isReviewed) {

        // Zero and negative ids are rejected before anything is read or written.
        if (themeServerId <= 0) {
            return false;
        }

        Unlock unlock = UnlockManager.getUnlockInfo();
        if (unlock == null) {
            unlock = new Unlock();
        }

        if (!unlock.themeIdList.contains(themeServerId)) {
            unlock.themeIdList.add(themeServerId);
        }

        // The flag can only be raised here; passing false keeps an earlier true.
        if (isReviewed) {
            unlock.isReviewed = isReviewed;
        }

        Gson gson = new Gson();
        String json = gson.toJson(unlock, Unlock.class);

        ThemerPrefs.getPrefs().edit().putString("key_unlock", json).commit();

        File unlockFolder = new File(UNLOCK_DIR);
        if (!unlockFolder.exists()) {
            unlockFolder.mkdirs();
        }

        File file = new File(unlockFolder, "unlock.ccpl");
        // The old file is deleted because the stream below opens in append mode; deleting it
        // leaves only the new JSON.
        if (file.exists()) {
            file.delete();
        }

        // An empty .nomedia file tells the Android media scanner to skip this folder.
        File noMediaFile = new File(unlockFolder, ".nomedia");
        try {
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }

            FileOutputStream fileout = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(fileout, "UTF-8");
            BufferedWriter fbw = new BufferedWriter(writer);
            fbw.write(json);
            fbw.flush();
            fbw.close();
        } catch (Exception e) {
            // Preferences already hold the new state, so a file failure returns false while
            // leaving the in-memory copy unchanged.
            return false;
        }

        cachedUnlock = unlock;
        return true;
    }
}
