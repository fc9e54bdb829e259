/*
 * Creates dirPath under the external storage root when it is absent and returns filePath appended
 * to that same root; both arguments are appended without a separator.
 */
package jp.obtenor.app.cocoppa.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static String createDirAndGetPath(String dirPath, String filePath) {
        File mkDir = new File(Environment.getExternalStorageDirectory().getPath() + dirPath);
        if (!mkDir.exists()) mkDir.mkdirs();
        return Environment.getExternalStorageDirectory().getPath() + filePath;
    }
}
