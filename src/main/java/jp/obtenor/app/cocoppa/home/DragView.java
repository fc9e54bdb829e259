package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The image of a dragged item, drawn in the drag layer under the finger.
 */
public class DragView extends View {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float initialScale = 1f;
    private DragLayer dragLayer;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /** Tints the image with the colour; 0 takes the tint away. */
    public void setColor(int color) {
        paint.setColorFilter(color == 0 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public float getInitialScale() {
        return initialScale;
    }

    public void updateInitialScaleToCurrentScale() {
        initialScale = getScaleX();
    }

    /** Adds the image to the drag layer with its top left at (x, y). */
    public void show(DragLayer layer, int x, int y) {
        dragLayer = layer;
        layer.addView(this, new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        measure(MeasureSpec.makeMeasureSpec(bitmap.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bitmap.getHeight(), MeasureSpec.EXACTLY));
        move(x, y);
    }

    public void move(int x, int y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    public void remove() {
        if (dragLayer != null) {
            dragLayer.removeView(this);
            dragLayer = null;
        }
    }
}
