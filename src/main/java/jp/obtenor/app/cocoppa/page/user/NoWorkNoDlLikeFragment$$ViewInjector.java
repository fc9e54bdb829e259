/*
 * Binds the views of a NoWorkNoDlLikeFragment layout. inject looks up each required view in source
 * through the ButterKnife finder and casts it into the fragment's text or image field. It then
 * attaches listeners to three more views, and all three forward to the fragment's single onClick.
 * reset nulls the five view fields but leaves those listeners in place. inject has to run before
 * the fragment reads its fields.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.R;

import jp.obtenor.app.customviews.ScaleImageView;

public class NoWorkNoDlLikeFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.user.NoWorkNoDlLikeFragment target, Object source) {
        View view;
        // findRequiredView fails with an error that names the quoted member when the id is absent
        // from source, so every lookup here is mandatory.
        view = finder.findRequiredView(source, R.id.text1, "field 'mText1'");
        target.mText1 = (TextView) view;
        view = finder.findRequiredView(source, android.support.v4.R.id.text2, "field 'mText2'");
        target.mText2 = (TextView) view;
        view = finder.findRequiredView(source, 2131625008, "field 'mHsImage'");
        target.mHsImage = (ScaleImageView) view;
        view = finder.findRequiredView(source, 2131624287, "field 'mIconImage'");
        target.mIconImage = (ScaleImageView) view;
        view = finder.findRequiredView(source, 2131624703, "field 'mWpImage'");
        target.mWpImage = (ScaleImageView) view;
        // The three click targets share the same listener body; the fragment tells them apart only
        // by the clicked view's id.
        view = finder.findRequiredView(source, 2131625007, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, 2131625010, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onClick(view);
                    }
                });
        view = finder.findRequiredView(source, 2131625012, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onClick(view);
                    }
                });
    }

    /**
     * Only fields are cleared; listeners keep a reference to target through the anonymous classes
     * until the views themselves go away.
     */
    public static void reset(jp.obtenor.app.cocoppa.page.user.NoWorkNoDlLikeFragment target) {
        target.mText1 = null;
        target.mText2 = null;
        target.mHsImage = null;
        target.mIconImage = null;
        target.mWpImage = null;
    }
}
