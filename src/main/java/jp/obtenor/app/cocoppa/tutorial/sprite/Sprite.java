/*
 * An image with position, size, scale, rotation and alpha. Its ActionSequence changes these fields
 * on each update, and draw turns them into canvas transforms.
 */
package jp.obtenor.app.cocoppa.tutorial.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class Sprite {
    public Bitmap bitmap;
    public float posX, posY;
    public boolean centered;
    public float width, height;
    public float scaleX = 1f, scaleY = 1f;
    public float rotation = 0f;
    public float alpha = 255f;
    public ActionSequence actions;

    public boolean alive = true;
    private Paint paint = new Paint();
    private RectF bounds;   // destination rectangle.

    public Sprite(Bitmap bitmap, float posX, float posY) {
        this.bitmap = bitmap;
        this.posX = posX;
        this.posY = posY;
        // With a null bitmap, width and height stay 0 and draw skips the sprite.
        if(this.bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        }
        bounds = new RectF(0, 0, width, height);
    }

    /**
     * Creates a sprite drawn at the given size instead of the bitmap's own size.
     *
     * @param width    draw width.
     * @param height   draw height.
     */
    public Sprite(Bitmap bitmap, float posX, float posY, float width, float height) {
        this.bitmap = bitmap;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        bounds = new RectF(0, 0, this.width, this.height);
    }

    public void update() {
        if(actions != null) {
            actions.update(this);
        }
    }

    public void draw(Canvas canvas) {
        if(bitmap != null) {
            canvas.save();
            // Transforms apply in order: move to posX/posY, scale, then, for centered sprites,
            // shift back by half the unscaled size, so a centered sprite scales around its
            // position. For example, 640 wide at scale 1.125 reaches 360 to each side of posX.
            canvas.translate(posX, posY);
            canvas.scale(scaleX, scaleY);
            if(centered) canvas.translate(-width / 2f, -height / 2f);
            paint.setAlpha((int) alpha);
            // Rotation is in degrees and pivots on the middle of bounds.
            canvas.rotate(rotation, width / 2f, height / 2f);
            // A null source rect with bounds as the destination stretches the whole bitmap to
            // width by height.
            canvas.drawBitmap(bitmap, null, bounds, paint);
            paint.reset();
            canvas.restore();
        }
    }

    public void recycle() {
        if(bitmap != null) {
            // Clearing the reference makes draw skip this sprite afterwards.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
