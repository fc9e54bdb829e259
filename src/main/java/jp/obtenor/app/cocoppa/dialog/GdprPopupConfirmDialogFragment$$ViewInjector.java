/*
 * Wires the required ok view of GdprPopupConfirmDialogFragment so that a click calls its ok
 * method. The fragment keeps no injected fields, so reset has nothing to clear.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class GdprPopupConfirmDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GdprPopupConfirmDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ok, "method 'ok'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.ok();
        }
      }
    );
  }

  public static void reset(GdprPopupConfirmDialogFragment target) {
  }
}
