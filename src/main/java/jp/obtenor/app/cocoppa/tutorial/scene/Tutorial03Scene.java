/*
 * Lays out a tutorial page whose sprite positions depend on the view height, so they are built in
 * setViewSize rather than in the constructor. Three images fly in along angled paths and slow to a
 * stop, two copies of one bubble image pulse on a 40-update cycle, and two text images slide in
 * from opposite sides, overshoot and settle. All of them share one list that update() advances and
 * prunes, draw() paints in list order under the inherited scale, and release() recycles.
 */
package jp.obtenor.app.cocoppa.tutorial.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.tutorial.sprite.ActionSequence;
import jp.obtenor.app.cocoppa.tutorial.sprite.Behavior;
import jp.obtenor.app.cocoppa.tutorial.sprite.DelayBehavior;
import jp.obtenor.app.cocoppa.tutorial.sprite.Sprite;
import jp.obtenor.app.cocoppa.tutorial.sprite.TutorialUtils;

public class Tutorial03Scene extends PageScene {

    /**
     * Drawn in insertion order, so sprites added later appear on top.
     */
    List<Sprite> sprites = new ArrayList<Sprite>();

    public Tutorial03Scene(Context context, View view) {
        super(context, view);
    }

    @Override
    public void setViewSize(int width, int height) {
        // The positions below read viewHeight and scale, so the superclass must store them first.
        super.setViewSize(width, height);

        class SpriteFactory {
            /**
             * Builds a centred sprite that waits delay updates and then drifts toward angle,
             * moving r units per update and never finishing.
             */
            Sprite create(Bitmap bitmap, float x, float y, final float angle, int delay) {
                Sprite s = new Sprite(bitmap, x, y);
                s.centered = true;
                s.actions = new ActionSequence().then(new DelayBehavior(delay)).then(
                        new Behavior() {
                            float r = 44;
                            int timer = 0;

                            @Override
                            public void update(Sprite sprite) {
                                float rad = TutorialUtils.toRadians(angle);
                                sprite.posX = (float)(sprite.posX + r * Math.cos(rad));
                                sprite.posY = (float)(sprite.posY + r * Math.sin(rad));
                                // r stays 44 for 7 updates, then drops by 8 per update (36, 28,
                                // 20, 12, 4, then 0), so the total travel is 308 + 100 = 408
                                // units.
                                if (timer >= 6) {
                                    r -= 8;
                                    if (r < 0) {
                                        r = 0;
                                    }
                                }
                                timer++;
                            }

                            @Override
                            public boolean isFinished(Sprite sprite) {
                                return false;
                            }
                        });
                return s;
            }
        }
        SpriteFactory f = new SpriteFactory();

        // The view height converted to layout units, so the images line up with the bottom of the
        // scaled view.
        float sy = (float)viewHeight / scale;
        sprites.add(f.create(
                TutorialUtils.loadBitmap(context, "tutorial/tutorial03_img01.png"), -202f, sy - 300f, 45f, 20));
        sprites.add(f.create(TutorialUtils.loadBitmap(context, "tutorial/tutorial03_img02.png"), 922f, sy - 300f,
                -45f, 35));
        sprites.add(f.create(
                TutorialUtils.loadBitmap(context, "tutorial/tutorial03_img03.png"), 360f, sy + 214f, 0f, 50));

        Bitmap bitmap = TutorialUtils.loadBitmap(context, "tutorial/tutorial03_img04.png");
        // Semi-transparent copy (alpha 140) that expands and fades, like a ripple.
        Sprite bubble = new Sprite(bitmap, 360f, sy - 520f);
        bubble.alpha = 140;
        bubble.actions = new ActionSequence().then(new DelayBehavior(10)).then(
                new Behavior() {
                    int timer = 0;
                    @Override
                    public boolean isFinished(Sprite sprite) {
                        return false;
                    }

                    @Override
                    public void update(Sprite sprite) {
                        // In each 40-update cycle, updates 0–29 grow scale by 0.04 and lower alpha
                        // by 8; alpha hits 0 on the 18th update (140 − 144 clamped). Updates 30–38
                        // hold, and update 39 restores scale 1 and alpha 140.
                        if (timer % 40 < 30) {
                            sprite.scaleX += 0.04f;
                            sprite.scaleY += 0.04f;
                            sprite.alpha -= 8;
                            if (sprite.alpha < 0) {
                                sprite.alpha = 0;
                            }
                        }
                        if (timer % 40 == 39) {
                            sprite.scaleX = 1;
                            sprite.scaleY = 1;
                            sprite.alpha = 140;
                        }
                        timer++;
                    }
                });
        bubble.centered = true;
        sprites.add(bubble);

        // Reuses the same bitmap object as the first bubble, drawn over it with a gentle pulse.
        bubble = new Sprite(bitmap, 360f, sy - 520f);
        bubble.actions = new ActionSequence().then(new DelayBehavior(10)).then(
                new Behavior() {
                    int timer = 0;
                    @Override
                    public boolean isFinished(Sprite sprite) {
                        return false;
                    }

                    @Override
                    public void update(Sprite sprite) {
                        // Scale rises by 0.01 for 15 updates and falls by 0.01 for 15, then holds
                        // for 10, so each 40-update cycle ends back at its starting scale.
                        if (timer % 40 < 15) {
                            sprite.scaleX += 0.01f;
                            sprite.scaleY += 0.01f;
                        } else if (timer % 40 < 30) {
                            sprite.scaleX -= 0.01f;
                            sprite.scaleY -= 0.01f;
                        }
                        timer++;
                    }
                });
        bubble.centered = true;
        sprites.add(bubble);

        Sprite textSprite = new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial03_text01_"
                + TutorialUtils.getLanguageCode() + ".png"), -720f, 0f);
        // Starts off-screen at x -720 and begins moving after 55 updates.
        textSprite.actions = new ActionSequence().then(new DelayBehavior(55)).then(new Behavior() {
            float x = 30;
            int timer = 0;
            int phase = 0;

            @Override
            public boolean isFinished(Sprite sprite) {
                return phase == 2;
            }

            @Override
            public void update(Sprite sprite) {
                // By this trace, x stays 30 for 21 updates (630 units), then drops by 4 per update
                // until it reaches -14, peaking near posX -10. Phase 1 backs it off by 32 and
                // settles it at -42, after which the behaviour finishes.
                sprite.posX += x;
                if (phase == 0) {
                    if (timer >= 20) {
                        x -= 4;
                        if (x <= -12) {
                            phase = 1;
                        }
                    }
                } else if (phase == 1) {
                    x += 4;
                    if (x >= 0) {
                        phase = 2;
                    }
                }
                timer++;
            }
        });

        Sprite textSprite02 = new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial03_text02_"
                + TutorialUtils.getLanguageCode() + ".png"), 720f, 30f);
        // The mirror of the first text: it enters from x 720 after 90 updates.
        textSprite02.actions = new ActionSequence().then(new DelayBehavior(90)).then(new Behavior() {
            float x = -40;
            int timer = 0;
            int phase = 0;

            @Override
            public boolean isFinished(Sprite sprite) {
                return phase == 2;
            }

            @Override
            public void update(Sprite sprite) {
                // By this trace, it moves -40 for 13 updates (-520), then eases by 4 per update
                // until x reaches 12, overshooting to posX 46. Phase 1 returns +24, so it rests at
                // posX 70.
                sprite.posX += x;
                if (phase == 0) {
                    if (timer >= 12) {
                        x += 4;
                        if (x >= 12) {
                            phase = 1;
                        }
                    }
                } else if (phase == 1) {
                    x -= 4;
                    if (x <= 0) {
                        phase = 2;
                    }
                }
                timer++;
            }
        });

        // textSprite is added last, so it draws over textSprite02.
        sprites.add(textSprite02);
        sprites.add(textSprite);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        for (Sprite s : sprites) {
            s.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void update() {
        for (Sprite s : sprites) {
            s.update();
        }

        // Dead sprites are pruned only after the whole list has been updated.
        TutorialUtils.removeDead(sprites);

        pageIndex++;
    }

    @Override
    public void release() {
        // Recycles each sprite still in the list, including both bubbles that share one bitmap.
        for (Sprite s : sprites) {
            s.recycle();
        }

    }

    @Override
    public boolean onTouch(MotionEvent e) {
        // Returning false leaves the touch unconsumed by this scene.
        return false;
    }
}
