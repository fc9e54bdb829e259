/*
 * Binds UpdatePopupDialogFragment's decide button, title and description fields, and routes clicks
 * on both btn_ok and close to close. reset clears the three view fields.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class UpdatePopupDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UpdatePopupDialogFragment target, Object source) {
    View view;
    // One lookup serves both the mDecideButton field and the close click, as the description text
    // names.
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'mDecideButton' and method 'close'");
    // The cast assumes btn_ok is a Button in the layout; any other view type would throw
    // ClassCastException here.
    target.mDecideButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.close();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleText'");
    target.mTitleText = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_description, "field 'mDescriptionText'");
    target.mDescriptionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.close();
        }
      }
    );
  }

  public static void reset(UpdatePopupDialogFragment target) {
    target.mDecideButton = null;
    target.mTitleText = null;
    target.mDescriptionText = null;
  }
}
