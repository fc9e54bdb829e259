/*
 * Loads a bitmap from a path beginning with "assets/" or from a URL, and runs in one of two modes.
 * In load mode, set by the first two constructors, it may show a LoadingDialog and hands the
 * bitmap, which may be null, to the ImageResultListener. In save mode it shows a MessageDialog
 * titled with title and writes the bitmap as a quality-100 JPEG into the photo folder on external
 * storage. It then asks the media scanner to index the file, uses up one "wp" trial and may start
 * a WallpaperDownloadTask. Each save-mode run ends in exactly one of onSaved, onError or
 * onStorageMissing, and the follow callbacks may come in addition.
 */
package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EventListener;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.ImageSaver;
import jp.obtenor.app.cocoppa.analytics.TrialCounter;
import jp.obtenor.app.cocoppa.network.ApiClient;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.post.MessageDialog;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private Context context;

    private LoadingDialog dialog;

    private MessageDialog dialogFragment;

    private BitmapFactory.Options options;

    private String path;

    private ImageResultListener listener;

    private boolean showLoading = false;

    private FragmentActivity activity;

    private boolean showProgressFragment = false;

    private String title;

    private ImageLoadCallback callback;

    private boolean followAfterSave;

    private long userId;

    private boolean retryOnFail = false;

    public ImageLoadTask(Context context, String path, int ratio, boolean showLoading,
            ImageResultListener listener) {
        this.context = context;
        this.path = path;
        this.options = new BitmapFactory.Options();
        // inSampleSize shrinks the decode: a ratio of 4 gives a quarter of each dimension, which
        // is one sixteenth of the pixels.
        options.inSampleSize = ratio;
        this.showLoading = showLoading;
        this.listener = listener;
    }

    public ImageLoadTask(Context context, String path, BitmapFactory.Options options,
            boolean showLoading, ImageResultListener listener) {
        this.context = context;
        this.path = path;
        // The caller's Options object is used as is, not copied.
        this.options = options;
        this.showLoading = showLoading;
        this.listener = listener;
    }

    /**
     * Save mode. context, listener and options stay null, so only the callback is used. When
     * followAfterSave is set, the download of item userId is also reported after a successful save.
     */
    public ImageLoadTask(FragmentActivity activity, String path, boolean followAfterSave, long userId,
            String title, ImageLoadCallback callback) {
        this.showProgressFragment = true;
        this.activity = activity;
        this.path = path;
        this.title = title;
        this.callback = callback;
        this.followAfterSave = followAfterSave;
        this.userId = userId;
    }

    public ImageLoadTask(FragmentActivity activity, String path, String title,
            ImageLoadCallback callback) {
        // Passes followAfterSave=false and userId 0, so no download is reported after the save.
        this(activity, path, false, 0, title, callback);
    }

    @Override
    protected void onPreExecute() {
        // Save mode takes priority, so showLoading is ignored whenever showProgressFragment is
        // set.
        if (showProgressFragment) {
            dialogFragment = MessageDialog.newInstance(title);
            dialogFragment.show(activity.getSupportFragmentManager(), "dialog");
        } else if (showLoading) {
            dialog = new LoadingDialog(context);
            dialog.show();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    protected Bitmap loadBitmap(Void... params) {
        // A null path fails this test and goes to decodeBitmapFromUrl.
        if (path != null && path.startsWith("assets/")) {
            return BitmapUtil.loadAssetBitmap(path, options);
        } else {
            return ApiClient.decodeBitmapFromUrl(path, options);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        onBitmapLoaded(result);
    }

    protected void onBitmapLoaded(Bitmap result) {
        if (showProgressFragment) {
            // When the progress dialog exists but is no longer attached, the run ends with
            // onStorageMissing and nothing is written, whatever the result.
            if (dialogFragment != null && !dialogFragment.isAdded()) {
                try {
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                } catch (Exception e) {
                }
                callback.onStorageMissing();
            } else {
                // A failed decode ends with onError before any file is touched.
                if (result == null) {
                    Logger.logWarning("result bitmap is null");
                    try {
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    callback.onError();
                } else {
                    if (ImageSaver.isExternalStorageMounted()) {
                        File dir = new File(
                                Environment.getExternalStorageDirectory().getPath() +
                                        activity.getString(R.string.photo_folder));
                        // mkdir creates only the last directory level and its result is ignored.
                        // If creation fails, the FileOutputStream open below throws an
                        // IOException, which leads to onError.
                        if (!dir.exists()) {
                            dir.mkdir();
                        }

                        // The name is photo_folder followed by the current millis and ".jpg",
                        // joined with no separator added. photo_folder must therefore begin and
                        // end with a path separator.
                        String filePath = Environment.getExternalStorageDirectory().getPath() +
                                activity.getString(R.string.photo_folder)
                                + System.currentTimeMillis() + ".jpg";

                        try {
                            final FileOutputStream out = new FileOutputStream(filePath);
                            try {
                                // The whole JPEG is compressed into memory and then written in one
                                // call. The finally block closes the file even when the write
                                // throws.
                                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                out.write(bos.toByteArray());
                            } finally {
                                out.close();
                            }

                            // The scan runs asynchronously and its listener does nothing, so
                            // onSaved does not wait for the media index.
                            MediaScannerConnection.scanFile(activity,
                                    new String[] {
                                        filePath
                                    }, new String[] {
                                        "image/jpeg"
                                    },
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });

                            // Each successful save uses up one "wp" trial, and the count never
                            // goes below 0: 2 becomes 1, and 0 stays 0.
                            if (TrialCounter.getTrialCount("wp") > 0) {
                                TrialCounter.setTrialCount("wp",
                                        TrialCounter.getTrialCount("wp")
                                                - 1);
                            }

                            // The download report starts only after the file is written. Its
                            // outcome arrives later through onFollowSuccess or onFollowFailed,
                            // usually after onSaved.
                            if (followAfterSave) {
                                new WallpaperDownloadTask(activity, userId, new ApiTask.ApiCallback() {

                                    @Override
                                    public void postSuccessExecute(String key, String result) {
                                        callback.onFollowSuccess();
                                    }

                                    @Override
                                    public void postFailedExcute(String key, String result, int apiStatus) {
                                        callback.onFollowFailed();
                                    }
                                }).excute();
                            }

                            callback.onSaved();
                        } catch (IOException e) {
                            Logger.logWarning(e);
                            // Removes the partly written file so a failed save leaves no broken
                            // JPEG behind.
                            new File(filePath).delete();
                            callback.onError();
                        }
                    } else {
                        callback.onError();
                    }
                    if (result != null) {
                        // The bitmap is recycled once saving ends, so listeners must not keep or
                        // draw it.
                        result.recycle();
                    }
                    // Exceptions from dismiss are logged and ignored, so the callback outcome
                    // already reported stands.
                    try {
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                    } catch (Exception e) {
                        Logger.logWarning(e);
                    }
                }
            }
        } else {
            // In load mode the dialog is closed first, and the listener receives the result even
            // when it is null.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            listener.getImageExcute(result);
        }
    }

    /**
     * Called on the UI thread with the decoded bitmap, or with null when decoding failed.
     */
    public interface ImageResultListener {
        void getImageExcute(Bitmap result);
    }

    public interface ImageLoadCallback extends EventListener {

        void onSaved();

        void onError();

        void onStorageMissing();

        void onFollowSuccess();

        void onFollowFailed();

    }

}
