/*
 * Callable holding a Context whose call() runs AppPrefs.fetchNewThemes. prefetchAll passes it
 * first, so storeResults reads its result at index 0.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;

import java.util.concurrent.Callable;

final class ThemeNewLoader implements Callable {
  private final Context context;

  private ThemeNewLoader(Context context) {
    this.context = context;
  }

  public static Callable create(Context context) {
    return new ThemeNewLoader(context);
  }

  @Override
  public Object call() throws Exception {
    return AppPrefs.fetchNewThemes(context);
  }
}
