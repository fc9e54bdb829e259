/*
 * Keeps a trial count for each of the "icon" and "wp" kinds. The count is stored in
 * SharedPreferences and mirrored to a small file per kind, whose path comes from
 * StorageUtil.createDirAndGetPath. setTrialCount writes both copies. getTrialCount prefers the
 * preference and reads the file only when the preference is missing or negative. Any other kind
 * string is ignored by the setter and yields 0 from getTrialCount.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.util.StorageUtil;

public class TrialCounter {

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Reads the mirrored count for one kind, or returns -1 when the file is missing, unreadable or
     * not a number. An unknown kind leaves the path empty, so opening it throws and the result is
     * also -1.
     */
    public static int readTrialCountFile(String trialKind) {
        // Only the first byte of the file is read and parsed, so this method can return only 0 to
        // 9 or the -1 fallback.
        byte[] data_t = new byte[1];
        String uuidFilePath = "";

        if (trialKind.equals("icon")) {
            uuidFilePath = StorageUtil.createDirAndGetPath(
                    "/CocoPPa/", "/CocoPPa/data_tc_i");
        } else if (trialKind.equals("wp")) {
            uuidFilePath = StorageUtil.createDirAndGetPath(
                    "/CocoPPa/", "/CocoPPa/data_tc_w");
        }

        int return_t = -1;
        try {
            FileInputStream fis = new FileInputStream(uuidFilePath);
            fis.read(data_t);
            String str = new String(data_t, "UTF-8");
            fis.close();
            return_t = Integer.parseInt(str);
        } catch (Exception e) {
            // missing or unreadable file: keep -1
        }

        return return_t;
    }

    /**
     * Returns true only when external storage is mounted and the file was written. The count
     * replaces any earlier content as decimal text. An unknown kind leaves the path empty, so
     * opening it fails and false is returned.
     */
    public static boolean writeTrialCountFile(String trialKind,
            int trialCount) {
        boolean result = false;
        if (isStorageMounted()) {

            String uuidFilePath = "";
            if (trialKind.equals("icon")) {
                uuidFilePath = StorageUtil.createDirAndGetPath(
                        "/CocoPPa/",
                        "/CocoPPa/data_tc_i");
            } else if (trialKind.equals("wp")) {
                uuidFilePath = StorageUtil.createDirAndGetPath(
                        "/CocoPPa/",
                        "/CocoPPa/data_tc_w");
            }
            try {
                FileOutputStream fos = new FileOutputStream(uuidFilePath);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(String.valueOf(trialCount));
                bw.flush();
                bw.close();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * A stored preference of 0 or more wins. A missing key reads as -1 and sends the lookup to the
     * file, which may itself return -1.
     */
    public static int getTrialCount(String trialKind) {
        int trialCount = 0;
        if (trialKind.equals("icon")) {
            if (MyApplication.getPrefs().getInt(
                    "trial_count_icon",
                    -1) < 0) {
                trialCount = readTrialCountFile(trialKind);
            } else {
                trialCount = MyApplication.getPrefs().getInt(
                        "trial_count_icon",
                        -1);
            }
        } else if (trialKind.equals("wp")) {
            if (MyApplication.getPrefs()
                    .getInt("trial_count_wp", -1) < 0) {
                trialCount = readTrialCountFile(trialKind);
            } else {
                trialCount = MyApplication.getPrefs().getInt(
                        "trial_count_wp",
                        -1);
            }
        }

        return trialCount;
    }

    public static void setTrialCount(String trialKind, int trialCount) {
        if (trialKind.equals("icon")) {
            MyApplication.getPrefs().edit()
                    .putInt("trial_count_icon", trialCount)
                    .commit();
        } else if (trialKind.equals("wp")) {
            MyApplication.getPrefs().edit()
                    .putInt("trial_count_wp", trialCount).commit();
        }
        // The file write runs after the preference commit and its result is ignored, so a count
        // can be in preferences even when the mirror fails.
        writeTrialCountFile(trialKind, trialCount);
    }

}
