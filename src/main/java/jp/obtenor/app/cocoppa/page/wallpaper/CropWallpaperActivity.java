/*
 * Lets the user choose a crop over a downloaded image, shaped either like the screen or like the
 * wallpaper manager's desired size, and applies the cropped region as the system wallpaper.
 * onCreate reads the image url and size extras, works out the screen and wallpaper sizes (caching
 * the desired size in AppPrefs), selects crop 0 and starts the download. The load callback turns
 * the result into sourceBitmap and sets imageReady, which gates both the apply button and the
 * export menu item. CropView stretches the bitmap over a square view under a movable, resizable
 * rectangle whose proportions come from aspectRatio. ApplyWallpaperTask maps that rectangle back
 * to bitmap pixels, crops, and sets the wallpaper on the UI thread.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

import android.app.ActionBar;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.launcher.LauncherBroadcasts;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.page.wallpaper.loader.WallpaperLoader;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

public final class CropWallpaperActivity extends BaseActivity {

    @InjectView(R.id.scroll)
    ScrollView mScroll;

    @InjectViews({ R.id.crop_area0, R.id.crop_area1 })
    View[] mCropAreas;

    @InjectViews({ R.id.crop_text0, R.id.crop_text1 })
    TextView[] mCropTexts;

    /**
     * Maps the tapped area to cropIndex. Any other id leaves cropIndex unchanged, but the
     * selection is refreshed anyway.
     */
    @OnClick({ R.id.crop_area0, R.id.crop_area1 })
    void onClickCrop(View v) {
        switch (v.getId()) {
        case R.id.crop_area0:
            cropIndex = 0;
            break;
        case R.id.crop_area1:
            cropIndex = 1;
            break;
        }

        updateCropSelection();
    }

    /**
     * Highlights the chosen area and sets aspectRatio as width over height. Crop 0 uses the
     * screen, so a 1080x1920 screen gives 0.5625. Crop 1 uses the desired wallpaper size, so
     * 2160x1920 gives 1.125.
     */
    private void updateCropSelection() {
        if (cropIndex == 0) {
            mCropAreas[0].setSelected(true);
            mCropAreas[1].setSelected(false);
            mCropTexts[0].setTextColor(getResources().getColor(
                    R.color.cp_select_color));
            mCropTexts[1].setTextColor(getResources().getColor(
                    R.color.cp_deselect_color));
            aspectRatio = screenWidth / screenHeight;
        } else {
            mCropAreas[0].setSelected(false);
            mCropAreas[1].setSelected(true);
            mCropTexts[0].setTextColor(getResources().getColor(
                    R.color.cp_deselect_color));
            mCropTexts[1].setTextColor(getResources().getColor(
                    R.color.cp_select_color));
            aspectRatio = wallpaperWidth / wallpaperHeight;
        }

        // The crop rectangle is recomputed only in CropView.onMeasure, so a new layout pass is
        // needed for the new ratio to take effect. Invalidate then redraws it.
        if (cropView != null) {
            cropView.requestLayout();
            cropView.invalidate();
        }
    }

    private WallpaperManager wallpaperManager;

    private ImageLoadTask loadTask;
    private Bitmap sourceBitmap;

    /**
     * Start as the size extras, or -1 when those are absent, and are overwritten with
     * sourceBitmap's size once the image loads.
     */
    private int imageWidth;
    private int imageHeight;

    private float screenWidth;
    private float screenHeight;

    /**
     * Size the wallpaper manager wants, or a size cached from an earlier run; see onCreate.
     */
    private float wallpaperWidth;
    private float wallpaperHeight;

    /**
     * Width divided by height of the crop rectangle, read by CropView on every measure, resize and
     * draw.
     */
    private float aspectRatio;

    private String imageUrl;
    private LoadingDialog loadingDialog;
    private CropView cropView;

    /**
     * 0 selects the screen-shaped crop and 1 the wallpaper-shaped one; it also picks the apply
     * branch in ApplyWallpaperTask.
     */
    private int cropIndex = 0;

    private boolean isLgeLauncher = false;

    /**
     * Set only after sourceBitmap and CropView are ready; decide and the export item do nothing
     * until then.
     */
    private AtomicBoolean imageReady = new AtomicBoolean(false);

    /**
     * Order matters here. Injection must precede the use of mCropAreas, cropView must exist before
     * updateCropSelection requests its layout, and the screen and wallpaper sizes must be set
     * before aspectRatio divides them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.crop_action_title));
        setContentView(R.layout.activity_crop_wallpaper);
        ButterKnife.inject(this);
        LinearLayout contentView=(LinearLayout)findViewById(R.id.crop_wallpaper_frame);
        cropView = new CropView(this);
        contentView.addView(cropView);
        wallpaperManager = WallpaperManager.getInstance(this);

        imageUrl = getIntent().getStringExtra("url");
        try {
            // If the encoding is rejected, the exception is only printed and the undecoded url is
            // used.
            imageUrl = URLDecoder.decode(imageUrl, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        imageWidth = getIntent().getIntExtra("_args_width_", -1);
        imageHeight = getIntent().getIntExtra("_args_height_", -1);

        // A launcher match here changes how crop 0 is applied in ApplyWallpaperTask.
        if (AppUtils.getDefaultLauncherPackage(this).equals(
                "com.lge.launcher2")) {
            isLgeLauncher = true;
        }

        screenWidth = MyApplication.getScreenWidth(this);
        screenHeight = MyApplication.getScreenHeight(this);

        // Minimum wallpaper size reported by WallpaperManager.
        float desiredWidth = wallpaperManager.getDesiredMinimumWidth();
        float desiredHeight = wallpaperManager.getDesiredMinimumHeight();

        // when the desired size equals the screen width, fall back to the stored desired size
        if (screenWidth == desiredWidth) {
            // The cached values were written by the else branch on an earlier run in which the
            // desired width differed from the screen. With a 1080 screen that once reported 2160,
            // 2160 is reused here.
            float originalWidth = AppPrefs.getDesiredWidth();
            float originalHeight = AppPrefs.getDesiredHeight();
            if (originalWidth > 0 && originalHeight > 0) {
                wallpaperWidth = originalWidth;
                wallpaperHeight = originalHeight;
            } else {
                wallpaperWidth = desiredWidth;
                wallpaperHeight = desiredHeight;
                // With nothing cached, the wallpaper shape cannot be told apart from the screen
                // width, so only the screen-shaped crop is offered.
                mCropAreas[1].setVisibility(View.GONE);
            }
        } else {
            wallpaperWidth = desiredWidth;
            wallpaperHeight = desiredHeight;

            // Remembered so the branch above can restore it later.
            AppPrefs.setDesiredWidth(desiredWidth);
            AppPrefs.setDesiredHeight(desiredHeight);
        }

        // Applies the default cropIndex 0 before the image arrives, so the view already has a crop
        // shape.
        updateCropSelection();

        loadImage();
    }

    @OnClick(R.id.btn_apply)
    void decide() {

        if (imageReady.get()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            ApplyWallpaperTask task = new ApplyWallpaperTask();
            task.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // dismiss can throw if the dialog's window is already gone, so failures are logged
            // rather than propagated.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After recycling, CropView.onDraw skips drawing because it checks isRecycled.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is the one handled by case 1 in onOptionsItemSelected.
        MenuItem item = menu.add(0, 1, 0, getString(R.string.action_export));
        item.setEnabled(true).setIcon(R.drawable.ic_action_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Request code 0 is the attach-data intent started by export. Any result code from it
        // finishes this screen with RESULT_OK.
        if (requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1: {

            // Export writes the whole sourceBitmap, not the crop, as a quality-100 JPEG in
            // external storage. The file is named by the current time in yyyyMMdd_HHmmss form and
            // then offered to other apps through ACTION_ATTACH_DATA.
            if (imageReady.get()) {
                File tempFile = null;
                try {
                    File root = Environment.getExternalStorageDirectory();
                    Date nowDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyyMMdd_HHmmss");
                    tempFile = new File(root, sdf.format(nowDate) + ".jpg");
                    FileOutputStream out = new FileOutputStream(tempFile);
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    Log.e("Error", e.toString() + "");
                    // On a write failure, the error is logged and no intent is sent.
                    break;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_ATTACH_DATA);
                intent.setType("image/jpeg");
                intent.putExtra("mimeType", "image/jpeg");
                intent.setDataAndType(Uri.fromFile(tempFile), "image/jpeg");
                startActivityForResult(intent, 0);
            }
            break;
        }
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            break;
        }
        // Every path ends here, so the returned value is always the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog that ignores outside touches and downloads imageUrl with default decode
     * options. The callback either offers a retry or prepares sourceBitmap.
     */
    private void loadImage() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        final BitmapFactory.Options opts = new BitmapFactory.Options();

        loadTask = new ImageLoadTask(this, imageUrl, opts, true,
                new ImageLoadTask.ImageResultListener() {

                    @Override
                    public void getImageExcute(Bitmap bitmap) {

                        // On a failed load, the right button calls loadImage again, which creates
                        // a new dialog and task, and the left button closes the screen.
                        if (bitmap == null) {
                            try {
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Logger.logWarning(e);
                            }
                            ConfirmDialogFragment.ButtonListener buttonListener = new ConfirmDialogFragment.ButtonListener() {

                                @Override
                                public void onClickRightButton() {
                                    loadImage();
                                }

                                @Override
                                public void onClickLeftButton() {
                                    finish();
                                }
                            };
                            ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment(buttonListener);

                            showDoubleButtonDialog(getString(R.string.android_wallpaper_data_error),
                                    getString(R.string.button_reload),
                                    getString(R.string.button_cancel),
                                    getString(R.string.button_setting),
                                    confirmDialog);

                        } else {

                            // portrait images are tiled side by side into a square bitmap
                            if (bitmap.getWidth() < bitmap.getHeight()) {
                                sourceBitmap = Bitmap.createBitmap(
                                        bitmap.getHeight(), bitmap.getHeight(),
                                        Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(sourceBitmap);
                                // Example: a 600x1200 image gives a 1200x1200 canvas. The centre
                                // copy spans 300 to 900, the left copy -300 to 300 and the right
                                // copy 900 to 1500. The canvas clips the outer copies, so the
                                // square shows the image centred with half a copy on each side.
                                int left1 = sourceBitmap.getWidth() / 2
                                        - bitmap.getWidth() / 2;
                                int right1 = left1 + bitmap.getWidth();
                                int left2 = left1 - bitmap.getWidth();
                                int right2 = left2 + bitmap.getWidth();
                                int left3 = left1 + bitmap.getWidth();
                                int right3 = left3 + bitmap.getWidth();

                                canvas.drawBitmap(bitmap,
                                        new Rect(0, 0, bitmap.getWidth(),
                                                bitmap.getHeight()), new Rect(
                                                left1, 0, right1, bitmap
                                                        .getHeight()), null);

                                canvas.drawBitmap(bitmap,
                                        new Rect(0, 0, bitmap.getWidth(),
                                                bitmap.getHeight()), new Rect(
                                                left2, 0, right2, bitmap
                                                        .getHeight()), null);

                                canvas.drawBitmap(bitmap,
                                        new Rect(0, 0, bitmap.getWidth(),
                                                bitmap.getHeight()), new Rect(
                                                left3, 0, right3, bitmap
                                                        .getHeight()), null);
                            } else {
                                // Landscape or square images are copied as-is into RGB_565.
                                sourceBitmap = bitmap.copy(Bitmap.Config.RGB_565,
                                        false);
                            }

                            // The original can be recycled because its pixels now live in
                            // sourceBitmap.
                            bitmap.recycle();

                            imageWidth = sourceBitmap.getWidth();
                            imageHeight = sourceBitmap.getHeight();

                            // The bitmap is handed to CropView before imageReady is set, so no
                            // action can run against an empty view.
                            showBitmap();
                            imageReady.set(true);
                        }
                    }
                });
        loadTask.execute();
    }

    private void showBitmap() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }

        cropView.setBitmap(sourceBitmap);
        cropView.invalidate();
    }

    /**
     * run computes the crop from CropView's current rectangle and sourceBitmap, then does the
     * wallpaper calls inside runOnUiThread.
     */
    class ApplyWallpaperTask extends WallpaperLoader {

        @Override
        public void run() {

            // Horizontal view pixels are converted to bitmap pixels using the width ratio and
            // vertical ones using the height ratio. With a 1000 px view and a 2000 px bitmap the
            // scale is 0.5, so a left of 100 maps to 200.
            float scale = cropView.getScale();
            // CropView is always square while the bitmap need not be, so x and y get separate
            // scales. A 1000x1000 view over a 2000x1000 bitmap gives scale 0.5 and scaleY 1.0.
            // Tiled portrait images are square, so their two scales match.
            float scaleY = cropView.getHeight() / (float) sourceBitmap.getHeight();
            final float left = cropView.cropRect.left / scale;
            final float top = cropView.cropRect.top / scaleY;
            final float width = cropView.cropRect.width() / scale;
            final float height = cropView.cropRect.height() / scaleY;

            // The float bounds are truncated to whole pixels.
            final Bitmap cropped = Bitmap.createBitmap(sourceBitmap, (int) left,
                    (int) top, (int) width, (int) height);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Nothing is applied if the activity is already closing.
                    if (!isFinishing()) {
                        boolean applied = false;
                        try {

                            if (cropIndex == 0) {
                                // For that launcher, the crop is stretched to screen width by
                                // desired wallpaper height before being set, and no size is
                                // suggested.
                                if (isLgeLauncher) {
                                    Bitmap bitmap = Bitmap
                                            .createScaledBitmap(
                                                    cropped,
                                                    (int) screenWidth,
                                                    (int) wallpaperHeight,
                                                    false);
                                    wallpaperManager.setBitmap(bitmap);
                                    bitmap.recycle();
                                } else {
                                    wallpaperManager.setBitmap(cropped);
                                    // For other launchers, the screen crop is set as-is and the
                                    // screen size is suggested as the wallpaper size.
                                    wallpaperManager.suggestDesiredDimensions(
                                            (int) screenWidth,
                                            (int) screenHeight);
                                }
                            } else {
                                wallpaperManager.setBitmap(cropped);
                                // The wallpaper-shaped crop suggests the desired wallpaper size.
                                wallpaperManager.suggestDesiredDimensions(
                                        (int) wallpaperWidth,
                                        (int) wallpaperHeight);
                            }

                            cropped.recycle();
                            applied = true;

                        } catch (IOException e) {
                            Logger.logWarning(e);
                            // The return still runs the finally block. Since applied is false
                            // there, only the dialog is dismissed and the screen stays open.
                            return;
                        } finally {

                            // Success shows a toast, notifies the launcher, dismisses the dialog
                            // and finishes with RESULT_OK.
                            if (applied) {
                                Toast.makeText(CropWallpaperActivity.this,
                                        getString(R.string.wallpaper_set),
                                        Toast.LENGTH_SHORT).show();
                                LauncherBroadcasts
                                        .sendMakeupWp(getApplicationContext());
                            }

                            try {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Logger.logWarning(e);
                            }

                            if (applied) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Draws the bitmap stretched over a square view, with cropRect in view pixels. Touches move
     * the rectangle, or resize it from its bottom-right corner while keeping aspectRatio.
     */
    class CropView extends View {

        Bitmap bitmap;
        RectF cropRect = new RectF();
        Paint paint = new Paint();
        Rect tempRect = new Rect();
        RectF tempRectF = new RectF();
        /**
         * Null outside a drag; set on touch down and advanced on every move.
         */
        PointF lastTouch;
        Path path = new Path();
        /**
         * NONE unless a touch started inside cropRect.
         */
        CropMode dragMode = CropMode.NONE;

        public CropView(Context context) {
            super(context);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Horizontal view-to-bitmap ratio. It needs a bitmap, and is only called after imageReady
         * is set.
         */
        public float getScale() {
            return getWidth() / (float) bitmap.getWidth();
        }

        /**
         * The view is made as tall as it is wide, and every measure re-centres the largest
         * rectangle of the current ratio, discarding the user's crop. With width 1000 and ratio
         * 0.5625, it spans x 218.75 to 781.25 at full height. With ratio 1.125, it is 888.9 tall,
         * starting at y 55.6.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int newSize = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(newSize, newSize);

            // center the crop window
            if (aspectRatio < 1) {
                cropRect.left = 0;
                cropRect.top = 0;
                cropRect.right = newSize * aspectRatio;
                cropRect.bottom = newSize;
                cropRect.offset((newSize - cropRect.width()) / 2, 0);
            } else {
                cropRect.left = 0;
                cropRect.top = 0;
                cropRect.right = newSize;
                cropRect.bottom = newSize / aspectRatio;
                cropRect.offset(0, (newSize - cropRect.height()) / 2);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // draw the bitmap scaled to the view
                Rect imageRect = new Rect(0, 0, bitmap.getWidth(),
                        bitmap.getHeight());
                Rect viewRect = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(bitmap, imageRect, viewRect, null);

                float left = cropRect.left;
                float top = cropRect.top;
                float right = cropRect.right;
                float bottom = cropRect.bottom;

                // paint semi transparent outside of the cropping rect
                paint.setColor(0x88000000);
                paint.setStyle(Paint.Style.FILL);
                tempRectF.set(0, 0, left, getHeight());
                canvas.drawRect(tempRectF, paint);
                tempRectF.set(right, 0, getWidth(), getHeight());
                canvas.drawRect(tempRectF, paint);
                tempRectF.set(left, 0, right, top);
                canvas.drawRect(tempRectF, paint);
                tempRectF.set(left, bottom, right, getHeight());
                canvas.drawRect(tempRectF, paint);

                // draw a rectangle in the crop window border
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFE86909);

                float strokeWidth = NumberUtil.dpToPx(2);

                paint.setStrokeWidth(strokeWidth);

                // inset by half the stroke width
                tempRectF.set(left + strokeWidth / 2, top + strokeWidth / 2,
                        right - strokeWidth / 2, bottom - strokeWidth / 2);
                canvas.drawRect(tempRectF, paint);
                // outline of the bottom/right resize handle
                int cLen = NumberUtil.dpToPx(48);
                path.moveTo(cropRect.right - cLen, cropRect.bottom - strokeWidth);
                path.lineTo(cropRect.right - cLen, cropRect.bottom - cLen);
                path.lineTo(cropRect.right - strokeWidth, cropRect.bottom - cLen);
                canvas.drawPath(path, paint);
                path.close();
                // path is a reused field, so it is reset after each drawing.
                path.reset();

                // diagonal arrow inside the right/bottom handle
                int cpLen = NumberUtil.dpToPx(6);
                int cLine = NumberUtil.dpToPx(20);
                float rightX1 = cropRect.right - cLen + cpLen - strokeWidth / 2;
                float rightX2 = cropRect.right - cLen + cpLen + cLine - strokeWidth / 2;
                float rightX3 = cropRect.right - cpLen - cLine - strokeWidth / 2;
                float rightX4 = cropRect.right - cpLen - strokeWidth / 2;
                float bottomY1 = cropRect.bottom - cLen + cpLen - strokeWidth / 2;
                float bottomY2 = cropRect.bottom - cLen + cpLen + cLine - strokeWidth / 2;
                float bottomY3 = cropRect.bottom - cpLen - cLine - strokeWidth / 2;
                float bottomY4 = cropRect.bottom - cpLen - strokeWidth / 2;

                path.moveTo(rightX1, bottomY2);
                path.lineTo(rightX1, bottomY1);
                path.lineTo(rightX2, bottomY1);
                path.moveTo(rightX4, bottomY3);
                path.lineTo(rightX4, bottomY4);
                path.lineTo(rightX3, bottomY4);
                canvas.drawPath(path, paint);
                path.moveTo(rightX1, bottomY1);
                path.lineTo(rightX4, bottomY4);
                canvas.drawPath(path, paint);
                path.close();
                path.reset();

            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Multi-touch gestures are consumed but ignored.
            if (event.getPointerCount() > 1)
                return true;

            int action = event.getAction() & MotionEvent.ACTION_MASK;

            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                // Keeps the surrounding ScrollView from taking over the drag until the finger
                // lifts.
                mScroll.requestDisallowInterceptTouchEvent(true);
                int pointerInd = event.getActionIndex();
                lastTouch = new PointF(event.getX(pointerInd),
                        event.getY(pointerInd));

                float x = lastTouch.x;
                float y = lastTouch.y;

                // A touch inside the 48dp bottom-right corner resizes, and elsewhere inside it
                // moves. A touch outside the rectangle leaves dragMode as it was.
                if (cropRect.contains(x, y)) {
                    int cLen = NumberUtil.dpToPx(48);
                    if (x > cropRect.right - cLen
                            && y > cropRect.bottom - cLen) {
                        dragMode = CropMode.RESIZE;
                    } else {
                        dragMode = CropMode.MOVE;
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                int pointerInd = event.getActionIndex();
                PointF touch = new PointF(event.getX(pointerInd),
                        event.getY(pointerInd));
                // Deltas are taken from the previous event, so the rectangle follows the finger
                // incrementally.
                float dx = touch.x - lastTouch.x;
                float dy = touch.y - lastTouch.y;

                switch (dragMode) {
                case NONE:
                    break;
                case MOVE:
                    cropRect.offset(dx, dy);
                    keepInBounds();
                    invalidate();
                    break;
                case RESIZE:
                    cropRect.right += dx;
                    cropRect.bottom += dy;
                    enforceAspectRatio();
                    invalidate();
                    break;
                }
                lastTouch = touch;
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_POINTER_UP) {
                // Returns scrolling to the ScrollView and ends the drag.
                mScroll.requestDisallowInterceptTouchEvent(false);
                lastTouch = null;
                dragMode = CropMode.NONE;
            }
            return true;
        }

        /**
         * Height is derived from the dragged width, then limits are applied. Width is at least
         * 80dp, the right edge is clamped to the view with height recomputed, and the bottom is
         * clamped with width recomputed from height. Example: ratio 0.5625, top 400, width 400 in
         * a 1000 view. The bottom would be 1111, so it is clamped to 1000, making the height 600
         * and the width 337.5.
         */
        private void enforceAspectRatio() {
            cropRect.bottom = cropRect.top + cropRect.width() / aspectRatio;

            float miniSize = NumberUtil.dpToPx(80);
            if (cropRect.width() < miniSize) {
                cropRect.right = cropRect.left + miniSize;
            }
            if (cropRect.height() < miniSize / aspectRatio) {
                cropRect.bottom = cropRect.top + miniSize / aspectRatio;
            }
            if (cropRect.right > getWidth()) {
                cropRect.right = getWidth();
                cropRect.bottom = cropRect.top + cropRect.width() / aspectRatio;
            }
            if (cropRect.bottom > getHeight()) {
                cropRect.bottom = getHeight();
            }
            if (cropRect.bottom >= getHeight()) {
                cropRect.right = cropRect.left + cropRect.height() * aspectRatio;
            }
        }

        /**
         * Shifts the rectangle back inside the view without changing its size.
         */
        private void keepInBounds() {
            // keep cropping rect in view's bounds
            if (cropRect.left < 0) {
                cropRect.offsetTo(0, cropRect.top);
            }
            if (cropRect.right > getWidth()) {
                cropRect.offsetTo(getWidth() - cropRect.width(), cropRect.top);
            }
            if (cropRect.top < 0) {
                cropRect.offsetTo(cropRect.left, 0);
            }
            if (cropRect.bottom > getHeight()) {
                cropRect.offsetTo(cropRect.left, getHeight() - cropRect.height());
            }
        }
    }

    /**
     * Which drag gesture the current touch is doing.
     */
    enum CropMode {
        NONE, MOVE, RESIZE
    }
}
