/*
 * Binds a list row's R.id.image view to CcphMaterialListAdapter.Holder.imageView when
 * ButterKnife.inject(holder, v) runs, and reset clears it; the cast fails if that view is not a
 * ScaleImageView.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;

public class CcphMaterialListAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CcphMaterialListAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ScaleImageView) view;
  }

  public static void reset(CcphMaterialListAdapter.Holder target) {
    target.imageView = null;
  }
}
