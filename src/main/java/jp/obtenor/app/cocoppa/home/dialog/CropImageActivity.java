/*
 * Lets the user pick a square region of an image given by URI and saves it as a 200-pixel PNG,
 * returning the file path. onCreate loads the bitmap and rotates it by its EXIF orientation. After
 * the first layout and a 300 ms delay, it builds a screen-width scaled copy, shows it and centres
 * a default crop frame. Touches on the frame move it or, near its edges, resize it about its
 * centre; setCropRect clamps every placement to the shown image area and stores it as the frame's
 * layout margins. Confirm starts CropResultTask, which reads those margins back to cut from the
 * scaled copy, applies the chosen shape and writes the file on the UI thread.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obtenor.app.cocoppa.home.R;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.widget.SquareLayout;

/**
 * Expects the image URI as a string in the key_uri extra. On success it finishes with RESULT_OK
 * and the saved file path in key_image; on a load or save failure it finishes without setting a
 * result.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    //use for creating a bitmap
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private Uri mInputImageUri;
    /**
     * Decoded and EXIF-rotated source image; scaledBitmap is drawn from it, and it is recycled in
     * onDestroy.
     */
    private Bitmap mInputBitmap;    //original input bitmap
    /**
     * Width over height of the crop frame, read by the resize gesture to tie one side to the
     * other.
     */
    private float mAspectRatio;     //Output aspect ratio

    //the Rect for crop area
    private Rect cropRect;
    // true while the input image is being loaded
    private boolean isLoading;
    /**
     * Created on the UI thread in initViews, so CropResultTask can post the file write back to
     * that thread.
     */
    private Handler handler;

    //UI
    private ScrollView scrollView;
    private Button confirm;
    private FrameLayout parentLayout;

    private ClickableImageView resultImageView;
    /**
     * The draggable crop frame. Its layout margins inside parentLayout are the crop position that
     * the touch handler and CropResultTask read back.
     */
    private ImageView cropShape;

    private SquareLayout aspect1;
    private SquareLayout aspect2;
    private SquareLayout aspect3;
    private SquareLayout aspect4;

    /**
     * shown image [0, 0] and its size
     */
    private RectF mShownImgRect;

    /**
     * Width in pixels (20 dp) of the band along each edge of the frame where a touch starts a
     * resize; twice this is also the floor for the resize distance.
     */
    private float mAreaCornerSize;
    /**
     * Screen coordinates of the frame's centre, taken when a resize starts.
     */
    private float mAreaCenterX, mAreaCenterY;
    /**
     * Distance from that centre to the finger when the resize began; the new size scales by the
     * current distance over this one.
     */
    private float mAreaRadius;
    /**
     * Raw screen position of the finger when a move began.
     */
    private float mStartMotionX, mStartMotionY;

    /**
     * Display size in pixels; scaledBitmap is built mScreenWidth wide.
     */
    private int mScreenWidth, mScreenHeight;

    /**
     * Current gesture, one of the SELECT_ constants; it goes back to SELECT_NO_WHERE on up or
     * cancel.
     */
    private int mDragStyle = SELECT_NO_WHERE;
    private static final int SELECT_NO_WHERE = 0;

    private static final int SELECT_ON_CORNER = 1; // near the edge of the crop area
    private static final int SELECT_INSIDE_AREA = 2; //inside cropRect

    /**
     * Input image scaled to the screen width; it is shown in resultImageView and is the source
     * that CropResultTask cuts from.
     */
    private Bitmap scaledBitmap;
    private Bitmap resultBitmap;

    private int outputWidth;    // the width of the result bitmap
    private int outputHeight;    // the height of the result bitmap
    /**
     * Matches the aspect2 button, which initViews marks selected by default.
     */
    private static final int MODE_SQUARE = 2;
    private WallpaperManager wallpaperManager;
    // selected crop shape, 1 to 4
    private int aspectMode = MODE_SQUARE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // saveTask is set only when confirm is pressed, so before that there is nothing to wait
        // for.
        if (saveTask != null) {
            saveTask.awaitFinish("wp_task");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBitmaps();
    }

    private CropResultTask saveTask;

    private void initViews() {
        setContentView(R.layout.activity_cropimage);
        getActionBar().hide();


        handler = new Handler();
        cropRect = new Rect();

        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);

        parentLayout = (FrameLayout) findViewById(R.id.crop_item_layout);
        // Stays hidden until the pop-in animation set up in handleIntent ends.
        parentLayout.setVisibility(View.INVISIBLE);

        //Image View
        resultImageView = (ClickableImageView) findViewById(R.id.result_image);
        resultImageView.setOnTouchListener(null);

        //Shape
        cropShape = (ImageView) findViewById(R.id.crop_shape);
        cropShape.setVisibility(View.INVISIBLE);
        cropShape.setSelected(true);

        //Aspect
        aspect1 = (SquareLayout) findViewById(R.id.aspect_layout1);
        aspect2 = (SquareLayout) findViewById(R.id.aspect_layout2);
        aspect3 = (SquareLayout) findViewById(R.id.aspect_layout3);
        aspect4 = (SquareLayout) findViewById(R.id.aspect_layout4);

        aspect1.setOnClickListener(this);
        aspect2.setOnClickListener(this);
        aspect3.setOnClickListener(this);
        aspect4.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Square shape is selected by default, matching aspectMode's starting value MODE_SQUARE.
        aspect2.setSelected(true);

        mAreaCornerSize = 20 * getResources().getDisplayMetrics().density;

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;


        wallpaperManager = WallpaperManager.getInstance(this);

        // Touches are ignored while isLoading; the handler then returns false, so the event is not
        // consumed.
        cropShape.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (!isLoading) {
                    float ex = event.getX();
                    float ey = event.getY();
                    //use for move cropShape
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();


                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A new gesture starts only when none is in progress.
                            if (mDragStyle == SELECT_NO_WHERE) {

                                // Refresh cropRect from the frame's current margins and size,
                                // because setCropRect writes only margins. Both move and resize
                                // then work from this touch-down snapshot.
                                LinearLayout.LayoutParams lp;
                                lp = (LinearLayout.LayoutParams) cropShape.getLayoutParams();
                                cropRect.left = lp.leftMargin;
                                cropRect.top = lp.topMargin;
                                cropRect.right = cropRect.left + cropShape.getWidth();
                                cropRect.bottom = cropRect.top + cropShape.getHeight();

                                // ex and ey are relative to the frame, so this tests for a touch
                                // within mAreaCornerSize of any of its four edges. Example: on a
                                // 300 px frame with a 60 px band, ex = 280 gives 300 - 280 = 20 <
                                // 60, which starts a resize.
                                if (ex < mAreaCornerSize || cropRect.width() - ex < mAreaCornerSize ||
                                        ey < mAreaCornerSize || cropRect.height() - ey < mAreaCornerSize) {

                                    mDragStyle = SELECT_ON_CORNER;
                                    // rawX - ex is the frame's left edge on screen, so adding half
                                    // the width gives its centre in the same raw coordinates that
                                    // later moves report.
                                    mAreaCenterX = rawX - ex + cropShape.getWidth() / 2;
                                    mAreaCenterY = rawY - ey + cropShape.getHeight() / 2;
                                    mAreaRadius = (float) Math.sqrt(Math.pow(rawX - mAreaCenterX, 2) + Math.pow(rawY - mAreaCenterY, 2));

                                } else {
                                    mDragStyle = SELECT_INSIDE_AREA;
                                    mStartMotionX = rawX;
                                    mStartMotionY = rawY;

                                }

                                handled = true;

                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mDragStyle != SELECT_NO_WHERE) {
                                mDragStyle = SELECT_NO_WHERE;
                                handled = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mDragStyle == SELECT_ON_CORNER) { // scaling

                                float dr = (float) Math.sqrt(Math.pow(rawX - mAreaCenterX, 2) + Math.pow(rawY - mAreaCenterY, 2));
                                // Floor the distance at twice the edge band, which limits how far
                                // one drag can shrink the frame.
                                dr = (dr < mAreaCornerSize * 2) ? mAreaCornerSize * 2 : dr;
                                int dx, dy;
                                // Scale the longer side by dr / mAreaRadius relative to the size
                                // at touch-down, then derive the other side from the ratio.
                                // Example: a 400 px wide frame grabbed 200 px from its centre and
                                // dragged to 300 px gives dx = 300 * 400 / 200 = 600, and with
                                // ratio 1, dy = 600.
                                if (mAspectRatio >= 1.0f) { // w >= h
                                    dx = (int) (dr * cropRect.width() / mAreaRadius + 0.5);
                                    dy = (int) (dx / mAspectRatio + 0.5);
                                } else { // w < h
                                    dy = (int) (dr * cropRect.height() / mAreaRadius + 0.5);
                                    dx = (int) (dy * mAspectRatio + 0.5);
                                }


                                // Cap the width to the shown image and recompute the height so the
                                // ratio holds; the height check below does the same the other way
                                // round.
                                if (dx > mShownImgRect.width()) {
                                    dx = (int) mShownImgRect.width();
                                    dy = (int) (dx / mAspectRatio + 0.5);
                                }


                                if (dy > mShownImgRect.height()) {
                                    dy = (int) mShownImgRect.height();
                                    dx = (int) (dy * mAspectRatio + 0.5);
                                }

                                // Keep the centre recorded at touch-down so the frame grows or
                                // shrinks about it; setCropRect then pulls the frame back inside
                                // the image if it overflows.
                                int cx = (cropRect.left + cropRect.right) / 2;
                                int cy = (cropRect.top + cropRect.bottom) / 2;

                                setCropRect(cx - dx / 2, cy - dy / 2, dx, dy);

                                handled = true;


                            } else if (mDragStyle == SELECT_INSIDE_AREA) {

                                // cropRect still holds the touch-down position, so adding the
                                // total finger offset since touch-down (rounded) places the frame
                                // without adding up step errors.
                                int newLeft = cropRect.left + (int) (rawX + 0.5 - mStartMotionX);
                                int newTop = cropRect.top + (int) (rawY + 0.5 - mStartMotionY);

                                setCropRect(newLeft, newTop, cropRect.width(), cropRect.height());
                                handled = true;


                            }
                            break;
                    }
                }


                return handled;
            }
        });
    }

    private void handleIntent(Intent intent) {
        // setCropRect ignores calls while this is true.
        this.isLoading = true;
        this.mInputBitmap = null;
        this.mInputImageUri = Uri.parse(intent.getStringExtra("key_uri"));

        this.mInputBitmap = loadBitmap(this.mInputImageUri);

        if (this.mInputBitmap == null) {
            // Loading failed, so close without a result.
            finish();
            return;
        } else {
            this.mInputBitmap.setHasAlpha(true);

            this.cropShape.setVisibility(View.VISIBLE);
            this.isLoading = false;

            // Once laid out, pop in the crop area and lay out the bitmap
            this.parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Keeps a reference to this listener so the delayed runnable can unregister
                    // it.
                    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this;

                    android.os.Handler delayHandler = new android.os.Handler();
                    Runnable popIn = new Runnable() {
                        @Override
                        public void run() {
                            Animation popAnimation = AnimationUtils.loadAnimation(
                                    CropImageActivity.this, R.anim.icon_pop_anim);
                            popAnimation
                                    .setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // parentLayout becomes visible only when the pop
                                            // animation ends.
                                            parentLayout.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                            parentLayout.startAnimation(popAnimation);
                            // This must wait for layout, because layoutBitmap needs parentLayout's
                            // measured width and height; passing true also builds scaledBitmap.
                            layoutBitmap(true);
                            resultImageView.setImageBitmap(scaledBitmap);
                            setCropRect(cropRect.left, cropRect.top,
                                    cropRect.width(), cropRect.height());
                            parentLayout
                                    .getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(
                                            layoutListener);
                        }
                    };
                    // Run the pop-in and initial layout 300 ms after the layout pass.
                    delayHandler.postDelayed(popIn, 300L);
                }
            });
        }
    }


    //Used to load bitmap from URI
    private Bitmap loadBitmap(Uri inputUri) {
        // Decodes the image, then looks up its file path to read the EXIF orientation. It returns
        // null if decoding gives nothing or the document id has no part after ':'. On an I/O error
        // it finishes the activity and returns null.
        Bitmap bitmap = null;

        try {
            Bitmap resultBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), inputUri);
            bitmap = resultBitmap;

            if (bitmap == null) {
                return null;
            }

            //get the current length and height of the image
            int length = bitmap.getWidth();
            int height = bitmap.getHeight();

            ContentResolver resolver = this.getContentResolver();
            // Ask the provider for the file path column, so ExifInterface can open the file.
            String path[] = {MediaStore.Images.Media.DATA};
            Matrix matrix = new Matrix();
            Cursor cursor = null;

            try {
                cursor = resolver.query(inputUri, path, null, null, null);
            } catch (Exception e) {
                // a failed query is handled as a null cursor below
            }

            // With no cursor there is no path to read EXIF from, so this returns a copy made with
            // the identity matrix, unrotated.
            if (cursor == null) {
                // Deletes whatever is at DCIM/ccplimages before returning; the cursor branch below
                // does the same.
                String temp = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getPath()
                        + "/" + "ccplimages";

                File imgFile = new File(temp);
                if (imgFile.exists()) {
                    imgFile.delete();
                }
                bitmap = resultBitmap = Bitmap.createBitmap(resultBitmap,
                        0, 0, length, height, matrix, true);
                return resultBitmap;

            } else {

                cursor.moveToFirst();
                String imagePath = cursor.getString(0);
                cursor.close();


                // No file path: look it up by the document id
                if (TextUtils.isEmpty(imagePath) && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    String id = DocumentsContract.getDocumentId(inputUri);
                    try {
                        // Document ids of the form type:number carry the media row id after the
                        // colon. An id without a colon splits into one element, so index 1 throws
                        // and null is returned.
                        id = id.split(":")[1];
                    } catch (Exception e) {
                        return null;
                    }

                    String projection[] = {MediaStore.Images.Media.DATA};
                    Cursor fileCursor = this.getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection, "_id=?", new String[]{id}, null);
                    int columnIndex = fileCursor.getColumnIndex(projection[0]);
                    // If no row matches, imagePath keeps its previous value.
                    if (fileCursor.moveToFirst()) {
                        imagePath = fileCursor.getString(columnIndex);
                    }
                    fileCursor.close();
                }

                AppLog.debug("path", imagePath);

                // Rotate by the EXIF orientation
                Object ei = null;
                try {
                    ei = new ExifInterface(imagePath);
                    int rotate = ((ExifInterface) ei).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Only the three rotation tags are handled; every other orientation leaves the
                    // matrix as identity.
                    if (rotate == 6 || rotate == 3 || rotate == 8) {
                        switch (rotate) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                matrix.postRotate(90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                matrix.postRotate(180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                matrix.postRotate(270);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading EXIF, such as a path that can't be opened, leaves
                    // the image unrotated.
                    AppLog.debug("error", e.toString());

                }
                String temp = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getPath()
                        + "/" + "ccplimages";

                File imgFile = new File(temp);
                if (imgFile.exists()) {
                    imgFile.delete();
                }
                // Apply the rotation; with 90 or 270 degrees, width and height come out swapped.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, length, height, matrix, false);
                return bitmap;

            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
        return bitmap;

    }


    //Layout the bitmap
    private void layoutBitmap(Boolean offScreen) {
        // Output size and aspect ratio of the crop
        outputWidth = 200;
        outputHeight = outputWidth;
        // Every call resets the ratio to 1, so the frame stays square for all four shape buttons.
        mAspectRatio = 1.0f;

        // Size of the parent layout
        int pWidth = this.parentLayout.getWidth();
        int pHeight = this.parentLayout.getHeight();

        // Width over height of the parent; comparing it with the image's ratio picks which side to
        // fit.
        float pRatio = (float) pWidth / pHeight;

        //If bitmap is not null
        if (mInputBitmap != null) {
            mInputBitmap.setHasAlpha(true);
            //Shown image: from mInputBitmap to parentLayout
            int inputImgWidth = mInputBitmap.getWidth();
            int inputImgHeight = mInputBitmap.getHeight();
            float imgRatio = (float) inputImgWidth / inputImgHeight;
            int shownWidth, shownHeight, offsetX, offsetY;

            //resizes the bitmap to appropriate layout size
            if (imgRatio >= pRatio) {
                // Fit the parent view's width
                shownWidth = pWidth;
                // Example: a 4000 x 3000 image in a 1080 x 1400 parent (1.33 >= 0.77) is shown at
                // 1080 x 810.
                shownHeight = (int) (0.5f + (float) (inputImgHeight * pWidth) / inputImgWidth);
                offsetX = 0;
                offsetY = (pHeight - shownHeight) / 2;
            } else {
                // Fit the parent view's height
                shownHeight = pHeight;
                shownWidth = (int) (0.5f + (float) (inputImgWidth * pHeight) / inputImgHeight);
                offsetX = (pWidth - shownWidth) / 2;
                offsetY = 0;
            }
            //The rect which displays the images
            this.mShownImgRect = new RectF(0, 0, pWidth, shownHeight);

            // Only the first call from handleIntent builds scaledBitmap; the shape buttons pass
            // false and reuse it.
            if (offScreen) {
                Rect src;
                RectF dst;

                // Scale the input image to the screen width
                src = new Rect(0, 0, inputImgWidth, inputImgHeight);
                // The destination height keeps the image's proportions at screen width; for
                // example, 4000 x 3000 on a 1080 px screen gives 810.
                dst = new RectF(0, 0, mScreenWidth, (int) ((float) inputImgHeight / inputImgWidth * mScreenWidth));

                try {
                    this.scaledBitmap = Bitmap.createBitmap(mScreenWidth, (int) ((float) inputImgHeight / inputImgWidth * mScreenWidth), BITMAP_CONFIG);
                    this.scaledBitmap.setHasAlpha(true);

                } catch (OutOfMemoryError err) {
                    // Not enough memory for the scaled copy: close without a result and skip
                    // placing the frame.
                    finish();
                    return;
                }
                Paint pnt = new Paint();
                pnt.setDither(true);
                Canvas canvas = new Canvas(this.scaledBitmap);
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawBitmap(this.mInputBitmap, src, dst, pnt);
            }


            // Create cropRect at half the shown size
            int cropWidth, cropHeight, cropLeft, cropTop;
            // With ratio 1, a portrait or square image gets a frame half the shown width, and a
            // landscape image one half the shown height. In the 1080 x 810 example, that is 405 x
            // 405.
            if (imgRatio <= mAspectRatio) {
                cropWidth = (int) this.mShownImgRect.width() / 2;
                cropHeight = (int) (0.5 + cropWidth / mAspectRatio);
            } else {
                cropHeight = (int) this.mShownImgRect.height() / 2;
                cropWidth = (int) (0.5 + cropHeight * mAspectRatio);
            }
            // Centre horizontally in the parent. Vertically, centre in the parent, or within the
            // shown height when the image is landscape or square. Example: (1080 - 405) / 2 = 337
            // and (810 - 405) / 2 = 202.
            cropLeft = (pWidth - cropWidth) / 2;
            cropTop = (pHeight - cropHeight) / 2;
            if (imgRatio >= 1.0f) {
                cropTop = (shownHeight - cropHeight) / 2;
            }

            this.cropRect.set(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);

            setCropRect(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        }

    }

    /**
     * Clamps a frame given in parentLayout pixels so its size fits mShownImgRect and it lies fully
     * inside it, then stores it as cropShape's margins; does nothing while isLoading. Example with
     * width 405 in a 1080 wide area: left -30 becomes 0, and left 800 becomes 675.
     */
    private void setCropRect(int left, int top, int width, int height) {
        if (!isLoading) {
            int parentWidth = (int) this.mShownImgRect.width();
            int parentHeight = (int) this.mShownImgRect.height();

            if (width > parentWidth) {
                width = parentWidth;
            } else if (width < 0)
                width = 0;

            if (height > parentHeight) {
                height = parentHeight;
            } else if (height < 0)
                height = 0;
            int maxLeft = (int) this.mShownImgRect.left;
            int maxTop = (int) this.mShownImgRect.top;
            // Largest left that keeps the right edge inside the shown image.
            int maxRight = (int) this.mShownImgRect.right - width;
            int maxBottom = (int) this.mShownImgRect.bottom - height;

            if (left < maxLeft) {
                left = maxLeft;
            } else if (left > maxRight)
                left = maxRight;
            if (top < maxTop) {
                top = maxTop;
            } else if (top > maxBottom)
                top = maxBottom;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cropShape.getLayoutParams();
            // The right and bottom margins take up the rest of parentLayout, so the frame keeps
            // the requested size.
            lp.setMargins(left, top, parentLayout.getWidth() - width - left, parentLayout.getHeight() - height - top);
            cropShape.requestLayout();
        }
    }


    ////////////////////////////////////////////////////////////////
    //                        Buttons                             //
    ///////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel:
                finish();
                break;

            //Aspect Buttons
            case R.id.aspect_layout1:


                // Each shape button marks itself selected, swaps the frame drawable and records
                // aspectMode for the saver. It then resets the frame to its default place without
                // rebuilding scaledBitmap.
                aspect1.setSelected(true);
                aspect2.setSelected(false);
                aspect3.setSelected(false);
                aspect4.setSelected(false);

                cropShape.setImageResource(R.drawable.sticker_1_1);
                aspectMode = 1;
                layoutBitmap(false);

                break;
            case R.id.aspect_layout2:


                aspect1.setSelected(false);
                aspect2.setSelected(true);
                aspect3.setSelected(false);
                aspect4.setSelected(false);

                cropShape.setImageResource(R.drawable.sticker_square_full);
                aspectMode = 2;

                layoutBitmap(false);
                break;
            case R.id.aspect_layout3:


                aspect1.setSelected(false);
                aspect2.setSelected(false);
                aspect3.setSelected(true);
                aspect4.setSelected(false);

                cropShape.setImageResource(R.drawable.sticker_16_9);
                aspectMode = 3;
                layoutBitmap(false);

                break;
            case R.id.aspect_layout4:


                aspect1.setSelected(false);
                aspect2.setSelected(false);
                aspect3.setSelected(false);
                aspect4.setSelected(true);

                cropShape.setImageResource(R.drawable.sticker_cocoppa);
                aspectMode = 4;
                layoutBitmap(false);


                break;
            case R.id.btn_confirm:
                // Disabling confirm keeps a second tap from starting another save task.
                if (!isLoading) {
                    saveTask = new CropResultTask();
                    saveTask.start();
                    findViewById(R.id.btn_confirm).setEnabled(false);
                }
                break;


        }
    }

    /**
     * Frees the bitmaps when the activity is destroyed.
     */
    private void releaseBitmaps() {


        try {
            if (mInputBitmap != null) {
                mInputBitmap.recycle();
                mInputBitmap = null;
            }
            // The image view drops scaledBitmap before that bitmap is recycled below, so the view
            // does not draw a recycled bitmap.
            if (resultImageView != null) {
                resultImageView.setImageDrawable(null);
                resultImageView = null;
            }

            if (resultBitmap != null) {
                resultBitmap.recycle();
                resultBitmap = null;
            }

            if (scaledBitmap != null) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        AppLog.debug("path", mInputImageUri.getPath());
        System.gc();
    }

    /**
     * run builds the 200 x 200 result from the frame's position on scaledBitmap; the file write
     * and finish are posted to handler, which belongs to the UI thread.
     */
    class CropResultTask extends TimedTaskThread {


        @Override
        public void tick() {

        }

        @Override
        public void run() {
            resultBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawARGB(0, 0, 0, 0);

            Paint pnt = new Paint();
            pnt.setDither(true);
            pnt.setFilterBitmap(true);

            RectF rect = null;

            Rect srcRect = null;

            AppLog.debug("result mShownImageRect.width()", mShownImgRect.width() + "");
            AppLog.debug("result mShownImageRect.height()", mShownImgRect.height() + "");

            double x = (double) scaledBitmap.getWidth() / mShownImgRect.width();
            double y = (double) scaledBitmap.getHeight() / mShownImgRect.height();

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cropShape.getLayoutParams();

            // Frame margins minus the shown image origin give its position in the shown image; the
            // scroll offset is added for content scrolled off the top.
            int left = lp.leftMargin - (int) mShownImgRect.left;

            int top = lp.topMargin - (int) mShownImgRect.top + scrollView.getScrollY();
            // These view pixels are used directly as scaledBitmap pixels, and the region is the
            // frame's on-screen size.
            srcRect = new Rect(left, top, cropShape.getWidth() + left, cropShape.getHeight() + top);

            rect = new RectF(0, 0, outputWidth, outputHeight);


            // Scales the cut region into the output; for example, a 405 x 405 region is drawn down
            // to 200 x 200.
            canvas.drawBitmap(scaledBitmap, srcRect, rect, pnt);

            // Shape 3 gets no mask, so it stays the plain square crop.
            if ((aspectMode == MODE_SQUARE)) {
                resultBitmap = BitmapSaver.toSquareFullShape(resultBitmap);
            } else if (aspectMode == 1) {
                resultBitmap = BitmapSaver.toOneToOneShape(resultBitmap);
            } else if (aspectMode == 4) {
                resultBitmap = BitmapSaver.toMaskedShape(resultBitmap, R.mipmap.crop_image_activity_result_bitmap, getResources());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String path = "";
                    try {
                        path = Environment
                                .getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM).getPath()
                                + "/" + "ccplimages";
                        // Makes sure DCIM/ccplimages exists as a directory; loadBitmap deletes
                        // whatever is at this same path.
                        File ccplimages = new File(path);
                        if (!ccplimages.exists()) {
                            ccplimages.mkdir();
                        }
                        // The file is named by the current time in milliseconds.
                        path = StoragePaths.getDiyIconDir() + "/"
                                + System.currentTimeMillis() + ".png";

                        // Create the directory if it doesn't exist
                        File outputDirectory = new File(
                                StoragePaths.getDiyIconDir());
                        if (!outputDirectory.exists()) {
                            outputDirectory.mkdirs();
                        }

                        FileOutputStream file = new FileOutputStream(path);
                        // compress returns false if encoding fails; this is turned into an
                        // IOException so it takes the same finish path as other write errors.
                        boolean written = resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                        file.close();
                        if (!written) {
                            throw new IOException("PNG not written");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        finish();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        finish();
                        return;
                    }


                    // Return the saved path to the caller in key_image.
                    Intent intent = new Intent();
                    intent.putExtra("key_image", new File(path).getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

}
