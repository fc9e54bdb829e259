/*
 * Captures an image view, a drawable resource id, two views and a button, and on run forwards them
 * in the same order to BasePostActivity.resetImageViews. Built only through create; the fields are
 * final, so running it again later uses the same references.
 */
package jp.obtenor.app.cocoppa.post;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

final class ShowButtonsRunnable implements Runnable {
  private final ImageView imageView;
  private final int resId;
  private final View firstView;
  private final View secondView;
  private final Button button;

  private ShowButtonsRunnable(ImageView imageView, int resId, View firstView, View secondView,
      Button button) {
    this.imageView = imageView;
    this.resId = resId;
    this.firstView = firstView;
    this.secondView = secondView;
    this.button = button;
  }

  public static Runnable create(ImageView imageView, int resId, View firstView, View secondView,
      Button button) {
    return new ShowButtonsRunnable(imageView, resId, firstView, secondView, button);
  }

  @Override public void run() {
    BasePostActivity.resetImageViews(imageView, resId, firstView, secondView, button);
  }
}
