/*
 * An endless blink that moves alpha by fadeStep toward 0, then back toward 255, clamping and
 * reversing at each end; with a step of 15 each leg takes 17 updates. Because isFinished is always
 * false, steps queued after it in an ActionSequence never start.
 */
package jp.obtenor.app.cocoppa.tutorial.sprite;

public class FadeBlink extends Behavior {
    int frames = 0;
    float fadeStep;
    boolean fadingOut = true;

    public FadeBlink(float step) {
        this.fadeStep = step;
    }

    @Override
    public boolean isFinished(Sprite sprite) { return false; }

    @Override
    public void update(Sprite sprite) {
        if(fadingOut) {
            sprite.alpha -= fadeStep;
            if(sprite.alpha <= 0) {
                sprite.alpha = 0;
                fadingOut = false;
            }
        } else {
            sprite.alpha += fadeStep;
            if(sprite.alpha >= 255) {
                sprite.alpha = 255;
                fadingOut = true;
            }
        }
        ++frames;
    }
}
