/*
 * Binds UrgeSigninDialogFragment's title, description, login and trial views, and routes clicks to
 * login, trial and entry. Four lookups fill fields, and the option1 and option3 views also get
 * click listeners. A fifth lookup, by numeric id, only wires entry. reset clears the four fields
 * but leaves the listeners in place.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class UrgeSigninDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UrgeSigninDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_description, "field 'mDescription'");
    target.mDescription = (TextView) view;
    // mLogin is kept as a field, so the fragment can underline and hide it, and is also wired to
    // login.
    view = finder.findRequiredView(source, R.id.tv_option1, "field 'mLogin' and method 'login'");
    target.mLogin = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.login();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.tv_option3, "field 'mTrial' and method 'trial'");
    target.mTrial = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.trial();
        }
      }
    );
    view = finder.findRequiredView(source, 2131624858, "method 'entry'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.entry();
        }
      }
    );
  }

  public static void reset(UrgeSigninDialogFragment target) {
    target.mTitle = null;
    target.mDescription = null;
    target.mLogin = null;
    target.mTrial = null;
  }
}
