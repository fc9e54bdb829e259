package jp.obtenor.app.cocoppa.post;

import android.content.Context;

/**
 * Defers the static BasePostActivity.saveImage call. Arguments are fixed at creation and forwarded
 * unchanged when run.
 */
final class ShowImageDialogRunnable implements Runnable {
  private final Context context;
  private final int maxSize;
  private final int minSize;
  private final String message;
  private final String label;

  private ShowImageDialogRunnable(Context context, int maxSize, int minSize, String message,
      String label) {
    this.context = context;
    this.maxSize = maxSize;
    this.minSize = minSize;
    this.message = message;
    this.label = label;
  }

  public static Runnable create(Context context, int maxSize, int minSize, String message,
      String label) {
    return new ShowImageDialogRunnable(context, maxSize, minSize, message, label);
  }

  @Override public void run() {
    BasePostActivity.saveImage(context, maxSize, minSize, message, label);
  }
}
