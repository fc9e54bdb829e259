/*
 * Shows a wallpaper with app icons drawn over it on a SurfaceView that can be pinched to zoom and
 * dragged. onCreate loads the wallpaper named by the "key_wp_image" extra. loadIcons then fetches
 * each "key_icon_images" entry one after another, and composeImage draws them all into one bitmap
 * on a worker thread before posting a redraw. Touch gestures update the shared scale, offsetX and
 * offsetY fields, and redraw maps composedBitmap through matrix so its centre lands at that
 * offset. Nothing is drawn until both composedBitmap and the surface holder exist.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask.ImageResultListener;
import jp.obtenor.app.cocoppa.page.expand.TranslationGestureDetector;
import jp.obtenor.app.cocoppa.page.expand.TranslationGestureListener;
import jp.obtenor.app.cocoppa.util.NumberUtil;

public class ExpandActivity extends BaseActivity {

    /**
     * Inner view that feeds touches to the two gesture detectors and keeps the activity's holder
     * and offsets in step with the surface; all drawing goes through the outer redraw.
     */
    class ExpandView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

        /**
         * Last pointer position seen by the translation detector. Each move is measured from here,
         * so the offsets grow by the step since the previous event rather than since the drag
         * began.
         */
        private float touchX;
        private float touchY;

        private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running product to 0.5..5.0. For example, scale 4.0 with factor 1.5
                // would give 6.0, so scale becomes 5.0; scale 0.6 with factor 0.5 would give 0.3,
                // so it becomes 0.5.
                if (scale * detector.getScaleFactor() > 5.0f) {
                    scale = 5.0f;
                } else if (scale * detector.getScaleFactor() < 0.5f) {
                    scale = 0.5f;
                } else {
                    scale = scale * detector.getScaleFactor();
                }
                return true;
            }
        };

        private TranslationGestureListener translationListener = new TranslationGestureListener() {

            @Override
            public void onTranslationEnd(TranslationGestureDetector detector) {
            }

            @Override
            public void onTranslationBegin(TranslationGestureDetector detector) {
                touchX = detector.getX();
                touchY = detector.getY();
            }

            @Override
            public void onTranslation(TranslationGestureDetector detector) {
                // Drags before the composed image exists are ignored, and touchX/touchY stay at
                // the begin point.
                if (composedBitmap != null) {
                    float newX = detector.getX() - touchX;
                    float newY = detector.getY() - touchY;
                    // offsetX is the image centre, held between 320 minus half the scaled width
                    // and screen width minus 320 plus half the scaled width. For a 640-wide image
                    // at scale 1 that range is 0 to the screen width; at scale 2 it is -320 to
                    // screen width + 320.
                    if ((offsetX + newX) > MyApplication.getScreenWidth(ExpandActivity.this) - 320 + composedBitmap.getWidth() * scale / 2f) {
                        offsetX = MyApplication.getScreenWidth(ExpandActivity.this) - 320 + composedBitmap.getWidth() * scale / 2f;
                    } else if ((offsetX + newX) < 320 - composedBitmap.getWidth() * scale / 2f) {
                        offsetX = 320 - composedBitmap.getWidth() * scale / 2f;
                    } else {
                        offsetX = offsetX + newX;
                    }
                    // Same clamp vertically, with the upper bound also reduced by 60dp converted
                    // to pixels.
                    if ((offsetY + newY) > MyApplication.getScreenHeight(ExpandActivity.this) - 320 + composedBitmap.getHeight() * scale / 2f - NumberUtil.dpToPx(60.0f)) {
                        offsetY = MyApplication.getScreenHeight(ExpandActivity.this) - 320 + composedBitmap.getHeight() * scale / 2f - NumberUtil.dpToPx(60.0f);
                    } else if ((offsetY + newY) < 320 - composedBitmap.getHeight() * scale / 2f) {
                        offsetY = 320 - composedBitmap.getHeight() * scale / 2f;
                    } else {
                        offsetY = offsetY + newY;
                    }
                    // Moving the reference point after every step is what makes the deltas
                    // incremental.
                    touchX = detector.getX();
                    touchY = detector.getY();
                }
            }
        };


        private TranslationGestureDetector translationDetector;

        /**
         * matrix and scale are set up here because redraw and the scale listener read them; scale
         * starts at 1.0.
         */
        public ExpandView(Context context) {
            super(context);
            matrix = new Matrix();
            scale = 1.0f;
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
            translationDetector = new TranslationGestureDetector(translationListener);
            getHolder().addCallback(this);
            setOnTouchListener(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
            // Stores the holder that redraw locks and recentres the image. offsetX uses integer
            // halving of the width and offsetY is height / 2.5, so a 1000px-high surface puts the
            // centre at 400. Any earlier drag position is lost on each change.
            holder = surfaceHolder;
            offsetX = width / 2;
            offsetY = height / 2.5f;
            redraw();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Checks the activity's holder field, which only surfaceChanged sets, so the first
            // creation draws nothing here and the following surfaceChanged draws instead.
            if (ExpandActivity.this.holder != null) {
                if (matrix != null) {
                    if (composedBitmap != null) {
                        redraw();
                    }
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both detectors see every event, so a pinch and a drag can update scale and offsets
            // together. The view redraws after each event and returns true to keep receiving the
            // gesture.
            translationDetector.onTouch(v, event);
            scaleDetector.onTouchEvent(event);
            redraw();
            return true;
        }

    }

    /**
     * Final wallpaper-plus-icons image, written by the compose thread and read by redraw and the
     * listeners. It is null until composing finishes and again after onDestroy.
     */
    private Bitmap composedBitmap;
    private BitmapFactory.Options decodeOptions;
    private Bitmap sourceBitmap;
    /**
     * Icons in the same order as the "key_icon_images" list, since loadIcons appends each one only
     * after the previous load completed.
     */
    private ArrayList<Bitmap> iconBitmaps = new ArrayList<Bitmap>();
    private ExpandView expandView;
    private float offsetX;
    private float offsetY;
    private Matrix matrix;
    private SurfaceHolder holder;
    private float scale;
    private ScaleGestureDetector scaleDetector;
    /**
     * Icon side, left margin and horizontal gap, in pixels of the normalized wallpaper, used by
     * composeImage.
     */
    private final int iconSize = 114;
    private final int iconMargin = 34;
    private final int iconGap = 38;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there is no image key to load, so the activity closes at once.
        if (getIntent() == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_expand);
        expandView = new ExpandView(getApplicationContext());
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.addView(expandView);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        decodeOptions = new BitmapFactory.Options();
        // The wallpaper loads first. Icons are fetched only once it returns non-null, and a null
        // result leaves the screen blank.
        new ImageLoadTask(this, getIntent().getStringExtra("key_wp_image"), decodeOptions, true, new ImageResultListener() {

            @Override
            public void getImageExcute(Bitmap bitmap) {
                if (bitmap != null) {
                    sourceBitmap = bitmap;
                    ArrayList<String> icons = getIntent().getStringArrayListExtra("key_icon_images");
                    loadIcons(icons, 0);
                }
            }
        }).execute();
    }

    /**
     * Loads icons[index] and recurses with index + 1 from its callback, so downloads run strictly
     * one at a time and composeImage runs once, after the last. A null bitmap stops the chain and
     * nothing is composed. An empty list composes the wallpaper alone.
     */
    private void loadIcons(final ArrayList<String> icons, final int index) {
        if (icons.size() > 0) {
            new ImageLoadTask(this, icons.get(index), 1, false, new ImageResultListener() {

                @Override
                public void getImageExcute(Bitmap bitmap) {
                    if (bitmap != null) {
                        iconBitmaps.add(bitmap);
                        if (index < icons.size() - 1) {
                            loadIcons(icons, index + 1);
                        } else {
                            composeImage();
                        }
                    }
                }
            }).execute();
        } else {
            composeImage();
        }
    }

    private void composeImage() {
        // Handler() binds to the looper of the thread calling composeImage, so the final redraw
        // runs there rather than on the worker.
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = sourceBitmap;
                // Wallpaper is normalized to 640x1136 or 640x960
                if (!(bitmap.getWidth() == 640 && bitmap.getHeight() == 1136)) {
                    if (!(bitmap.getWidth() == 640 && bitmap.getHeight() == 960)) {
                        if (bitmap.getHeight() >= 1136) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 640, 1136, false);
                        } else {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 640, 960, false);
                        }
                    }
                }
                // Icons are drawn onto a fresh ARGB_8888 copy, so the loaded bitmap is not
                // altered.
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(output);
                c.drawBitmap(bitmap, 0, 0, null);

                // Each icon is clipped to a rounded square
                List<Bitmap> list = new ArrayList<Bitmap>();
                for (int i = 0; i < iconBitmaps.size(); i++) {
                    Bitmap newbmp = Bitmap.createScaledBitmap(iconBitmaps.get(i), iconSize, iconSize, false);
                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, iconSize, iconSize);
                    final RectF rectF = new RectF(rect);
                    final float roundPx = 23;
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);

                    Bitmap output2 = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output2);
                    canvas.drawARGB(0, 0, 0, 0);
                    canvas.drawColor(Color.parseColor("#00000000"));
                    paint.setColor(-1);
                    // Paints an opaque white rounded square of radius 23. With SRC_IN the icon is
                    // then kept only where that square is opaque, leaving the corners transparent.
                    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    canvas.drawBitmap(newbmp, rect, rectF, paint);
                    paint.setXfermode(null);

                    list.add(output2);
                }

                // Icons are laid out in rows of four
                int x = 0;
                int y = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Column is i % 4 and row is i / 4. Left = column*114 + 34 + column*38 and top
                    // = row*176 + 66, so icon 5 (column 1, row 1) is drawn at (186, 242).
                    x = i % 4;
                    y = i / 4;
                    c.drawBitmap(list.get(i), x * iconSize + iconMargin + x * iconGap, y * 176 + 66, null);
                }
                // Assigned before the post, so the posted redraw sees the new image.
                composedBitmap = output;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        redraw();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Builds the transform in order: scale, shift the scaled image so its centre sits at the
     * origin, then move it to (offsetX, offsetY). The half width is integer-divided before
     * scaling, so a 641-wide image uses 320 * scale. The surface is cleared to opaque black first;
     * when lockCanvas returns null, nothing is drawn.
     */
    public void redraw() {
        if (composedBitmap != null && holder != null) {
            Canvas c = holder.lockCanvas();
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate(-composedBitmap.getWidth() / 2 * scale, -composedBitmap.getHeight() / 2 * scale);
            matrix.postTranslate(offsetX, offsetY);
            if (c != null) {
                c.drawColor(0xff000000);
                c.drawBitmap(composedBitmap, matrix, null);
                try {
                    holder.unlockCanvasAndPost(c);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the composed bitmap and nulls the field, so a later redraw skips drawing
        // instead of touching the recycled bitmap.
        if (composedBitmap != null) {
            composedBitmap.recycle();
            composedBitmap = null;
        }
        System.gc();
    }
}
