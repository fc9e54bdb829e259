/*
 * A tappable image view that darkens while pressed, sizes itself from its drawable's aspect ratio,
 * and loads images by URL through Universal Image Loader. The constructors all run initView, which
 * installs the press tint and the starting scale type. onMeasure then picks one of two sizing
 * rules, depending on whether the width or only the height is constrained. The setImage overloads
 * hand the view to the loader to fill in. setRoundImage instead loads a bitmap itself and sets a
 * copy clipped to rounded corners by toRoundedBitmap.
 */
package jp.obtenor.app.cocoppa.home.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import jp.obtenor.app.cocoppa.R;

public class ClickableImageView extends ImageView {

    /**
     * Set on each measure pass to choose the sizing rule: true fits the image to the width limit,
     * false fits it to the height limit.
     */
    private boolean exactSize = false;
    private float cornerRadius = 10f;

    public ClickableImageView(Context context) {
        super(context);
        initView();
    }

    public ClickableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClickableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setScaleType(ScaleType.CENTER_INSIDE);
        // The listener returns false, so the event still reaches the view's own handling and any
        // click listener set on it.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While pressed, the image is multiplied by light grey, which darkens
                        // every pixel slightly.
                        setColorFilter(0xffd3d3d3, PorterDuff.Mode.MULTIPLY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Replaces the press tint with a fully transparent colour filter, so the
                        // image shows as before the press.
                        setColorFilter(0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the normal measure first, so the early return below keeps a valid measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A width constraint takes priority over a height constraint. If neither dimension is
        // constrained, the size from super.onMeasure stands.
        if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) { exactSize = true; }
        else if(heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) { exactSize = false; }
        else { return; }

        // Without a drawable, or with zero intrinsic width, there is no aspect ratio to divide by,
        // so the default measure is used.
        if(getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if(exactSize) {
            int width  = getDrawable().getIntrinsicWidth();
            int height = getDrawable().getIntrinsicHeight();
            int newWidth  = maxWidth;
            // The height keeps the drawable's aspect ratio. For example, a 200x100 drawable with
            // maxWidth 300 gives 300x150. If maxHeight is 120, it is capped to 120 and the width
            // becomes 120*200/100 = 240.
            int newHeight = maxWidth * height / width;
            if(maxHeight > 0 && newHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth  = maxHeight * width / height;
            }
            // CENTER_CROP fills the computed box. Integer rounding can leave the box slightly off
            // the exact ratio, and cropping absorbs that.
            setScaleType(ScaleType.CENTER_CROP);
            setMeasuredDimension(newWidth, newHeight);
        } else {
            int pTop = 0;
            int pBottom = 0;
            // The vertical padding of the grandparent view, when there is one, is taken off the
            // height.
            if (getParent() != null && getParent().getParent() != null) {
                pTop = ((View)getParent().getParent()).getPaddingTop();
                pBottom = ((View)getParent().getParent()).getPaddingBottom();
            }
            // The width comes from the aspect ratio times the full maxHeight, minus 1. For a
            // 200x100 drawable with maxHeight 100, that is 200-1 = 199. The height is maxHeight
            // minus the grandparent's padding.
            setMeasuredDimension((int) (((float)getDrawable().getIntrinsicWidth()/getDrawable().getIntrinsicHeight())*maxHeight)-1,maxHeight-pTop-pBottom);
        }
    }

    public void setImage(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        try {
        	loader.displayImage(url, this);
        } catch(OutOfMemoryError e) {
        	// An OutOfMemoryError while displaying leaves the image unset and only requests a
        	// garbage collection.
        	System.gc();
        }
    }

    public void setImage(String url, DisplayImageOptions options) {
        ImageLoader loader = ImageLoader.getInstance();
        try {
        	loader.displayImage(url, this, options);
        } catch(OutOfMemoryError e) {
        	System.gc();
        }
    }

    public void setImage(ImageLoader loader, String url){
    	// A loader that has not been initialised is swapped for the shared singleton instance.
    	if(!loader.isInited()){
    		loader = ImageLoader.getInstance();
    	}
    	try {
    		loader.displayImage(url, this);
    	} catch (Exception e) {
    		e.printStackTrace();
    	} catch(OutOfMemoryError e) {
        	System.gc();
        }
    }

    public void setImage(ImageLoader loader, String url, DisplayImageOptions options){
    	if(!loader.isInited()){
    		loader = ImageLoader.getInstance();
    	}
    	try {
    		loader.displayImage(url, this, options);
    	} catch (Exception e) {
    		e.printStackTrace();
        } catch(OutOfMemoryError e) {
        	System.gc();
        }
    }

    public void setRoundImage(ImageLoader loader, String url, DisplayImageOptions options){
    	if (!loader.isInited()) {
    		loader = ImageLoader.getInstance();
    	}
    	try {
    		// loadImage does not bind this view. The rounded copy is set from the completion
    		// callback, and a null result leaves the current image in place.
    		loader.loadImage(url, options, new SimpleImageLoadingListener(){
    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				if (loadedImage != null) {
    					setImageBitmap(toRoundedBitmap(loadedImage));
    				}
    			}
    		});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    private Bitmap toRoundedBitmap(Bitmap source){
    	// This local radius comes from a dimension resource and hides the field of the same name.
    	float cornerRadius = (float)getResources().getDimensionPixelSize(R.dimen.material_adapter);
    	int width = source.getWidth();
    	int height = source.getHeight();

    	// 角丸の背景用のBitmapを生成
    	Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(background);
    	canvas.drawARGB(0, 0, 0, 0);
    	RectF rect = new RectF(0, 0, width, height);
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	// The default paint is opaque, so the rounded rectangle acts as an alpha mask over a
    	// transparent canvas.
    	canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

    	// 角丸のBitmapを生成
    	Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	canvas = new Canvas(roundedBitmap);
    	paint = new Paint();
    	canvas.drawBitmap(background, 0, 0, paint);
    	// SRC_IN keeps the source pixels only where the mask has alpha, which clips the corners
    	// away. The source is drawn 1:1 at its full size.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(source, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);

    	// The mask is no longer needed once composited. The source bitmap is left untouched.
    	background.recycle();

    	return roundedBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
    	// The bitmap is cleared when the view leaves the window, so a detached view holds no
    	// image.
    	setImageBitmap(null);
    	super.onDetachedFromWindow();
    }
}
