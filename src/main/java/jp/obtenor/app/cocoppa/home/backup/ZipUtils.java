/*
 * Unpacks a zip archive into a target directory entry by entry, checking each entry's resolved
 * path against that directory before anything is written for it, making directories as they are
 * met and copying file entries out of the archive stream.
 */
package jp.obtenor.app.cocoppa.home.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.log.AppLog;

/**
 * Unpacks theme archives.
 */
public class ZipUtils {

    /**
     * Unpacks zipDir/zipName into destDir. An entry whose path would leave destDir stops the
     * unpacking; false when the archive could not be read or was refused.
     */
    public static boolean unzipFileSafely(String destDir, String zipName, String zipDir) {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipInputStream zin = null;
        try {
            // The trailing separator matters: with root "/x/themes/", an entry resolving to
            // "/x/themes2/a" fails startsWith, where a bare "/x/themes" prefix would let it pass.
            String root = dest.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(new File(zipDir, zipName)));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    AppLog.debug("ZipUtils", "refused entry " + entry.getName());
                    // Entries written before the refused one remain on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    // zin stays open here so that getNextEntry can move on to the next entry; only
                    // the file stream is closed for each entry.
                    OutputStream os = new FileOutputStream(out);
                    try {
                        FileUtils.copyStream(zin, os);
                    } finally {
                        os.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            AppLog.error("ZipUtils", "unzip failed: " + zipName, e);
            return false;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
