/*
 * Callable holding a Context whose call() runs AppPrefs.fetchHotIcons. prefetchAll passes it
 * fifth, so storeResults reads its result at index 4.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;

import java.util.concurrent.Callable;

final class HotIconLoader implements Callable {
  private final Context context;

  private HotIconLoader(Context context) {
    this.context = context;
  }

  public static Callable create(Context context) {
    return new HotIconLoader(context);
  }

  @Override
  public Object call() throws Exception {
    return AppPrefs.fetchHotIcons(context);
  }
}
