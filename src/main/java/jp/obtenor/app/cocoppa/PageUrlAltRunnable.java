/*
 * Runnable that calls openPageAlt on the stored BaseActivity with the URL captured at creation, so
 * the call can be posted and run later.
 */
package jp.obtenor.app.cocoppa;

final class PageUrlAltRunnable implements Runnable {
  private final BaseActivity activity;

  private final String url;

  private PageUrlAltRunnable(BaseActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  public static Runnable create(BaseActivity activity, String url) {
    return new PageUrlAltRunnable(activity, url);
  }

  @Override
  public void run() {
    activity.openPageAlt(url);
  }
}
