/*
 * Crops bitmaps to a target size, rotates them, converts the display rotation to degrees, closes
 * Closeables quietly, and runs a job on a background thread while a progress dialog is shown.
 * cropCenter has two paths. It either copies the centered region of a too-small image onto a blank
 * canvas, or it scales the image with the caller's Matrix and cuts the center out.
 * showProgressAndRun shows the dialog on the calling thread and hands the job to a ProgressTask on
 * a new thread. ProgressTask follows the activity's lifecycle to hide, reshow or dismiss the
 * dialog, and it posts the dismissal through the given Handler when the job ends.
 */
package jp.obtenor.app.cocoppa.home.customwallpaper.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.Closeable;

import jp.obtenor.app.cocoppa.home.R;

/**
 * Bitmap関連ユーティリティ
 */
public class BitmapUtils {

    /**
     * ビットマップの中央をCropする
     */
    public static Bitmap cropCenter(Matrix m, Bitmap b, int desiredWidth, int desiredHeight, boolean maintainAspectRatio) {
        Bitmap cropped = null;
        // These differences are negative when the bitmap is smaller than the requested size on
        // that axis.
        int extraWidth = b.getWidth() - desiredWidth;
        int extraHeight = b.getHeight() - desiredHeight;

        // The canvas path is taken only when the aspect ratio may change and the bitmap falls
        // short on at least one axis; every other case goes through the scale-then-cut path.
        if (maintainAspectRatio == false && (extraWidth < 0 || extraHeight < 0)) {
            // Crop the center of the image
            cropped = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);

            // Example: for a 300x100 bitmap and a 200x200 target, the offsets are 50 and 0, src is
            // (50,0,250,100) and dst is (0,50,200,150). The strip is centered vertically and the
            // bands above and below stay transparent.
            int zeroOrXOfs = Math.max(0, extraWidth / 2);
            int zeroOrYOfs = Math.max(0, extraHeight / 2);

            Rect src = new Rect(zeroOrXOfs, zeroOrYOfs, Math.min(desiredWidth, b.getWidth()) + zeroOrXOfs, Math.min(
                    desiredHeight, b.getHeight()) + zeroOrYOfs);
            int dstLeft = (desiredWidth - src.width()) / 2;
            int dstTop = (desiredHeight - src.height()) / 2;
            Rect dst = new Rect(dstLeft, dstTop, desiredWidth - dstLeft, desiredHeight - dstTop);

            canvas.drawBitmap(b, src, dst, null);

        } else {
            // Don't over crop in order to maintain aspect ratio, instead
            // under crop.

            // 必要なら、あらかじめ縮小・拡大する。
            // 倍率が0.9〜1.0の場合はそのまま使う。
            float bitmapRatio = (float) b.getWidth() / (float) b.getHeight();
            float cropRatio = (float) desiredWidth / (float) desiredHeight;

            Matrix scaler;
            // A relatively wider bitmap is scaled so its height matches and its width overflows.
            // Example: 400x200 into 100x100 gives a ratio of 2 against 1 and a scale of 0.5, so
            // the image becomes 200x100 and the cut starts at x=50.
            if (bitmapRatio > cropRatio) {
                // Scale to fit vertically
                float scale = (float) desiredHeight / (float) b.getHeight();

                // A scale from 0.9 to 1.0 inclusive skips scaling, so the bitmap stays at most
                // about 11% larger than needed and only the center cut trims it. A scale above 1
                // enlarges a bitmap that is too small.
                if (scale < 0.9F || scale > 1F) {
                    // The caller's Matrix is overwritten here, so after the call it holds the
                    // scale that was applied.
                    m.setScale(scale, scale);
                    scaler = m;
                } else {
                    scaler = null;
                }
            } else {
                // Scale to fit horizontally
                float scale = (float) desiredWidth / (float) b.getWidth();

                if (scale < 0.9F || scale > 1F) {
                    m.setScale(scale, scale);
                    scaler = m;
                } else {
                    scaler = null;
                }
            }

            Bitmap workingBitmap;
            if (scaler != null) {
                workingBitmap = Bitmap
                        .createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), scaler, true);
            } else {
                workingBitmap = b;
            }

            // Cut off the excess from the center of the image
            // イメージの中央からCropする
            int xOffset = Math.max(0, workingBitmap.getWidth() - desiredWidth);
            int yOffset = Math.max(0, workingBitmap.getHeight() - desiredHeight);
            cropped = Bitmap.createBitmap(workingBitmap, xOffset / 2, yOffset / 2, desiredWidth, desiredHeight,
                    new Matrix(), true);

            // Bitmap.createBitmap can return its source unchanged, so the intermediate is recycled
            // only when it is neither the caller's bitmap nor the returned result.
            if (workingBitmap != b && workingBitmap != cropped) {
                workingBitmap.recycle();
            }

        }

        return cropped;

    }

    /**
     * 取得したリソースをクローズする。
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is accepted and does nothing.
        if (closeable == null) {
            return;
        }

        // Every Throwable from close is swallowed, errors included.
        try {
            closeable.close();
        } catch (Throwable t) {
            // exception is ignored
        }
    }

    /**
     * プログレスバー表示と処理を行う
     */
    public static void showProgressAndRun(final MonitoredActivity activity, String title,
            String message, Runnable job, Handler handler) {

        // The root of R.layout.progress_bar is cast to LinearLayout, so the cast fails unless that
        // is its root type.
        final LinearLayout layout = (LinearLayout) ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_bar, null);
        layout.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        // The layout is installed in onCreate, which runs when show() first builds the dialog, so
        // the content exists before the dialog appears.
        final ProgressDialog dialog = new ProgressDialog(activity) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                this.setContentView(layout, layoutParams);
            }
        };

        // The dialog is shown before the worker thread starts, so this method must be called on
        // the UI thread.
        dialog.show();

        ProgressTask progressTask = new ProgressTask(activity, job, dialog, handler);
        new Thread(progressTask).start();
    }

    /**
     * Runs the job on the worker thread and keeps the dialog in step with the activity through
     * lifecycle callbacks; the constructor registers it as a listener and dismissTask unregisters
     * it.
     */
    private static class ProgressTask extends MonitoredActivity.LifecycleListener implements Runnable {

        private final ProgressDialog dialog;
        private final MonitoredActivity activity;
        private final Runnable task;
        private final Handler handler;

        public ProgressTask(MonitoredActivity activity, Runnable task, ProgressDialog dialog,
                Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.task = task;
            this.activity.addLifecycleListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // Because the post is in finally, the dismissal is queued even when the job
                // throws. It runs on whatever thread owns the handler.
                handler.post(dismissTask);
            }
        }

        /**
         * Dismisses at once and drops any queued dismissTask, so no dismissal runs against a
         * destroyed activity's window later.
         */
        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // Remove the dialog immediately, even if it's cancelable.
            dismissTask.run();

            // We need to prevent the dialog's window from leaking.
            // Removing a pending DISMISS message will do the trick.
            handler.removeCallbacks(dismissTask);

        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            // Hiding on stop and showing on start make the dialog follow the activity's visibility
            // until dismissTask removes this listener.
            dialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            dialog.show();
        }

        private final Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                activity.removeLifecycleListener(ProgressTask.this);
                // The window check skips dismiss when the dialog has no window to remove.
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The rotation is about the origin, and createBitmap sizes the result to the rotated
        // bounds; 90 degrees turns 100x50 into 50x100.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * 向きを取得する
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Each Surface rotation constant becomes degrees, and any unrecognized value falls back to
        // 0.
        switch (rotation) {
        case Surface.ROTATION_0:
            return 0;
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        }
        return 0;
    }
}
