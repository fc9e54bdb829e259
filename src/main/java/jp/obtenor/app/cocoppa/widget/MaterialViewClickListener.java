/*
 * Click listener that calls onMoreClick on the CCHorizontalMaterialView given to the static of
 * factory, passing along the clicked view.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;

final class MaterialViewClickListener implements View.OnClickListener {
  private final CCHorizontalMaterialView view;

  private MaterialViewClickListener(final CCHorizontalMaterialView view) {
    this.view = view;
  }

  /**
   * factory method
   */
  public static View.OnClickListener of(final CCHorizontalMaterialView view) {
    return new MaterialViewClickListener(view);
  }

  @Override
  public void onClick(final View v) {
    view.onMoreClick(v);
  }
}
