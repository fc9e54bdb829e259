/*
 * Callable holding a Context whose call() runs AppPrefs.fetchNewWidgets. prefetchAll passes it
 * fourth, so storeResults reads its result at index 3.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;

import java.util.concurrent.Callable;

final class WidgetNewLoader implements Callable {
  private final Context context;

  private WidgetNewLoader(Context context) {
    this.context = context;
  }

  public static Callable create(Context context) {
    return new WidgetNewLoader(context);
  }

  @Override
  public Object call() throws Exception {
    return AppPrefs.fetchNewWidgets(context);
  }
}
