/*
 * Plays an animated tutorial page: a title image zooms in, spins and wobbles into place while
 * three looping spawners drop images down the screen and five star particles flash at random
 * spots. The constructor loads every bitmap and builds each sprite's ActionSequence. Each update()
 * call runs the spawners, advances every sprite and prunes dead ones. draw() paints the layers
 * back to front under the inherited scale, and release() recycles the sprites' and spawn entries'
 * bitmaps.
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

public class Tutorial02Scene extends PageScene {
    /**
     * Four draw layers, painted in the order backSprites, midSprites, stageSprites, particles, so
     * later lists cover earlier ones; each is advanced and pruned of dead sprites on every update.
     */
    List<Sprite> stageSprites = new ArrayList<Sprite>();
    List<Sprite> midSprites = new ArrayList<Sprite>();
    List<Sprite> backSprites = new ArrayList<Sprite>();
    List<Sprite> particles = new ArrayList<Sprite>();

    /**
     * Kept outside the layer lists so removeDead never drops it; it is updated and drawn on its
     * own, last and on top.
     */
    Sprite textSprite;

    Spawner headSpawner;
    Spawner pieceSpawner;
    Spawner iconSpawner;

    /**
     * Replays a fixed timetable of SpawnEntry items on a loop of interval updates, adding each new
     * falling sprite to the shared layer list it was given.
     */
    class Spawner {
        List<Sprite> sprites;
        List<SpawnEntry> spawnEntries;
        float speed;
        int interval;
        /**
         * Update counter within the current cycle, running 0 to interval-1; entries fire when
         * their frame equals it.
         */
        int frame = 0;

        Spawner(float speed, int interval, List<Sprite> sprites, List<SpawnEntry> spawnEntries) {
            this.speed = speed;
            this.interval = interval;
            this.sprites = sprites;
            this.spawnEntries = spawnEntries;
        }

        void spawn() {
            for (SpawnEntry e : spawnEntries) {
                // An exact match means each entry fires once per cycle, an entry with frame >=
                // interval never fires, and entries sharing a frame appear on the same update.
                if (e.frame == frame) {
                    Sprite sprite = new Sprite(e.bitmap, e.x, e.y);
                    sprite.actions = new ActionSequence().then(new Behavior() {

                        @Override
                        public boolean isFinished(Sprite sprite) {
                            return false;
                        }

                        @Override
                        public void update(Sprite sprite) {
                            // The sprite moves speed units down per update and is marked dead once
                            // past y 1280, so removeDead in update() drops it; until then its
                            // behaviour never reports finished.
                            sprite.posY += speed;
                            if (sprite.posY > 1280) {
                                sprite.alive = false;
                            }
                        }
                    });
                    sprites.add(sprite);
                }
            }

            // Wrapping to 0 restarts the timetable, so the whole pattern repeats every interval
            // updates.
            frame++;
            if (frame >= interval) {
                frame = 0;
            }
        }
    }

    class SpawnEntry {
        /**
         * Spawned sprites reuse this bitmap rather than loading their own; release() recycles it
         * through the entry.
         */
        Bitmap bitmap;
        float x;
        float y;
        int frame;

        public SpawnEntry(int frame, Bitmap bitmap, float x, float y) {
            this.frame = frame;
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }

    public Tutorial02Scene(Context context, View view) {
        super(context, view);

        // The title image is chosen by language code and drawn centred at (360, 360).
        textSprite = new Sprite(TutorialUtils.loadBitmap(this.context, "tutorial/tutorial02_text01_"
                + TutorialUtils.getLanguageCode() + ".png"), 360, 360);
        textSprite.centered = true;
        textSprite.alpha = 0;
        textSprite.scaleX = 3.4f;
        textSprite.scaleY = 3.4f;
        // After a 10-update delay, the shrink, spin and fade-in behaviours are passed together in
        // a single then call; the two wobble steps follow in turn.
        textSprite.actions = new ActionSequence().then(new DelayBehavior(10)).then(new Behavior() {
            @Override
            public boolean isFinished(Sprite sprite) {
                // Scale starts at 3.4 and drops by 0.1 per update, so it reaches 1 after about 24
                // updates.
                return sprite.scaleX <= 1;
            }

            @Override
            public void update(Sprite sprite) {
                sprite.scaleX -= 0.1f;
                sprite.scaleY -= 0.1f;
            }
        }, new Behavior() {
            @Override
            public boolean isFinished(Sprite sprite) {
                return sprite.rotation >= 360;
            }

            @Override
            public void update(Sprite sprite) {
                sprite.rotation += 12;
                // Twelve degrees per update takes 30 updates to reach 360; the clamp lets
                // isFinished see exactly 360, which the wobbles then swing around.
                if (sprite.rotation >= 360) {
                    sprite.rotation = 360;
                }
            }
        }, new Behavior() {

            @Override
            public boolean isFinished(Sprite sprite) {
                return sprite.alpha >= 255;
            }

            @Override
            public void update(Sprite sprite) {
                // Alpha climbs 0, 15, 30, … and reaches 255 after 17 updates; min keeps it from
                // passing 255.
                sprite.alpha = Math.min(255, sprite.alpha + 15);
            }

        }).then(new Behavior() {

            // The steps added to rotation are -12, -8, -4, 0, 4, 8, 12 and sum to 0, so after 7
            // updates the offset is 16 and the sprite is back at its starting angle.
            float offset = -12;

            @Override
            public void update(Sprite sprite) {
                sprite.rotation += offset;
                offset += 4;
            }

            @Override
            public boolean isFinished(Sprite sprite) {
                return offset > 12;
            }
        }).then(new Behavior() {

            // A smaller echo of the first wobble, stepping by -6, -3, 0, 3, 6 (sum 0) over 5
            // updates.
            float offset = -6;

            @Override
            public void update(Sprite sprite) {
                sprite.rotation += offset;
                offset += 3;
            }

            @Override
            public boolean isFinished(Sprite sprite) {
                return offset > 6;
            }
        });

        // Setup head spawner
        List<SpawnEntry> headSpawnEntries = new ArrayList<SpawnEntry>();
        List<Bitmap> headBitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < 3; i++) {
            String name = String.format("tutorial/tutorial02_hs%02d.png", i + 1);
            headBitmaps.add(TutorialUtils.loadBitmap(this.context, name));
        }
        // Each timetable frame is a pixel offset divided by the spawner's speed: with speed 6,
        // (int)(910 / 6) = 151 and (int)(1852 / 6) = 308, and the cycle is (int)(2438 / 6) = 406
        // updates.
        float headSpawnBaseX = 1f / 6f;
        int headSpawnInterval = (int)(2438 / 6f);
        // Head images spawn at frames 0, 151 and 308, starting at y -588, above the top edge.
        headSpawnEntries.add(new SpawnEntry((int)(headSpawnBaseX * 2), headBitmaps.get(0), 360,
                -588));
        headSpawnEntries.add(new SpawnEntry((int)(headSpawnBaseX * 910), headBitmaps.get(1), 34,
                -588));
        headSpawnEntries.add(new SpawnEntry((int)(headSpawnBaseX * 1852), headBitmaps.get(2), 234,
                -588));

        // Heads fall 6 units per update on the mid layer.
        headSpawner = new Spawner(6, headSpawnInterval, midSprites, headSpawnEntries);

        // Setup piece spawner
        List<SpawnEntry> pieceSpawnEntries = new ArrayList<SpawnEntry>();
        List<Bitmap> pieceBitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < 7; i++) {
            String name = String.format("tutorial/tutorial02_wp%02d.png", i + 1);
            pieceBitmaps.add(TutorialUtils.loadBitmap(this.context, name));
        }
        // Speed 5 gives piece frames 15, 108, 144, 267, 306, 415 and 449 (for example 1534 / 5 =
        // 306.8, truncated to 306) in a 604-update cycle.
        float pieceSpawnBaseX = 1f / 5f;
        pieceSpawnEntries.add(new SpawnEntry((int)(pieceSpawnBaseX * 78), pieceBitmaps.get(0), 42,
                -600));
        pieceSpawnEntries.add(new SpawnEntry((int)(pieceSpawnBaseX * 542), pieceBitmaps.get(1),
                432, -600));
        pieceSpawnEntries.add(new SpawnEntry((int)(pieceSpawnBaseX * 724), pieceBitmaps.get(2), 80,
                -600));
        pieceSpawnEntries.add(new SpawnEntry((int)(pieceSpawnBaseX * 1336), pieceBitmaps.get(3),
                308, -600));
        pieceSpawnEntries.add(new SpawnEntry((int)(pieceSpawnBaseX * 1534), pieceBitmaps.get(4),
                -72, -600));
        pieceSpawnEntries.add(new SpawnEntry((int)(pieceSpawnBaseX * 2076), pieceBitmaps.get(5),
                450, -600));
        pieceSpawnEntries.add(new SpawnEntry((int)(pieceSpawnBaseX * 2248), pieceBitmaps.get(6), 66,
                -600));

        // Pieces fall 5 units per update on the back layer, under the heads.
        pieceSpawner = new Spawner(5, (int)(3020 / 5f), backSprites, pieceSpawnEntries);

        // Setup icon spawner
        List<SpawnEntry> iconSpawnEntries = new ArrayList<SpawnEntry>();
        List<Bitmap> iconBitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < 14; i++) {
            String name = String.format("tutorial/tutorial02_icon%02d.png", i + 1);
            iconBitmaps.add(TutorialUtils.loadBitmap(this.context, name));
        }
        // Speed 7 gives a cycle of (int)(2320 / 7) = 331 updates; the first entries fire at frames
        // 1, 31 and 62.
        float iconSpawnBaseX = 1f / 7f;
        int iconSpawnInterval = (int)(2320 / 7f);
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 10), iconBitmaps.get(0), 291,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 218), iconBitmaps.get(1), 512,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 436), iconBitmaps.get(2), 128,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 638), iconBitmaps.get(3), 486,
                -152));
        // This entry has the same frame as the one before it (638 / 7 truncates to 91), so both
        // icons spawn on the same update.
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 638), iconBitmaps.get(4), 78,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 910), iconBitmaps.get(5), 344,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 1080), iconBitmaps.get(6), 510,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 1148), iconBitmaps.get(7), 222,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 1392), iconBitmaps.get(8), 374,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 1464), iconBitmaps.get(9), 58,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 1678), iconBitmaps.get(10), 266,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 1820), iconBitmaps.get(11), 516,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 1954), iconBitmaps.get(12), 176,
                -152));
        iconSpawnEntries.add(new SpawnEntry((int)(iconSpawnBaseX * 2100), iconBitmaps.get(13), 366,
                -152));

        // Icons fall 7 units per update on the stage layer, over pieces and heads.
        iconSpawner = new Spawner(7, iconSpawnInterval, stageSprites, iconSpawnEntries);

        // Five star particles are placed at random in 0..720 by 0..1080, and each loads its own
        // copy of the star bitmap.
        for (int i = 0; i < 5; i++) {
            Bitmap bitmap = TutorialUtils.loadBitmap(this.context, "tutorial/tutorial_star.png");
            float posX = (float)Math.random() * 720;
            float posY = (float)Math.random() * 1080;

            Sprite particle = new Sprite(bitmap, posX, posY);
            particle.centered = true;
            particle.alpha = 0;
            // Every particle waits 60 updates and then loops through grow, fade and pause phases
            // forever, because isFinished always returns false.
            particle.actions = new ActionSequence().then(new DelayBehavior(60)).then(new Behavior() {
                int phase = 0;
                int timer = 0;

                @Override
                public void update(Sprite sprite) {
                    switch (phase) {
                        case 0:
                            // Phase 0 raises alpha by 50 per update (0, 50, … 250, then 300
                            // clamped to 255), so it lasts 6 updates; after a reset it grows scale
                            // from 1 to 4.
                            sprite.scaleX += 0.5f;
                            sprite.scaleY += 0.5f;
                            sprite.alpha += 50;
                            if (sprite.alpha >= 255) {
                                sprite.alpha = 255;
                                phase = 1;
                            }
                            break;
                        case 1:
                            // Phase 1 lowers alpha by 20 from 255 and reaches 0 after 13 updates,
                            // shrinking scale by 2.6 over that time.
                            sprite.scaleX -= 0.2f;
                            sprite.scaleY -= 0.2f;
                            sprite.alpha -= 20;
                            if (sprite.alpha <= 0) {

                                sprite.alpha = 0;
                                phase = 2;
                            }
                            // no break: the timer also runs while fading out
                        case 2:
                            timer++;
                            // The timer starts counting at the first fade-out update, so 40
                            // updates cover phase 1 and the pause together before the star
                            // restarts.
                            if (timer >= 40) {
                                timer = 0;
                                phase = 0;
                                // The star moves to a new random spot and its scale goes back to
                                // 1, so each flash grows from the same size.
                                sprite.posX = (float)Math.random() * 720;
                                sprite.posY = (float)Math.random() * 1080;
                                sprite.scaleX = 1;
                                sprite.scaleY = 1;
                            }
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public boolean isFinished(Sprite sprite) {
                    return false;
                }
            });
            particles.add(particle);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The sprites use fixed layout coordinates, and the canvas scale maps them to the view;
        // save and restore keep that transform from leaking to other drawing.
        canvas.save();
        canvas.scale(scale, scale);

        for (Sprite s : backSprites) {
            s.draw(canvas);
        }

        for (Sprite s : midSprites) {
            s.draw(canvas);
        }

        for (Sprite s : stageSprites) {
            s.draw(canvas);
        }

        for (Sprite s : particles) {
            s.draw(canvas);
        }

        textSprite.draw(canvas);

        canvas.restore();
    }

    @Override
    public void update() {
        // Spawning starts only once pageIndex reaches 40, and pageIndex goes up by one per update.
        // Spawning runs before the sprite updates, so a new sprite moves on the update it appears.
        if (pageIndex >= 40) {
            pieceSpawner.spawn();
            headSpawner.spawn();
            iconSpawner.spawn();
        }

        // The sprites advance first and dead ones are pruned after, so a sprite that passes y 1280
        // this update is gone before the next draw.
        for (Sprite s : backSprites) {
            s.update();
        }

        for (Sprite s : midSprites) {
            s.update();
        }

        for (Sprite s : stageSprites) {
            s.update();
        }

        for (Sprite s : particles) {
            s.update();
        }

        textSprite.update();

        TutorialUtils.removeDead(backSprites);
        TutorialUtils.removeDead(midSprites);
        TutorialUtils.removeDead(stageSprites);
        TutorialUtils.removeDead(particles);

        pageIndex++;
    }

    @Override
    public void release() {
        // Recycles the bitmaps of the sprites still alive in each layer.
        for (Sprite s : backSprites) {
            s.recycle();
        }

        for (Sprite s : midSprites) {
            s.recycle();
        }

        for (Sprite s : stageSprites) {
            s.recycle();
        }

        for (Sprite s : particles) {
            s.recycle();
        }

        // The spawn entries own the bitmaps their falling sprites reused, so those are recycled
        // here as well.
        for (Spawner spawner : new Spawner[] {headSpawner, pieceSpawner, iconSpawner}) {
            for (SpawnEntry e : spawner.spawnEntries) {
                if (e.bitmap != null) {
                    e.bitmap.recycle();
                }
            }
        }

        textSprite.recycle();
    }

    @Override
    public boolean onTouch(MotionEvent e) {
        // Returning false leaves the touch unconsumed by this scene.
        return false;
    }
}
