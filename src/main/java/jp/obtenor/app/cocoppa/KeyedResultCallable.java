/*
 * Callable that returns MainTopActivity.buildSignedRequest for the stored key when called, so the
 * work can be submitted to an executor and run later.
 */
package jp.obtenor.app.cocoppa;

import java.util.concurrent.Callable;

final class KeyedResultCallable implements Callable {
  private final String key;

  private KeyedResultCallable(String key) {
    this.key = key;
  }

  public static Callable create(String key) {
    return new KeyedResultCallable(key);
  }

  @Override
  public Object call() throws Exception {
    return MainTopActivity.buildSignedRequest(key);
  }
}
