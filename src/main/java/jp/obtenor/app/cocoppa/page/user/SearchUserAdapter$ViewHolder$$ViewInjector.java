/*
 * Binds the six views of one search-result row to a SearchUserAdapter.ViewHolder. inject finds
 * each required view in source and casts it to the type of the holder's field, and reset sets
 * every field back to null. No listeners are attached here, because SearchUserAdapter.getView sets
 * click handling on each bind.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class SearchUserAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.user.SearchUserAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131624713, "field 'name'");
        target.name = (TextView) view;
        view = finder.findRequiredView(source, 2131625437, "field 'pName'");
        target.pName = (TextView) view;
        view = finder.findRequiredView(source, 2131625006, "field 'button'");
        target.button = (LinearLayout) view;
        view = finder.findRequiredView(source, 2131625222, "field 'textFollow'");
        target.textFollow = (TextView) view;
        // This is the id that SearchUserAdapter.onClick matches to report a tap on the user.
        view = finder.findRequiredView(source, R.id.layout_main, "field 'main'");
        target.main = (LinearLayout) view;
        view = finder.findRequiredView(source, 2131624359, "field 'ccUserImageView'");
        target.ccUserImageView = (CCUserImageView) view;
    }

    public static void reset(jp.obtenor.app.cocoppa.page.user.SearchUserAdapter.ViewHolder target) {
        target.name = null;
        target.pName = null;
        target.button = null;
        target.textFollow = null;
        target.main = null;
        target.ccUserImageView = null;
    }
}
