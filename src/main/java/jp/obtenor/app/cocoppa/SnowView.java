/*
 * Draws snowfall in a virtual space 640 units wide, scaled to the real view width. Animation
 * advances only when a caller invokes update. Each update moves every flake and adds wind, spawns
 * a flake every 60 frames, and every 300 frames drops invisible flakes and rerolls the wind.
 * onDraw only paints the current flakes.
 */
package jp.obtenor.app.cocoppa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.obtenor.app.cocoppa.tutorial.sprite.Sprite;
import jp.obtenor.app.cocoppa.tutorial.sprite.TutorialUtils;

class SnowView extends View {
  boolean measured = false;
  List<FallingSprite> flakes = new ArrayList<>();
  float wind = 0;
  long frameCount = 0;
  int width, height;
  float scale;
  Random random = new Random();
  Bitmap snowBitmap = null;

  public SnowView(Context context) {
    super(context);
    reset();
  }

  public void reset() {
    flakes.clear();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    width = MeasureSpec.getSize(widthMeasureSpec);
    height = MeasureSpec.getSize(heightMeasureSpec);
    // Maps the 640-wide space onto the view; a 1080 px width gives a scale of 1.6875.
    scale = ((float) width / 640f);
    if (!measured) {
      measured = true;
    }
  }


  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.scale(scale, scale);
    for (Sprite flake : flakes) {
      flake.draw(canvas);
    }
    canvas.restore();

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  public void update() {
    for (FallingSprite flake : flakes) {
      flake.update();
      // Small flakes drift at half the wind, for example 0.15 units per frame when the wind is
      // 0.3.
      flake.posX = flake.posX + (flake.small ? wind / 2 : wind);
    }

    // Frame 0 also satisfies this, so the very first update spawns a flake.
    if (frameCount % 60 == 0) {
      spawnFlake();
    }
    if (frameCount % 300 == 0) {
      // Replaces the list with a new list holding only the visible flakes, so off-screen sprites
      // stop accumulating.
      flakes = (List<FallingSprite>) Stream.of(flakes).filter(FlakeAlivePredicate.<FallingSprite>getInstance()).collect(Collectors.<FallingSprite>toList());
      // Of the five outcomes, one gives wind 0.3, one gives -0.3 and three give calm.
      int i = random.nextInt(5);
      switch (i) {
        case 0:
          wind = 0.3f;
          break;
        case 1:
        case 2:
        case 3:
          wind = 0f;
          break;
        case 4:
          wind = -0.3f;
          break;
      }
    }
    frameCount++;
  }

  static boolean isAlive(FallingSprite flake) {
    return flake.isVisible();
  }

  private void spawnFlake() {
    // x ranges over 0–639 in virtual units, and y -32 starts the flake above the top edge. The
    // bitmap is loaded once and shared.
    int x = random.nextInt(640);
    if (snowBitmap == null) {
      snowBitmap = TutorialUtils.loadBitmap(getContext(), "winter/snow.png");
    }
    boolean b = random.nextBoolean();
    FallingSprite snowflake = new FallingSprite(snowBitmap, x, -32f, b);
    flakes.add(snowflake);
  }
}
