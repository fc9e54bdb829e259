/*
 * Image view that sizes itself to its drawable's aspect ratio and can round the corners of images
 * it is given. onMeasure scales by the constrained width, or else by the constrained height, and
 * switches to CENTER_CROP when it sizes by width. Each image setter sends the image through
 * roundCorners when a context is held and rounding is on, and otherwise hands it straight to the
 * parent. A touch listener tints the image while it is pressed.
 */
package jp.obtenor.app.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 角丸フィルタとサイズ調整を行うイメージビュー
 */
public class ScaleProgressImageView extends NetworkProgressImageView {

    /**
     * Rounding happens only while this is non-null and roundingEnabled is true; each of the three
     * image setters checks both.
     */
    private Context context;
    /**
     * 幅がEXACTLYまたはAT_MOSTで指定されているか
     */
    private boolean exactMeasure = false;
    private boolean roundingEnabled = false;
    /**
     * Radius in bitmap pixels, applied to the decoded bitmap rather than the on-screen image, so
     * the visible rounding grows or shrinks with the image's scale.
     */
    private float cornerRadius = 29.5f;

    public ScaleProgressImageView(Context context) {
        super(context);

        initView();
    }

    public ScaleProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ScaleProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // CENTER_INSIDE is only the starting scale type; onMeasure replaces it with CENTER_CROP
        // whenever it sizes by width.
        setScaleType(ScaleType.CENTER_INSIDE);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing multiplies the image by a fixed colour to show the press; returning
                    // false below leaves the event unconsumed, so the view's own touch handling,
                    // including clicks, still runs.
                    setColorFilter( 0xffd3d3d3, PorterDuff.Mode.MULTIPLY );
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel resets the filter with colour 0 to clear the press tint.
                    setColorFilter(0);
                    break;
                }
                return false;
            }
        });
    }

    /*--------------------------------------------------------------------------------
    *　角丸
    *-------------------------------------------------------------------------------*/
    @Override
    public void setImageResource(int resId) {
        if (context != null && roundingEnabled) {
            // Decodes the resource here so the bitmap goes through setImageBitmap and gets
            // rounded.
            this.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
        } else {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (context != null && roundingEnabled) {
            // Rounding requires a BitmapDrawable, since any other drawable type fails this cast;
            // the bitmap passes through roundCorners twice.
            Bitmap bitmap = roundCorners(roundCorners(((BitmapDrawable)drawable).getBitmap()));

            super.setImageDrawable(new BitmapDrawable(bitmap));
        } else {
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (context != null && roundingEnabled) {
            // While rounding is on, a null bitmap is ignored and the previous image stays; without
            // rounding, null goes on to the parent.
            if (bm != null) {
                bm = roundCorners(roundCorners(bm));

                super.setImageBitmap(bm);
            }
        } else {
            super.setImageBitmap(bm);
        }
    }

    /*--------------------------------------------------------------------------------
    *　resize
    *-------------------------------------------------------------------------------*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // scale by width if it is constrained, else by height; neither constrained -> default measuring
        if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // exactMeasure is only read later in this same call.
            exactMeasure = true;
        }else if(heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST){
            exactMeasure = false;
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (getDrawable() != null && getDrawable().getIntrinsicWidth() != 0) {// if get bitmap failed, no resize
            if (exactMeasure) {
                int dw = getDrawable().getIntrinsicWidth();
                int dh = getDrawable().getIntrinsicHeight();

                // Multiplying before dividing keeps integer precision: a 200x100 drawable at width
                // 300 gives 100*300/200 = 150.
                int newHeight = dh * widthSize / dw;
                // A height of 0 counts as unbounded; with heightSize 200 the 300x150 size is kept,
                // while AT_MOST 120 sends the example to the else branch.
                if (heightSize <= 0 || newHeight <= heightSize) {
                    setScaleType(ScaleType.CENTER_CROP);
                    setMeasuredDimension(widthSize, newHeight);
                } else {// too tall: fit to the height instead
                    // Continuing the example, 200*120/100 = 240, so the view measures 240x120.
                    int newWidth = dw * heightSize / dh;
                    setScaleType(ScaleType.CENTER_CROP);
                    setMeasuredDimension(newWidth, heightSize);
                }
            } else {
                int mT = 0;//paddingTop of grandparent
                int mB = 0;//paddingBottom of grandparent
                // Both parent levels must exist before the grandparent cast; otherwise no padding
                // is subtracted.
                if(getParent() != null && getParent().getParent() != null) {
                    mT += ((View) getParent().getParent()).getPaddingTop();
                    mB += ((View) getParent().getParent()).getPaddingBottom();
                }

                // The width comes from the full heightSize, the measured height subtracts the
                // grandparent's padding, and one pixel is taken off the width: a 200x100 drawable
                // with heightSize 120 and paddings of 10 and 10 measures 239x100.
                int newWidth= (int) ((((float)getDrawable().getIntrinsicWidth()/getDrawable().getIntrinsicHeight())*heightSize))-1;
                setMeasuredDimension(newWidth, heightSize - mT - mB);
            }
        } else {
            // With no drawable, or one whose intrinsic width is 0, default measuring is used; the
            // 0 check also keeps the width branch from dividing by zero.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /*
    * 生成圆角矩形
    */
    private Bitmap roundCorners(Bitmap imageIn){
        Paint paint	= new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The output is a new ARGB_8888 bitmap of the same size, so its corners can hold
        // transparency, and the input bitmap is only read.
        Bitmap roundCornerBitmap = Bitmap.createBitmap(imageIn.getWidth(), imageIn.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawColor(Color.parseColor("#00000000"));
        Rect rect = new Rect(0, 0, imageIn.getWidth(), imageIn.getHeight());
        RectF rectF = new RectF(rect);
        paint.setColor(0xFFFFFFFF);
        // The opaque white rounded rectangle acts as a mask: under SRC_IN the next draw keeps
        // source pixels only where the mask is opaque, which leaves the corners transparent.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(imageIn, rect, rectF, paint);
        paint.setXfermode(null);
        return roundCornerBitmap;
    }
}
