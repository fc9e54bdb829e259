/*
 * Shared stateless Callable whose call returns MainTopActivity.buildTerminalKey(); any exception
 * propagates to whoever runs it.
 */
package jp.obtenor.app.cocoppa;

import java.util.concurrent.Callable;

final class StaticTopLoader implements Callable {
  private static final StaticTopLoader instance = new StaticTopLoader();

  private StaticTopLoader() {}

  public static Callable getInstance() {
    return instance;
  }

  @Override
  public Object call() throws Exception {
    return MainTopActivity.buildTerminalKey();
  }
}
