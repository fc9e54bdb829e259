/*
 * Stateless predicate that accepts a CCUserTastesLayout.TasteHolder when
 * CCUserTastesLayout.isChecked returns true for it. Having no fields, one shared instance from
 * getInstance serves every caller.
 */
package jp.obtenor.app.cocoppa.widget;

import com.annimon.stream.function.Predicate;

final class UserTastesFilter implements Predicate<CCUserTastesLayout.TasteHolder> {
  private static final UserTastesFilter INSTANCE = new UserTastesFilter();

  private UserTastesFilter() {
  }

  /**
   * singleton API
   */
  public static Predicate<CCUserTastesLayout.TasteHolder> getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean test(final CCUserTastesLayout.TasteHolder t) {
    return CCUserTastesLayout.isChecked(t);
  }
}
