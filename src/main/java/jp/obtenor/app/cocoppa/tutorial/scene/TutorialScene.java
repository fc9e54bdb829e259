/*
 * Builds one tutorial page from sprites decoded from assets: a pulsing button, a black banner, a
 * scrolling strip with localized text over it, an illustration, and six images that keep flipping.
 * The host drives it frame by frame. update advances each sprite's ActionSequence, drops sprites
 * whose alive flag is false and increments pageIndex, and draw paints the list under the inherited
 * scale. Sprites are drawn in list order, so the button, added first, lies beneath everything
 * added after it. A touch shows the pressed button image, and lifting the finger opens
 * MainTopActivity.
 */
package jp.obtenor.app.cocoppa.tutorial.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.tutorial.sprite.ActionSequence;
import jp.obtenor.app.cocoppa.tutorial.sprite.Behavior;
import jp.obtenor.app.cocoppa.tutorial.sprite.DelayBehavior;
import jp.obtenor.app.cocoppa.tutorial.sprite.Sprite;
import jp.obtenor.app.cocoppa.tutorial.sprite.TutorialUtils;

/**
 * ボタンを押すとメイン画面へ遷移するチュートリアルのシーン
 */
public class TutorialScene extends PageScene {
    Bitmap buttonOn;
    Bitmap buttonOff;
    Sprite button;
    List<Sprite> sprites = new ArrayList<Sprite>();

    public TutorialScene(Context context, View rootView) {
        super(context, rootView);

        buttonOff = TutorialUtils.loadBitmap(context, "tutorial/tutorial04_button_off.png");
        buttonOn = TutorialUtils.loadBitmap(context, "tutorial/tutorial04_button_on.png");

        Sprite s = new Sprite(buttonOff, 360, 890);
        // After a 10-frame pause the button pulses on a 60-frame cycle that never finishes. Its
        // scale grows by 0.01 for frames 0 to 14 (up to about 1.15), shrinks by 0.01 for frames 15
        // to 29 (back to about 1.0), then holds for frames 30 to 59.
        s.actions = new ActionSequence()
        .then(new DelayBehavior(10))
        .then(new Behavior() {
            int frame = 0;
            @Override
            public boolean isFinished(Sprite sprite) { return false;}
            @Override
            public void update(Sprite sprite) {
                if(frame % 60 < 15) {
                    sprite.scaleX += 0.01f;
                    sprite.scaleY += 0.01f;
                } else if(frame % 60 < 30) {
                    sprite.scaleX -= 0.01f;
                    sprite.scaleY -= 0.01f;
                }
                ++frame;
            }
        });
        s.centered = true;
        sprites.add(s);
        button = s;

        Bitmap tutorialBg = TutorialUtils.loadBitmap(context, "tutorial/tutorial01_black.png");
        // This sprite is drawn at 640 by 224 whatever the bitmap's own size, then scaled by 1.125
        // to 720 by 252 around its center at (360, 152).
        s = new Sprite(tutorialBg, 360, 152, 640, 224);
        s.centered = true;
        s.scaleX = s.scaleY = 1.125f;
        sprites.add(s);

        final Bitmap simpleText = TutorialUtils.loadBitmap(context, "tutorial/tutorial04_text01_bg.png");
        s = new Sprite(simpleText, -112, 152);
        s.centered = true;
        s.scaleX = s.scaleY = 1.125f;
        // After 30 frames the strip moves right 16 units per update forever. Starting at -112 it
        // reaches 832 after 59 updates ((832 + 112) / 16), then jumps back to -112, so it keeps
        // wrapping across the page.
        s.actions = new ActionSequence()
        .then((new DelayBehavior(30)))
        .then(new Behavior() {
            @Override
            public boolean isFinished(Sprite sprite) { return false;}
            @Override
            public void update(Sprite sprite) {
                sprite.posX += 16;
                if(sprite.posX >= 832) {
                    sprite.posX = -112;
                }
            }
        });
        sprites.add(s);

        // The asset name ends with the suffix from getLanguageCode. If that asset is missing,
        // loadBitmap yields null and the sprite draws nothing.
        Bitmap tutorialText = TutorialUtils.loadBitmap(context, "tutorial/tutorial04_text01_" +  TutorialUtils.getLanguageCode() + ".png");
        s = new Sprite(tutorialText, 360, 152);
        s.centered = true;
        s.scaleX = s.scaleY = 1.125f;
        sprites.add(s);

        Bitmap bitmap = TutorialUtils.loadBitmap(context, "tutorial/tutorial04_img01.png");
        s = new Sprite(bitmap, 360, 520);
        s.centered = true;
        sprites.add(s);

        bitmap = TutorialUtils.loadBitmap(context, "tutorial/tutorial04_img02.png");
        // Each row holds x, y, uniform scale and the counter value the flip starts from. Rows that
        // start at 10 reach the 40-frame wait ten updates sooner, so the six images flip out of
        // step.
        for(final float spec[] : new float[][] {
                { 100, 70, 0.8f, 10 },
                { 640, 140, 1.2f, 0 },
                { 70, 180, 1.2f, 0 },
                { 630, 240, 0.8f, 10 },
                { 110, 920, 0.8f, 10 },
                { 630, 930, 1.2f, 0 } }
                ) {

            s = new Sprite(bitmap, spec[0], spec[1]);
            s.centered = true;
            s.scaleX = s.scaleY = spec[2];
            s.actions = new ActionSequence()
            .then(new Behavior() {
                int maxCount = 40;
                int stepCount = 4;
                int counter = (int) spec[3];
                int phase = 0;
                @Override
                public boolean isFinished(Sprite sprite) { return false; }
                @Override
                public void update(Sprite sprite) {
                    // A three-phase loop on scaleX only. Phase 0 waits until counter reaches
                    // maxCount, phase 1 shrinks scaleX to 0 in stepCount steps, and phase 2 grows
                    // it back, so the image seems to turn edge-on and back. Each phase change
                    // returns before the increment, so the next phase starts from 0. For scale
                    // 1.2, phase 1 gives 1.2, 0.9, 0.6, 0.3, 0.
                    switch(phase) {
                        case 0:
                            if(counter >= maxCount) {
                                phase = 1;
                                counter = 0;
                                return;
                            }
                            break;

                        case 1:
                            sprite.scaleX = spec[2] * (stepCount - counter) / stepCount;
                            if(counter >= stepCount) {
                                phase = 2;
                                counter = 0;
                                return;
                            }
                            break;

                        case 2:
                            sprite.scaleX = spec[2] * counter / stepCount;
                            if(counter >= stepCount) {
                                phase = 0;
                                counter = 0;
                                return;
                            }
                            break;
                        default:
                    }
                    ++counter;
                }
            });
            sprites.add(s);
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        for(Sprite sprite : sprites) {
            sprite.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void update() {
        for(Sprite sprite : sprites) {
            sprite.update();
        }
        // Dead sprites are removed only after every update has run, through an iterator, so the
        // list is not changed while the loop above walks it.
        TutorialUtils.removeDead(sprites);
        ++pageIndex;
    }

    @Override
    public void release() {
        for(Sprite sprite : sprites) {
            sprite.recycle();
        }
        // One of these two bitmaps is also the button sprite's current bitmap and was recycled in
        // the loop above; the isRecycled checks skip that one.
        if(buttonOn != null && !buttonOn.isRecycled()) {
            buttonOn.recycle();
        }
        if(buttonOff != null && !buttonOff.isRecycled()) {
            buttonOff.recycle();
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        switch(event.getActionMasked()) {
            // Presses are not hit-tested: a touch anywhere on the scene shows the pressed image,
            // and a cancelled gesture only restores it.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                button.bitmap = buttonOn;
                return true;

            case MotionEvent.ACTION_CANCEL:
                button.bitmap = buttonOff;
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                button.bitmap = buttonOff;
                // Navigation happens only when the context is an Activity. Finishing after
                // starting MainTopActivity keeps Back from returning to the tutorial.
                if(context instanceof Activity) {
                    Intent intent = new Intent(context, MainTopActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
                return true;
        }
        return false;
    }
}
