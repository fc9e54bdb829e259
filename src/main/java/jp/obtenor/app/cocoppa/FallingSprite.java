/*
 * A sprite that drifts downward while spinning: each update adds velocityX to posY and velocityY
 * to rotation, and isVisible turns false once posY passes 1280.
 */
package jp.obtenor.app.cocoppa;

import android.graphics.Bitmap;

import jp.obtenor.app.cocoppa.tutorial.sprite.Sprite;

class FallingSprite extends Sprite {

    float velocityX;
    float velocityY;
    public boolean small;

    public FallingSprite(Bitmap bitmap, float x, float y, boolean small) {
        super(bitmap, x, y);

        this.small = small;
        // Small sprites get half scale, half speed and alpha 220, so a small one starting at y 0
        // needs 2561 updates to pass 1280.
        scaleX = scaleY = this.small ? 0.5f : 1;
        velocityX = small ? 0.5f : 1;
        alpha = small ? 220 : 255;
        velocityY = small ? 0.2f : 0.4f;
        centered = true;
    }

    @Override
    public void update() {
        posY += velocityX;
        rotation += velocityY;
    }

    public boolean isVisible() {
        return posY <= 1280;
    }

}
