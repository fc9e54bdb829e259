/*
 * A single shared, stateless Runnable whose run forwards to BasePostActivity.defaultSecondAction,
 * so that static action can go wherever a Runnable is expected.
 */
package jp.obtenor.app.cocoppa.post;

final class DefaultSecondRunnable implements Runnable {
  private static final DefaultSecondRunnable INSTANCE =
      new DefaultSecondRunnable();

  private DefaultSecondRunnable() {
  }

  public static Runnable getInstance() {
    return INSTANCE;
  }

  @Override public void run() {
    BasePostActivity.defaultSecondAction();
  }
}
