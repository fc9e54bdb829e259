/*
 * Sizes an ImageView so its drawable keeps its aspect ratio, or makes it square using the width
 * when square is set. The width drives the size when it is bounded, and otherwise a bounded height
 * does; with neither bounded, normal ImageView measuring applies. A view that is clickable when
 * built darkens while pressed.
 */
package jp.obtenor.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageViewを拡張して画像の幅を画像の比率を保ったままImageViewに合わせるようにする
 */

public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
        init();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only this constructor reads is_square, defaulting to true when absent; the other
     * constructors leave square false.
     */
    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
        square = a.getBoolean(R.styleable.ScaleImageView_is_square, true);
        a.recycle();
        init();
    }

    private boolean exactMeasure = false;
    private boolean square = false;

    /**
     * Starts with a fully transparent colour filter, which leaves the image unchanged. The touch
     * listener is attached only if the view is already clickable here.
     */
    private void init() {
        setScaleType(ScaleType.CENTER_INSIDE);
        setColorFilter(0);
        if(isClickable()) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(isClickable()) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                setColorFilter(0);
                                break;

                            case MotionEvent.ACTION_DOWN:
                                // Multiplying by light grey darkens the image while pressed.
                                // onTouch returns false so normal click handling still runs.
                                setColorFilter(0xffd3d3d3, PorterDuff.Mode.MULTIPLY);
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(square) {
            // 幅に合わせて正方形にする
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // A bounded width makes the width drive the size; failing that, a bounded height
            // drives it.
            if(widthMode == View.MeasureSpec.EXACTLY || widthMode == View.MeasureSpec.AT_MOST) {
                exactMeasure = true;
            } else if(heightMode == View.MeasureSpec.EXACTLY || heightMode == View.MeasureSpec.AT_MOST) {
                exactMeasure = false;
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // A missing drawable or a zero intrinsic width leaves no ratio to keep.
            if(getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if(exactMeasure) {
                int originalWidth = getDrawable().getIntrinsicWidth();
                int originalHeight = getDrawable().getIntrinsicHeight();
                int imageWidth = widthSize;
                // Integer math: width 300 with a 200x100 drawable gives 150. If heightSize is 100,
                // the height is capped to 100 and the width becomes 200.
                int imageHeight = widthSize * originalHeight / originalWidth;

                if(heightSize > 0 && imageHeight > heightSize) {
                    imageHeight = heightSize;
                    imageWidth = heightSize * originalWidth / originalHeight;
                }
                // CENTER_CROP fills the computed box, which matches the drawable's ratio apart
                // from integer rounding.
                setScaleType(ScaleType.CENTER_CROP);
                setMeasuredDimension(imageWidth, imageHeight);
            } else {
                int paddingVertical = 0;

                if(getParent() != null && getParent().getParent() != null) {
                    paddingVertical += ((View) getParent().getParent()).getPaddingTop();
                    paddingVertical += ((View) getParent().getParent()).getPaddingBottom();
                }

                // Width is the aspect ratio times heightSize, minus 1. A 200x100 drawable with
                // heightSize 300 gives 599. The height is reduced by the grandparent's top and
                // bottom padding.
                setMeasuredDimension((int) ((float) getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight() * heightSize) - 1, heightSize - paddingVertical);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the bitmap on detach so the view drops its reference to the image.
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }


}
