/*
 * Sets a wallpaper from an image URL in the launching intent, using the storage URL extra when it
 * is non-empty. The image is loaded behind a progress dialog, and a wallpaper mode is picked from
 * two launcher settings. Modes 0 and 1 go straight to the cropper (request 100). Mode 2 broadcasts
 * a screen-capture request; when "complete_save_capture_intent" arrives, screen selection is
 * started (request 101), and its result starts the crop. The crop result writes the mode settings,
 * copies the cropped file to wall<screen>.png and broadcasts a reload. The receiver registered in
 * onCreate is released in onDestroy.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import jp.obtenor.app.cocoppa.home.customwallpaper.crop.CropImage;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

public class DirectWallpaperSettingActivity extends Activity {
    private ProgressDialog progressDialog;
    private Bitmap wallpaperBitmap;

    /**
     * Screen index used in the output file name; stays 0 unless screen selection returns another
     * value.
     */
    private int selectedScreen = 0;
    /**
     * Set to 0, 1 or 2 when the image loads. If both settings are false, no branch matches and it
     * keeps its default of 0.
     */
    private int wallpaperMode;

    private SelectScreenReceiver selectScreenReceiver;
    private boolean isCcpl = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StoragePaths.initDirectories(this);
        String url = getIntent().getStringExtra("key_image_url");
        // The storage URL replaces the image URL only when it is present and non-empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("key_strage_url"))){
            url = getIntent().getStringExtra("key_strage_url");
        }

        isCcpl = getIntent().getBooleanExtra("key_is_ccpl", false);

        selectScreenReceiver = new SelectScreenReceiver();
        // Registered before loading, because the multiple-wallpaper path waits for this broadcast.
        registerReceiver(selectScreenReceiver, new IntentFilter("complete_save_capture_intent"));

        progressDialog = StoreApi.createProgressDialog(this);
        progressDialog.show();
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap is handled like a failed load: close the dialog and finish.
                if (loadedImage != null){
                    wallpaperBitmap = loadedImage;
                    boolean wallpaperMultiple = LauncherPrefs.Settings.HomeScreenSettings.isWallpaperMultiMode(DirectWallpaperSettingActivity.this);
                    boolean wallpaperLock = LauncherPrefs.Settings.HomeScreenSettings.isWallpaperScrolling(DirectWallpaperSettingActivity.this);
                    if (wallpaperMultiple && !wallpaperLock) {//固定
                        wallpaperMode = 0;
                    } else if (wallpaperMultiple && wallpaperLock) {//複数
                        wallpaperMode = 2;
                    } else if (!wallpaperMultiple && wallpaperLock) {//スクロール
                        wallpaperMode = 1;
                    }

                    AppLog.debug("wallpapermode", String.valueOf(wallpaperMode));

                    // Mode 2 does not crop yet; the crop runs later, from onActivityResult, once a
                    // screen has been chosen.
                    if (wallpaperMode != 2){//固定、スクロールの場合はクロップへ
                        cropWallpaper();
                    } else {//複数の場合はスクリーン選択
                        try {
                            // Any exception from dismiss is ignored so the broadcast or finish
                            // still runs.
                            progressDialog.dismiss();
                        } catch (Exception e) {}
                        Intent intent = new Intent("screen_capture_intent");
                        sendBroadcast(intent);
                    }
                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {}
                    finish();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {}
                finish();
            }
        });
    }

    /**
     * 壁紙クロップの実行
     */
    private void cropWallpaper() {
        // The bitmap is written as JPEG at quality 90 to a fixed temp file, replacing any earlier
        // one. If the write fails, the stream is closed and the activity finishes before the
        // cropper starts.
        File file = new File(StoragePaths.getTmpWallpaperDir(), "temp_wall.pic");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (isCcpl){
                format = Bitmap.CompressFormat.JPEG;
            }
            wallpaperBitmap.compress(format, 90, fos);
            fos.close();
        } catch (Exception e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {}
            }
            e.printStackTrace();
            finish();
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int xOutput = LauncherPrefs.Settings.HomeScreenSettings.getAvailableX(this);
        int yOutput = LauncherPrefs.Settings.HomeScreenSettings.getAvailableY(this);

        Intent newIntent = new Intent(this, CropImage.class);
        newIntent.putExtra("image-path", file.getPath());
        newIntent.putExtra("is_ccpl", isCcpl);
        newIntent.putExtra("scale", true);
        // Mode 1 crops a square the size of the available height. For example, 1080x1920 gives an
        // aspect and output of 1920x1920, while the other modes use 1080x1920.
        if (wallpaperMode != 1) {//固定、複数の場合は画面サイズでアスペクト
            newIntent.putExtra("aspectX", xOutput);
            newIntent.putExtra("aspectY", yOutput);
            newIntent.putExtra("outputX", xOutput);
            newIntent.putExtra("outputY", yOutput);
        } else {//スクロールの場合は画面高さを正方形でアスペクト
            newIntent.putExtra("aspectX", yOutput);
            newIntent.putExtra("aspectY", yOutput);
            newIntent.putExtra("outputX", yOutput);
            newIntent.putExtra("outputY", yOutput);
        }
        newIntent.putExtra("wallpaper_mode", wallpaperMode);
        newIntent.putExtra("availableX", xOutput);
        startActivityForResult(newIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // Results other than RESULT_OK, including a cancelled crop or screen selection, finish
            // the activity below.
            if (100 == requestCode) {//クロップからの戻り時
                try {
                    String srcFile = data.getStringExtra("image-path");
                    if (srcFile == null) {
                        return;
                    }
                    // The returned mode defaults to 1. Mode 0 stores scrolling off and multi on,
                    // mode 1 stores scrolling on and multi off, and mode 2 stores both on.
                    int mode = data.getIntExtra("wallpaper_mode", 1);

                    SharedPreferences shepref = getSharedPreferences("jp.obtenor.app.cocoppa.home_launcher_settings_preferences", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor edit = shepref.edit();
                    if (mode == 0){
                        edit.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_scrolling", false);
                    } else {
                        edit.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_scrolling", true);
                    }
                    if (mode == 1) {
                        edit.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", false);
                    }else {
                        edit.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", true);
                    }
                    // commit writes synchronously, so the settings are saved before the reload
                    // broadcast.
                    edit.commit();

                    new File(srcFile);
                    // The destination name comes from selectedScreen; screen 2, for example, gives
                    // wall2.png.
                    File outFile = new File(StoragePaths.getPrefsDir(), "/wall" + selectedScreen + ".png");
                    // This uses the mode chosen when the image loaded, not the mode returned from
                    // the crop.
                    if (wallpaperMode == 2){	// 複数
                        SharedPreferences sp = getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
                        // The stored set is a set of paths, so cropping the same screen again adds
                        // no duplicate entry.
                        Set<String> wallpaperSet = sp.getStringSet("wallpaper", new HashSet<String>());
                        SharedPreferences.Editor spe = sp.edit();
                        spe.remove("wallpaper");
                        spe.commit();
                        wallpaperSet.add(StoragePaths.getPrefsDir() + "/wall" + selectedScreen + ".png");
                        spe.putStringSet("wallpaper", wallpaperSet);
                        spe.commit();
                    }
                    // The cropped file is copied to its final location before the reload is
                    // broadcast.
                    FileUtils.copyFile(srcFile, outFile.getCanonicalPath());

                    Intent msg = new Intent("wallpaper_reload");
                    sendBroadcast(msg);
                    setResult(RESULT_OK);

                    Intent restart = new Intent("kill");
                    sendBroadcast(restart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (101 == requestCode){//スクリーン選択からの戻り
                // The chosen screen is stored before cropping so the result is saved under that
                // screen's file name. The early return keeps the activity open for the crop
                // result.
                selectedScreen = data.getExtras().getInt("select_screen");
                cropWallpaper();
                return;
            }

            finish();
        } else {//キャンセルされたら終了
            finish();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(selectScreenReceiver);
    }

    /**
     * スクリーンキャプチャ処理からの戻りハンドリング
     *
     */
    public final class SelectScreenReceiver extends BroadcastReceiver {
        /**
         * Each capture-complete broadcast opens screen selection, whose result comes back as
         * request 101.
         */
        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            Intent intent = new Intent(DirectWallpaperSettingActivity.this, SelectScreenActivity.class);
            startActivityForResult(intent, 101);
        }
    }

}
