/*
 * Binds the fields of DownloadedConfirmDialogFragment from a layout source through a ButterKnife
 * finder. It routes clicks on the OK button and on the optional other-contents view to the
 * fragment's onClick. reset clears those fields when the fragment's views go away. Optional
 * lookups can leave a field null, while a required lookup fails when its view is absent.
 */
package jp.obtenor.app.cocoppa.widget;

import android.support.v4.R;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DownloadedConfirmDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment target, Object source) {
    // Title, message and sub-message are optional, so these three fields can be null and users
    // must check them first.
    target.mTitle = (TextView) finder.findOptionalView(source, R.id.title);
    target.mMessage = (TextView) finder.findOptionalView(source, R.id.message);
    target.mSubMessage = (TextView) finder.findOptionalView(source, R.id.sub_message);
    View view;
    // The quoted text names the field in the error raised when the required view is missing.
    view = finder.findRequiredView(source, R.id.button1, "field 'mOkButton'");
    target.mOkButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          target.onClick(v);
        }
      });
    target.mRequestLayout = finder.findRequiredView(source, R.id.request_layout, "field 'mRequestLayout'");
    target.mRequestOnOffTitle = (TextView) finder.findRequiredView(source, R.id.request_on_off_title, "field 'mRequestOnOffTitle'");
    target.mRequestOnOffCheck = (CheckBox) finder.findRequiredView(source, R.id.request_on_off_check, "field 'mRequestOnOffCheck'");
    // other_contents has no field, and its click listener is attached only when the layout
    // contains it.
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

  public static void reset(jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment target) {
    target.mTitle = null;
    target.mMessage = null;
    target.mSubMessage = null;
    target.mOkButton = null;
    target.mRequestLayout = null;
    target.mRequestOnOffTitle = null;
    target.mRequestOnOffCheck = null;
  }
}
