/*
 * Deferred call to BasePostActivity.saveImage with a context, a target width and height, a
 * directory name and a file name fixed at creation. Built only through create; running it more
 * than once repeats the call with the same values.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.Context;

final class ShowImageDialogRunnable implements Runnable {
  private final Context context;
  private final int width;
  private final int height;
  private final String dirName;
  private final String fileName;

  private ShowImageDialogRunnable(Context context, int width, int height, String dirName,
      String fileName) {
    this.context = context;
    this.width = width;
    this.height = height;
    this.dirName = dirName;
    this.fileName = fileName;
  }

  public static Runnable create(Context context, int width, int height, String dirName,
      String fileName) {
    return new ShowImageDialogRunnable(context, width, height, dirName, fileName);
  }

  @Override public void run() {
    BasePostActivity.saveImage(context, width, height, dirName, fileName);
  }
}
