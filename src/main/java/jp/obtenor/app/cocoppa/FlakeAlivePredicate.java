/*
 * Shared stateless predicate that keeps a FallingSprite while SnowView.isAlive reports it visible;
 * SnowView.update uses it to prune flakes.
 */
package jp.obtenor.app.cocoppa;

import com.annimon.stream.function.Predicate;

final class FlakeAlivePredicate implements Predicate {
  private static final FlakeAlivePredicate instance = new FlakeAlivePredicate();

  private FlakeAlivePredicate() {}

  public static Predicate getInstance() {
    return instance;
  }

  @Override
  public boolean test(Object value) {
    return SnowView.isAlive((FallingSprite) value);
  }
}
