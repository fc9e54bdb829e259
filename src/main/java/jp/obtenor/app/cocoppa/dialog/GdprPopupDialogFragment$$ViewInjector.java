/*
 * Binds three required views of GdprPopupDialogFragment to its click methods: ok to ok, cancel to
 * cancel and url to onClickURL. Each lookup reuses the same local view variable, so the three
 * blocks are independent of one another. The fragment has no injected fields, so reset is empty.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class GdprPopupDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GdprPopupDialogFragment target, Object source) {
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
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.cancel();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.url, "method 'onClickURL'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickURL();
        }
      }
    );
  }

  public static void reset(GdprPopupDialogFragment target) {
  }
}
