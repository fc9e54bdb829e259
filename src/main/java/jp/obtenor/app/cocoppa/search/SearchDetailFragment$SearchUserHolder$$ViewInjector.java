/*
 * Binds a SearchUserHolder's keyword field, taste container, taste picker and search button, and
 * hooks two callbacks: each text change in the field goes to onTextChange, and each button click
 * goes to onClickSearch. reset drops the four view references but leaves both listeners attached.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;

public class SearchDetailFragment$SearchUserHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchDetailFragment.SearchUserHolder target, Object source) {
    View view;
    // One lookup serves both the field and its text watcher, so the stored EditText and the
    // watched view are always the same view.
    view = finder.findRequiredView(source, 2131624779, "field 'mEditText' and method 'onTextChange'");
    target.mEditText = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        public void afterTextChanged(
          android.text.Editable p0
        ) {
        }

        public void beforeTextChanged(
          java.lang.CharSequence p0, 
          int p1, 
          int p2, 
          int p3
        ) {
        }

        public void onTextChanged(
          java.lang.CharSequence p0, 
          int p1, 
          int p2, 
          int p3
        ) {
          // Only onTextChanged forwards; the before and after callbacks are empty, so the holder
          // is told once per edit, with the new text.
          target.onTextChange(p0);
        }
      });
    view = finder.findRequiredView(source, 2131625046, "field 'mUserTasteLayout'");
    target.mUserTasteLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131625047, "field 'mCcUserTastesLayout'");
    target.mCcUserTastesLayout = (CCUserTastesLayout) view;
    // As with the text field, the stored button and the view given the click listener come from
    // one lookup.
    view = finder.findRequiredView(source, 2131625048, "field 'mSearchButton' and method 'onClickSearch'");
    target.mSearchButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickSearch();
        }
      });
  }

  public static void reset(SearchDetailFragment.SearchUserHolder target) {
    target.mEditText = null;
    target.mUserTasteLayout = null;
    target.mCcUserTastesLayout = null;
    target.mSearchButton = null;
  }
}
