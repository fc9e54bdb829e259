/*
 * Binds the edit-message activity's views by resource id and routes the button tap to its onClick;
 * reset clears those fields again.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class RequestBoardEditMessageActivity$$ViewInjector {
  /**
   * Each findRequiredView fails with the given field description when source has no view with that
   * id.
   */
  public static void inject(ButterKnife.Finder finder, final RequestBoardEditMessageActivity target, Object source) {
    target.mImageView = (CCUserImageView) finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mTextView = (TextView) finder.findRequiredView(source, R.id.text, "field 'mTextView'");
    target.mEditText = (EditText) finder.findRequiredView(source, R.id.edittext, "field 'mEditText'");
    View view;
    // The button is looked up once and used both for the mBtn field and as the source of the
    // onClick routing.
    view = finder.findRequiredView(source, R.id.btn, "field 'mBtn' and method 'onClick'");
    target.mBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onClick();
        }
      });
  }

  public static void reset(RequestBoardEditMessageActivity target) {
    target.mImageView = null;
    target.mTextView = null;
    target.mEditText = null;
    target.mBtn = null;
  }
}
