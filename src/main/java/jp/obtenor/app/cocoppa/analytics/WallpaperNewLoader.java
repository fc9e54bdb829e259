/*
 * Callable holding a Context whose call() runs AppPrefs.fetchNewWallpapers. prefetchAll passes it
 * third, so storeResults reads its result at index 2.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;

import java.util.concurrent.Callable;

final class WallpaperNewLoader implements Callable {
  private final Context context;

  private WallpaperNewLoader(Context context) {
    this.context = context;
  }

  public static Callable create(Context context) {
    return new WallpaperNewLoader(context);
  }

  @Override
  public Object call() throws Exception {
    return AppPrefs.fetchNewWallpapers(context);
  }
}
