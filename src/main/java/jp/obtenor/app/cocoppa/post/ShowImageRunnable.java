package jp.obtenor.app.cocoppa.post;

import android.content.Context;

/**
 * Defers BasePostActivity.openCamera so it can run later. Every argument is captured at creation
 * and passed through unchanged.
 */
final class ShowImageRunnable implements Runnable {
  private final BasePostActivity activity;
  private final Context context;
  private final int width;
  private final int height;
  private final String title;
  private final String path;

  private ShowImageRunnable(BasePostActivity activity, Context context, int width, int height, String title,
      String path) {
    this.activity = activity;
    this.context = context;
    this.width = width;
    this.height = height;
    this.title = title;
    this.path = path;
  }

  public static Runnable create(BasePostActivity activity, Context context, int width, int height, String title,
      String path) {
    return new ShowImageRunnable(activity, context, width, height, title, path);
  }

  @Override
  public void run() {
    activity.openCamera(context, width, height, title, path);
  }
}
