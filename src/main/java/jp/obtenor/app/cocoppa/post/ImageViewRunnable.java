/*
 * Deferred call that captures a layout, an image view, a drawable resource id and a button, and on
 * run passes all four unchanged to BasePostActivity.resetImageView. Instances are built only
 * through create and cannot change afterwards, and the views are not touched until run executes.
 */
package jp.obtenor.app.cocoppa.post;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class ImageViewRunnable implements Runnable {
  private final LinearLayout layout;
  private final ImageView imageView;
  private final int resId;
  private final Button button;

  private ImageViewRunnable(LinearLayout layout, ImageView imageView, int resId, Button button) {
    this.layout = layout;
    this.imageView = imageView;
    this.resId = resId;
    this.button = button;
  }

  public static Runnable create(LinearLayout layout, ImageView imageView, int resId,
      Button button) {
    return new ImageViewRunnable(layout, imageView, resId, button);
  }

  @Override public void run() {
    BasePostActivity.resetImageView(layout, imageView, resId, button);
  }
}
