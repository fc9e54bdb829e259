/*
 * Connects the three required buttons of ReviewDialogFragment to its choices: btn_left to
 * doReview, btn_middle to dontReview and btn_right to later. A missing button makes
 * findRequiredView fail rather than leave a click unbound. With no injected fields, reset has
 * nothing to clear.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class ReviewDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReviewDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_left, "method 'doReview'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doReview();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.btn_middle, "method 'dontReview'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.dontReview();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.btn_right, "method 'later'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.later();
        }
      }
    );
  }

  public static void reset(ReviewDialogFragment target) {
  }
}
