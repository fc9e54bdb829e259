/*
 * Runnable that calls openPage on the stored BaseActivity with the URL captured at creation, so
 * the call can be posted and run later.
 */
package jp.obtenor.app.cocoppa;

final class PageUrlRunnable implements Runnable {
  private final BaseActivity activity;

  private final String url;

  private PageUrlRunnable(BaseActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  public static Runnable create(BaseActivity activity, String url) {
    return new PageUrlRunnable(activity, url);
  }

  @Override
  public void run() {
    activity.openPage(url);
  }
}
