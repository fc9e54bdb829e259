/*
 * Builds the first tutorial page as a list of sprites, each with an optional ActionSequence of
 * behaviors, in a 720-unit-wide layout that draw scales to the real view width. The constructor
 * creates every sprite up front: two headline texts that drop and bounce, a banner strip that
 * scrolls forever, a wallpaper that slides in, a 4 by 2 grid of icons that flip, and falling
 * stars. update advances every sprite and then prunes dead ones. Sprites are drawn in list order,
 * so later additions appear on top.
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
import jp.obtenor.app.cocoppa.tutorial.sprite.FadeBlink;
import jp.obtenor.app.cocoppa.tutorial.sprite.Sprite;
import jp.obtenor.app.cocoppa.tutorial.sprite.TutorialUtils;

public class FirstPageScene extends PageScene {

	/**
	 * List order is draw order, and it grows only during construction, including the star sprites
	 * added by StarSpawner.
	 */
	List<Sprite> sprites = new ArrayList<Sprite>();

	public FirstPageScene(Context context, View view) {
		super(context, view);

		// Starts above the top edge at y -120. The image name carries the language code, so each
		// locale needs its own asset.
		Sprite turorial01_text01 = new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial01_text01_" +  TutorialUtils.getLanguageCode() +  ".png"), 0, -120);
		turorial01_text01.actions = new ActionSequence()
		.then(new DelayBehavior(10))
		.then(new Behavior() {
			@Override
			public boolean isFinished(Sprite sprite) {
				// Moving 30 per step from -120 takes six steps (-90, -60, -30, 0, 30, 60), so it
				// lands exactly on the threshold of 60.
				return sprite.posY >= 60;
			}
			@Override
			public void update(Sprite sprite) {
				sprite.posY += 30;
			}
		})
		.then(new Behavior() {
			// The velocities -20, -16, ..., 20 add up to zero, so applying each once lifts the
			// text and brings it back to its landing y, giving a bounce.
			float velocity = -20;
			@Override
			public boolean isFinished(Sprite sprite) {
				return velocity > 20;
			}
			@Override
			public void update(Sprite sprite) {
				sprite.posY += velocity;
				velocity += 4;
			}
		})
		.then(new Behavior() {
			// A smaller second bounce: -12 to 12 in steps of 4 also sums to zero, so the text
			// again ends where it started this step.
			float velocity = -12;
			@Override
			public boolean isFinished(Sprite sprite) {
				return velocity > 12;
			}
			@Override
			public void update(Sprite sprite) {
				sprite.posY += velocity;
				velocity += 4;
			}
		});
		this.sprites.add(turorial01_text01);

		// Starts 25 frames after the first text. From y -160 it takes eight steps of 30 to reach
		// exactly 80.
		Sprite turorial01_text02 = new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial01_text02_" +  TutorialUtils.getLanguageCode() +  ".png"), 40, -160);
		turorial01_text02.actions = new ActionSequence()
		.then(new DelayBehavior(35))
		.then(new Behavior() {
			@Override
			public boolean isFinished(Sprite sprite) {
				return sprite.posY >= 80;
			}
			@Override
			public void update(Sprite sprite) {
				sprite.posY += 30;
			}
		})
		.then(new Behavior() {
			float velocity = -20;
			@Override
			public boolean isFinished(Sprite sprite) {
				return velocity > 20;
			}
			@Override
			public void update(Sprite sprite) {
				sprite.posY += velocity;
				velocity += 4;
			}
		})
		.then(new Behavior() {
			float velocity = -12;
			@Override
			public boolean isFinished(Sprite sprite) {
				return velocity > 12;
			}
			@Override
			public void update(Sprite sprite) {
				sprite.posY += velocity;
				velocity += 4;
			}
		});
		this.sprites.add(turorial01_text02);

		Bitmap turorial01_black = TutorialUtils.loadBitmap(context, "tutorial/tutorial01_black.png");
		// Placed at 360, the horizontal middle of the 720-unit layout, and drawn centered.
		Sprite black = new Sprite(turorial01_black, 360, 360, 640, 168);
		black.centered = true;
		// 9/8 is 1.125, the enlargement shared by the centered banner pieces on this page.
		black.scaleX = black.scaleY = (float)9 / 8;
		this.sprites.add(black);

		Bitmap turorial01_text03_bg = TutorialUtils.loadBitmap(context, "tutorial/tutorial01_text03_bg.png");
		Sprite text03_bg = new Sprite(turorial01_text03_bg, -84, 360);
		text03_bg.centered = true;
		text03_bg.scaleX = text03_bg.scaleY = (float)9 / 8;
		text03_bg.actions = new ActionSequence()
			.then(new DelayBehavior(65))
			.then(new Behavior() {
				@Override
				public void update(Sprite sprite) {
					sprite.posX += 16;
					// Moving 16 per step from -84, the strip reaches 796 and then 812, which
					// passes 804 and wraps back to -84. This margin of 84 on each side of the 720
					// width keeps the wrap off screen.
					if (sprite.posX >= 804) {
						sprite.posX = -84;
					}
				}
				@Override
				public boolean isFinished(Sprite sprite) {
					// Never finishing keeps the scroll going for the life of the scene.
					return false;
				}
			});
		this.sprites.add(text03_bg);

		Sprite tutorial01_text03 = new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial01_text03_" +  TutorialUtils.getLanguageCode() +  ".png"), 360, 360);
		tutorial01_text03.centered = true;
		tutorial01_text03.scaleX = tutorial01_text03.scaleY = (float)9 / 8;
		this.sprites.add(tutorial01_text03);

		this.sprites.add(new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial01_wp_a.png"), 86, 620));
		// Begins off the left edge at x -548. Slides in at 70 per step, clamped at 86, so it takes
		// ten steps and stops exactly where the static wp_a image sits.
		Sprite tutorial01_wp_b = new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial01_wp_b.png"), -548, 620);
		tutorial01_wp_b.actions = new ActionSequence()
				.then(new DelayBehavior(200))
				.then(new Behavior() {
					@Override
					public boolean isFinished(Sprite sprite) {
						return sprite.posX >= 86;
					}
					@Override
					public void update(Sprite sprite) {
						sprite.posX = Math.min(sprite.posX + 70, 86);
					}
				})
				.then(new Behavior() {
					// Velocities -30 to 30 in steps of 5 sum to zero, so the wallpaper shakes and
					// returns to x 86; the next step repeats this with half the range.
					float velocity = -30;
					@Override
					public boolean isFinished(Sprite sprite) {
						return velocity > 30;
					}
					@Override
					public void update(Sprite sprite) {
						sprite.posX += velocity;
						velocity += 5;
					}
				})
				.then(new Behavior() {
					float velocity = -15;
					@Override
					public boolean isFinished(Sprite sprite) {
						return velocity > 15;
					}
					@Override
					public void update(Sprite sprite) {
						sprite.posX += velocity;
						velocity += 5;
					}
				});
		this.sprites.add(tutorial01_wp_b);

		this.sprites.add(new Sprite(TutorialUtils.loadBitmap(context, "tutorial/tutorial01_body.png"), 40, 500));

		// x is the column and y the row of a 4 by 2 grid. Icon i + 1 has an _a and a _b image for
		// the two faces of its flip.
		for (int i = 0; i < 8; i++) {
			int x = i % 4;
			int y = i / 4;
			final Bitmap icon_a = TutorialUtils.loadBitmap(context, String.format("tutorial/tutorial01_icon%02d_a.png", i + 1));
			final Bitmap icon_b = TutorialUtils.loadBitmap(context, String.format("tutorial/tutorial01_icon%02d_b.png", i + 1));
			// The icons are 116 wide with 16 gaps, and 58 is half the icon size, giving centered
			// positions. Centers fall at x 160, 292, 424 and 556, and at y 726 and 866.
			Sprite icon = new Sprite(icon_a,
					86 + 16 + (116 * x) + (16 * x) + 58, 620 + 48 + (116 * y) + (24 * y) + 58);
			icon.centered = true;
			icon.actions = new ActionSequence()
					.then(new DelayBehavior(20 * x + 120))
					.then(new Behavior() {
						@Override
						public boolean isFinished(Sprite sprite) {
							return sprite.scaleX <= 0;
						}
						@Override
						public void update(Sprite sprite) {
							// Shrinking by 0.15 and clamping at 0 takes seven steps from 1 to 0.
							// The clamp makes the <= 0 check reach zero exactly.
							sprite.scaleX = Math.max(0, sprite.scaleX - 0.15f);
						}
					})
					.then(new Behavior() {
						@Override
						public boolean isFinished(Sprite sprite) {
							// The bitmap swap and the widen back to full size are handed to the
							// same then() step, once the icon has shrunk to zero width.
							return sprite.bitmap == icon_b;
						}
						@Override
						public void update(Sprite sprite) {
							sprite.bitmap = icon_b;
						}
					}, new Behavior() {
						@Override
						public boolean isFinished(Sprite sprite) {
							return sprite.scaleX >= 1;
						}
						@Override
						public void update(Sprite sprite) {
							sprite.scaleX = Math.min(1.0f, sprite.scaleX + 0.15f);
						}
					});
			this.sprites.add(icon);
		}
		// A single star bitmap is loaded and shared by all sixteen star sprites.
		final Bitmap star = TutorialUtils.loadBitmap(this.context, "tutorial/tutorial_star.png");
		// A local class is used so that spawn can capture the shared star bitmap and add its
		// sprite to this scene's list.
		class StarSpawner {
			void spawn(final int initDelay, final float x, final float y, final float deltaY) {
				final Sprite potPot = new Sprite(star, x, y);
				// Stars start fully transparent, and FadeBlink(50) runs in the same then() step as
				// the fall.
				potPot.alpha = 0;
				potPot.actions = new ActionSequence()
				.then(new DelayBehavior(initDelay))
				.then(new Behavior() {
					@Override
					public void update(Sprite sprite) {
						sprite.posY += deltaY;
						// A star is marked dead only once it is below y 880 and its alpha is 40 or
						// less, so it is not cut off while still bright.
						if (sprite.posY >= 880 && sprite.alpha <= 40) {
							sprite.alive = false;
						}
					}
					@Override
					public boolean isFinished(Sprite sprite) {
						return false;
					}
				}, new FadeBlink(50));
				FirstPageScene.this.sprites.add(potPot);
			}
		}
		StarSpawner spawner = new StarSpawner();
		for (int i = 0; i < 4; i++) {
			// The delay works out to 20i + 100, so each column's stars begin 20 frames before that
			// column's icons flip.
			int delay = (20 * i + 120) - 20;
			// The left edge of icon column i, 102 + 132i. The four stars below are scattered
			// around it at rising y and speeds 2.4 to 3.0.
			float startX = (86 + 16 + (116 * i) + (16 * i));
			spawner.spawn(delay, startX - 10, 650, 2.4f);
			spawner.spawn(delay, startX + 40, 700, 2.6f);
			spawner.spawn(delay, startX - 20, 750, 2.8f);
			spawner.spawn(delay, startX + 50, 800, 3.0f);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Sprites are laid out in 720-wide units. scale stays 0 until setViewSize runs, so nothing
		// is visible before the first measure.
		canvas.scale(this.scale, this.scale);
		for (Sprite sprite: this.sprites) {
			sprite.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public void update() {
		for (Sprite sprite: this.sprites) {
			sprite.update();
		}
		// Dead sprites are removed after the loop rather than inside it, because removing from the
		// list during the for-each would throw ConcurrentModificationException.
		TutorialUtils.removeDead(sprites);
	}

	@Override
	public void release() {
		for (Sprite sprite: this.sprites) {
			sprite.recycle();
		}
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		// Returning false lets TutorialPageView fall back to the default View touch handling.
		return false;
	}
}
