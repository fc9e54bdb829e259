/*
 * A single shared, stateless Runnable whose run forwards to BasePostActivity.defaultPostAction, so
 * that static action can go wherever a Runnable is expected.
 */
package jp.obtenor.app.cocoppa.post;

final class DefaultPostRunnable implements Runnable {
  private static final DefaultPostRunnable INSTANCE =
      new DefaultPostRunnable();

  private DefaultPostRunnable() {
  }

  public static Runnable getInstance() {
    return INSTANCE;
  }

  @Override public void run() {
    BasePostActivity.defaultPostAction();
  }
}
