/*
 * Keeps country flag images as PNG files in a flag folder under the app's internal files
 * directory, one file per country code. downloadFlagImage fetches a bitmap from flagPath in the
 * background through ImageLoadTask and passes it to saveFlagImage. loadFlagImage and hasFlagImage
 * later read that same file with no network access. saveFlagImage and flagFilePath each build the
 * path themselves, so both must give the same result, for example <filesDir>/flag/JP.png for code
 * JP.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StringUtil;

public class FlagImageCache {

    public static void downloadFlagImage(final String countryCode, String flagPath) {
        new ImageLoadTask(MyApplication.getContext(), flagPath, 1, false, new ImageLoadTask.ImageResultListener() {
            @Override
            public void getImageExcute(Bitmap downloadImageBitmap) {
                // A null bitmap writes nothing, so hasFlagImage stays false for that code.
                if (downloadImageBitmap != null) {
                    // 国旗画像をキャッシュする
                    FlagImageCache.saveFlagImage(countryCode,downloadImageBitmap);
                }
            }
        }).execute();
    }

    private static void saveFlagImage(String countryCode,Bitmap bmp) {
        String saveDir = MyApplication.getContext().getFilesDir().getPath() + "/flag/";

        // フォルダ作成
        File file = new File(saveDir);
        if (!file.exists()) {
            // mkdir creates only this last folder; getFilesDir has already created the files
            // directory.
            file.mkdir();
        }

        // 保存処理
        try {
            String fileName = countryCode+".png";

            FileOutputStream outStream = new FileOutputStream(new File(saveDir, fileName));
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);

            // 終了処理
            outStream.close();

        } catch (FileNotFoundException e) {
            Logger.logWarning("FileNotFoundException:" + e.toString());
        } catch (IOException e) {
            Logger.logWarning("IOException:" + e.toString());
        }
    }

    public static Bitmap loadFlagImage(String countryCode){
        Bitmap bm = null;
        // Returns null for a blank code, a missing file, or a file that BitmapFactory cannot
        // decode.
        if(!StringUtil.isBlank(countryCode)){
            String path = flagFilePath(countryCode);
            File file = new File(path);
            if(file.exists()){
                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return bm;
    }

    private static String flagFilePath(String countryCode){
        return MyApplication.getContext().getFilesDir()
                + "/flag/"
                + countryCode + ".png";
    }

    public static boolean hasFlagImage(String countryCode){
        String path = flagFilePath(countryCode);
        File file = new File(path);
        return file.exists();
    }

}
