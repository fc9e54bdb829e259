/*
 * Connects CoachDialog to its layout. inject stores the required root view in mRootView and, when
 * the layout has a view with the button id, makes its click call target.onButton; reset clears
 * mRootView. Because the button is optional, layouts without it still inject without error.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.facebook.android.R;

public class CoachDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.widget.CoachDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624531, "field 'mRootView'");
    target.mRootView = (ViewGroup) view;
    view = finder.findOptionalView(source, R.id.button);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View p0) {
            target.onButton();
          }
        });
    }
  }

  public static void reset(jp.obtenor.app.cocoppa.widget.CoachDialog target) {
    target.mRootView = null;
  }
}
