/*
 * Deferred call to openCamera on one given BasePostActivity instance, unlike the other runnables
 * here, which call static methods. It also carries a separate context, a target width and height,
 * a directory name and a file name, all fixed at create and passed on unchanged.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.Context;

final class ShowImageRunnable implements Runnable {
  private final BasePostActivity activity;
  private final Context context;
  private final int width;
  private final int height;
  private final String dirName;
  private final String fileName;

  private ShowImageRunnable(BasePostActivity activity, Context context, int width, int height, String dirName,
      String fileName) {
    this.activity = activity;
    this.context = context;
    this.width = width;
    this.height = height;
    this.dirName = dirName;
    this.fileName = fileName;
  }

  public static Runnable create(BasePostActivity activity, Context context, int width, int height, String dirName,
      String fileName) {
    return new ShowImageRunnable(activity, context, width, height, dirName, fileName);
  }

  @Override
  public void run() {
    activity.openCamera(context, width, height, dirName, fileName);
  }
}
