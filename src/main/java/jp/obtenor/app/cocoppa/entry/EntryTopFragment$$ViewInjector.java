/*
 * Binds EntryTopFragment's views from its inflated layout and wires their clicks. Each view is
 * looked up with findRequiredView, which fails when the id is absent. The login, agreement and
 * Google views are stored in fields. The login, Google, mail, Facebook and Twitter views forward
 * clicks to the matching fragment method. reset nulls only the three stored fields.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EntryTopFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EntryTopFragment target, Object source) {
    View view;
    // This view is both stored as mLoginButton and given the listener that calls login().
    view = finder.findRequiredView(source, 2131624043, "field 'mLoginButton' and method 'login'");
    target.mLoginButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, 2131624930, "field 'mAgreement'");
    target.mAgreement = (TextView) view;
    view = finder.findRequiredView(source, 2131624927, "field 'mGoogleButton' and method 'signInGg'");
    target.mGoogleButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.signInGg();
        }
      });
    // The mail, Facebook and Twitter views get only a click listener, and no field keeps them.
    view = finder.findRequiredView(source, 2131624929, "method 'signInCc'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.signInCc();
        }
      });
    view = finder.findRequiredView(source, 2131624925, "method 'signInFb'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.signInFb();
        }
      });
    view = finder.findRequiredView(source, 2131624926, "method 'signInTw'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.signInTw();
        }
      });
  }

  /**
   * Only the field references are cleared. The listeners set in inject stay on the views.
   */
  public static void reset(EntryTopFragment target) {
    target.mLoginButton = null;
    target.mAgreement = null;
    target.mGoogleButton = null;
  }
}
