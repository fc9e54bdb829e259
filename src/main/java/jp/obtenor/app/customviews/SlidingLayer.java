package jp.obtenor.app.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the right edge over the screen. Opened it covers its whole width;
 * closed it keeps only offsetWidth pixels in view (0 hides it). isOpened() tells whether it is open,
 * openLayer(smooth) opens it and closeLayer(smooth) closes it.
 */
public class SlidingLayer extends FrameLayout {

	private boolean opened;
	private int offsetWidth;

	public SlidingLayer(Context context) {
		this(context, null);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingLayer);
		offsetWidth = a.getDimensionPixelOffset(R.styleable.SlidingLayer_offsetWidth, 0);
		a.recycle();
		place(false);
	}

	/** Whether the layer is open. */
	public boolean isOpened() {
		return opened;
	}

	/** Opens the layer. */
	public void openLayer(boolean smooth) {
		opened = true;
		place(smooth);
	}

	/** Closes the layer down to its offset. */
	public void closeLayer(boolean smooth) {
		opened = false;
		place(smooth);
	}

	public int getOffsetWidth() {
		return offsetWidth;
	}

	public void setOffsetWidth(int offsetWidth) {
		this.offsetWidth = offsetWidth;
		place(false);
	}

	/** The layer moves only through openLayer(boolean) and closeLayer(boolean): it has no drag gesture to turn off. */
	public void setSlidingEnabled(boolean enabled) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place(false);
	}

	private void place(boolean smooth) {
		float x = opened ? 0 : Math.max(0, getWidth() - offsetWidth);
		animate().cancel();
		if (smooth && getWidth() > 0) {
			animate().translationX(x).setDuration(200).start();
		} else {
			setTranslationX(x);
		}
	}
}
