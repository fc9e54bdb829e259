/*
 * Binds the required OK button and image of DownloadedConfirmForCCPHDialogFragment and sends their
 * clicks, plus any click on other_contents, to the fragment's onClick. Missing required views make
 * inject fail. reset drops both references.
 */
package jp.obtenor.app.cocoppa.widget;

import android.support.v4.R;
import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.customviews.ScaleImageView;

public class DownloadedConfirmForCCPHDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.widget.DownloadedConfirmForCCPHDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button1, "field 'mOkButton'");
    // The field is typed as a plain View, so no cast is needed here.
    target.mOkButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onClick(v);
        }
      });
    target.mImage = (ScaleImageView) finder.findRequiredView(source, R.id.image, "field 'mImage'");
    // other_contents is optional and gets a listener only when it exists, even though the
    // fragment's onClick has no case for it.
    view = finder.findOptionalView(source, R.id.other_contents);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            target.onClick(v);
          }
        });
    }
  }

  public static void reset(jp.obtenor.app.cocoppa.widget.DownloadedConfirmForCCPHDialogFragment target) {
    target.mOkButton = null;
    target.mImage = null;
  }
}
