/*
 * Callable holding a Context whose call() runs AppPrefs.fetchNewIcons. prefetchAll passes it
 * second, so storeResults reads its result at index 1.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;

import java.util.concurrent.Callable;

final class IconNewLoader implements Callable {
  private final Context context;

  private IconNewLoader(Context context) {
    this.context = context;
  }

  public static Callable create(Context context) {
    return new IconNewLoader(context);
  }

  @Override
  public Object call() throws Exception {
    return AppPrefs.fetchNewIcons(context);
  }
}
