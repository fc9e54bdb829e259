/*
 * An image view that shows every bitmap with rounded, transparent corners. Resource ids, bitmaps
 * and bitmap drawables are all redrawn by roundCorners before reaching ScaleImageView, while
 * non-bitmap drawables pass through unchanged. The corner radius defaults to 24 pixels and can
 * come from the IconImageView styleable attribute or setRadius. A new radius affects only images
 * set afterwards.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.content.res.TypedArray;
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

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;

public class IconImageView extends ScaleImageView {

	private Context context;
	/**
	 * Corner radius in pixels, used for both the x and y radius of each corner.
	 */
	private float radius = 24.0f;

	public IconImageView(Context context) {
		super(context);
		this.context = context;
	}

	public IconImageView(Context context, float radius) {
		super(context);
		this.context = context;
		this.radius = radius;
	}

	public IconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.IconImageView);
		// Index 0 is the first attribute of the styleable, read as a dimension converted to
		// pixels; the 24-pixel default is used when it is unset.
		this.radius = a.getDimension(0, this.radius);
		a.recycle();
	}

	public IconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.IconImageView);
		this.radius = a.getDimension(0, this.radius);
		a.recycle();
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	public void setImageResource(int id) {
		// decodeResource returns null when the resource cannot be decoded as a bitmap, and
		// setImageBitmap then ignores it.
		Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), id);
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// null or a drawable without a bitmap (a shape or vector) is shown as it is, unrounded.
		if (!(drawable instanceof BitmapDrawable)) {
			super.setImageDrawable(drawable);
			return;
		}
		BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
		Bitmap bitmap = bmpDrawable.getBitmap();
		bitmap = roundCorners(bitmap);
		bitmap = roundCorners(bitmap);
		bmpDrawable = new BitmapDrawable(bitmap);
		super.setImageDrawable(bmpDrawable);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap is ignored, so the image already shown stays in place.
		if (bitmap != null) {
			bitmap = roundCorners(bitmap);
			bitmap = roundCorners(bitmap);
			super.setImageBitmap(bitmap);
		}
	}

	public Bitmap getBitmap() {
		// Returns the rounded copy, not the bitmap originally passed in; null without a bitmap.
		final Drawable drawable = this.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/**
	 * Makes a new ARGB_8888 bitmap of the same size and clears it to transparent. It draws an
	 * opaque rounded rectangle, then draws the source with SRC_IN so only pixels inside that shape
	 * keep their color. For example, a 96×96 icon with radius 24 keeps its middle and loses a
	 * 24-pixel arc at each corner. The input bitmap is left unchanged.
	 */
	private Bitmap roundCorners(Bitmap bitmap) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawColor(Color.parseColor("#00000000"));
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setColor(0xffffffff);
		canvas.drawRoundRect(rectF, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);
		paint.setXfermode(null);

		return output;
	}
}
