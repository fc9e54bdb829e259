/*
 * Helpers for sharing a work. They build share text and preview links for the type keys icon, wp
 * and hs, and build an ACTION_SEND intent aimed at a chosen installed app when one matches. They
 * also load an image in the background, shrink it to 70% and optionally stamp a watermark across
 * its middle, and name and purge temporary jpg files under /.cocoppa/. createTempImagePath and
 * clearTempImages both use that same directory.
 */
package jp.obtenor.app.cocoppa.extra.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.extra.share.ShareFragment.ImageCallback;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.search2.SearchUrls;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StorageUtil;

public class ShareUtils {

    /**
     * Each key is compared with the type string callers pass in; baseUrl followed by the item id
     * forms the preview link for that type.
     */
    private enum SharePreviewType {
        ICON("icon", "http://share.example/icon/preview/", R.string.share_title_preview_icon, R.string.share_desc_preview_icon),
        WP("wp", "http://share.example/wp/preview/", R.string.share_title_preview_wall, R.string.share_desc_preview_wall),
        HS("hs", "http://share.example/hs/preview/", R.string.share_title_preview_hs, R.string.share_desc_preview_hs),
        ;
        public String key;
        public String baseUrl;
        public int titleResId;
        public int descResId;

        private SharePreviewType(String key, String baseUrl, int titleResId, int descResId) {
            this.key = key;
            this.baseUrl = baseUrl;
            this.titleResId = titleResId;
            this.descResId = descResId;
        }
    }

    public static final StringBuffer buildShareText(Context context, String type, long id, long userId) {
        StringBuffer buffer = new StringBuffer();
        for (SharePreviewType urlType : SharePreviewType.values()) {
            if (urlType.key.equals(type)) {
                // Another user's work gets the title string; the current user's own work gets the
                // longer description string instead.
                if (userId != UserPrefs.getUserId()) {
                    //自作品ではない場合
                    buffer.append(context.getString(urlType.titleResId));
                }else {
                    //自作品の場合は共有説明文をつける
                    buffer.append(context.getString(urlType.descResId));
                }
                buffer.append(" ");
                buffer.append(urlType.baseUrl).append(id);
                break;
            }
        }
        buffer.append(" ").append("#CocoPPa");
        return buffer;
    }

    /**
     * Same key lookup as buildShareText. An unknown type returns the bare site root with no id
     * appended.
     */
    public static final String buildShareUrl(String type, long id) {
        for (SharePreviewType urlType : SharePreviewType.values()) {
            if (urlType.key.equals(type)) {
                return urlType.baseUrl + id;
            }
        }
        return "http://share.example";
    }

    public static Intent createShareIntent(Context context, String packageName, String body, Uri imageUrl) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (TextUtils.isEmpty(body)) {
            intent.setType("image/*");
        }else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }


        // 指定パッケージのアプリが見つかれば、そのアクティビティを直接指定する
        if (!SearchUrls.packageName.equals(packageName)) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo app : apps) {
                if (app.activityInfo.packageName.equals(packageName)) {
                    intent.setClassName(packageName, app.activityInfo.name);
                    break;
                } 
            }
        }
        // The stream extra is attached whenever an image Uri is given, whichever MIME type was
        // chosen above.
        if (imageUrl != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUrl);
        }
        return intent;
    }

    /**
     * Returns at once; the result arrives later through callback. The callback receives null if
     * the image fails to load or memory runs out, and otherwise a new scaled (and possibly
     * watermarked) bitmap.
     */
    public static void shareImage(final Context context, String filePath, final String type, final boolean noWatermark, final ImageCallback callback) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        final Paint paint = new Paint();
        final Bitmap.Config config = Bitmap.Config.ARGB_8888;
        opt.inPreferredConfig = config;
        opt.inDither = true;
        paint.setFilterBitmap(true);
        final float scale = 0.7f;

        ImageLoadTask loadTask = new ImageLoadTask(context, filePath, opt, true, new ImageLoadTask.ImageResultListener() {
            @Override
            public void getImageExcute(Bitmap bitmap) {
                if (bitmap == null) {
                    callback.onResult(null);
                }else {
                    try {
                        // The target size and the matrix both scale by 0.7. For example, a
                        // 1000x800 image becomes 700x560 and the drawn image fills the new bitmap.
                        int thumbWidth = (int) (bitmap.getWidth() * 0.7);
                        int thumbHeight = (int) (bitmap.getHeight() * 0.7);
                        //ウォーターマーク合成のために一旦BitMap作成
                        Bitmap tmpBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, config);
                        Canvas tmpCanvas = new Canvas(tmpBitmap);
                        //縮小用の設定
                        Matrix mat = new Matrix();
                        mat.postScale(scale, scale);
                        tmpCanvas.drawBitmap(bitmap, mat, paint);
                        //kisekae以外 かつ ウォーターマークを入れない指定がない場合 ウォーターマークを中央に入れる
                        if (!type.equals("kisekae") && !noWatermark) {
                            Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
                            int wmWidth = watermark.getWidth();
                            int wmHeight = watermark.getHeight();
                            // The watermark is stretched to the full thumbnail width while keeping
                            // its aspect ratio. Example: a 700x560 thumbnail and a 400x100 mark
                            // give 700*100/400 = 175 (integer arithmetic before the float cast).
                            // The mark is then drawn from y=192.5 to 367.5, centred vertically.
                            float destHeight = (float) (thumbWidth * wmHeight / wmWidth);
                            tmpCanvas.drawBitmap(watermark, new Rect(0,0,wmWidth, wmHeight)
                            , new RectF(0,(thumbHeight-destHeight)/2, thumbWidth, (thumbHeight-destHeight)/2 + destHeight), paint);
                        }
                        callback.onResult(tmpBitmap);
                    } catch (OutOfMemoryError e) {
                        Logger.logWarning(e);
                        callback.onResult(null);
                    }
                }
            }
        });
        // Starts the background load; everything above in the listener runs only after the image
        // has been decoded.
        loadTask.execute();

    }
    
    /**
     * The current time in milliseconds makes the file name differ between calls, except for two
     * calls within the same millisecond.
     */
    public static String createTempImagePath() {
        return StorageUtil.createDirAndGetPath("/.cocoppa/", "/.cocoppa/" + System.currentTimeMillis()+"tmp.jpg");
    }
    
    /**
     * Deletes every entry directly inside the share directory and ignores each delete result.
     * Non-empty subdirectories are left in place, because File.delete fails on them, and listFiles
     * returning null skips the loop.
     */
    public static void clearTempImages(){
        File shareDir = new File(Environment.getExternalStorageDirectory().getPath()+"/.cocoppa/");
        if (shareDir != null && shareDir.exists() && shareDir.isDirectory()) {
            File[] files = shareDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

}
