/*
 * Callable holding a Context whose call() runs AppPrefs.fetchHotWallpapers. prefetchAll passes it
 * sixth, so storeResults reads its result at index 5.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;

import java.util.concurrent.Callable;

final class HotWallpaperLoader implements Callable {
  private final Context context;

  private HotWallpaperLoader(Context context) {
    this.context = context;
  }

  public static Callable create(Context context) {
    return new HotWallpaperLoader(context);
  }

  @Override
  public Object call() throws Exception {
    return AppPrefs.fetchHotWallpapers(context);
  }
}
