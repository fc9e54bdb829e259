/*
 * Stateless function that maps a CCUserTastesLayout.TasteHolder to the string
 * CCUserTastesLayout.getTasteId returns for it. Having no fields, a single instance from
 * getInstance is shared by all callers.
 */
package jp.obtenor.app.cocoppa.widget;

import com.annimon.stream.function.Function;

final class UserTastesMapper implements Function<CCUserTastesLayout.TasteHolder, String> {
  private static final UserTastesMapper INSTANCE = new UserTastesMapper();

  private UserTastesMapper() {
  }

  /**
   * singleton api
   */
  public static Function<CCUserTastesLayout.TasteHolder, String> getInstance() {
    return INSTANCE;
  }

  @Override
  public String apply(final CCUserTastesLayout.TasteHolder t) {
    return CCUserTastesLayout.getTasteId(t);
  }
}
