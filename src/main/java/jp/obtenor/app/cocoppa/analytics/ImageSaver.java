/*
 * Writes a bitmap to a JPEG file and then asks the media scanner to index that file. saveBitmap
 * builds a timestamped file name under a directory taken from a string resource, through
 * StorageUtil, and hands it to saveBitmapToFile. saveBitmapToFile writes only when external
 * storage is mounted and passes the caller's listener to the scan.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.StorageUtil;

public class ImageSaver {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Uri saveBitmap(Bitmap bitmap, MediaScannerConnection.OnScanCompletedListener listener) {
        // The file name is the millisecond clock plus .jpg, so two saves in the same millisecond
        // get the same path, and the later write replaces the earlier file.
        String path = StorageUtil.createDirAndGetPath(MyApplication.getContext().getString(R.string.pfkey_default_cocopic_directory),
                MyApplication.getContext().getString(R.string.pfkey_default_cocopic_directory)
                        + System.currentTimeMillis() + ".jpg");
        return saveBitmapToFile(bitmap, path, listener);
    }

    public static Uri saveBitmapToFile(Bitmap bitmap, String path, MediaScannerConnection.OnScanCompletedListener listener) {
        // When storage is not mounted, nothing is written and the listener is never called.
        if (isExternalStorageMounted()) {
            FileOutputStream fis = null;
            try {
                fis = new FileOutputStream(path);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality; the whole image is encoded in memory
                // first and then written in a single call.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                fis.write(stream.toByteArray());
                fis.close();

                // The scan starts only after the file is closed, so the scanner reads the complete
                // file; the listener gets the scan result.
                MediaScannerConnection.scanFile(MyApplication.getContext(), new String[]{path},
                        new String[]{"image/jpeg"}, listener);

            } catch (IOException e) {
                e.printStackTrace();
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }
}
