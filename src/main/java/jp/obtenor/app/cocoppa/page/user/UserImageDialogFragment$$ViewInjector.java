/*
 * Binds the dialog's image view into mUseImage and makes a second required view call onClickDelete
 * when clicked. Both lookups fail if their id is missing from source. reset clears only the image
 * field, so the click listener stays attached.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class UserImageDialogFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.user.UserImageDialogFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131624139, "field 'mUseImage'");
        target.mUseImage = (ImageView) view;
        view = finder.findRequiredView(source, 2131624281, "method 'onClickDelete'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        target.onClickDelete();
                    }
                });
    }

    public static void reset(jp.obtenor.app.cocoppa.page.user.UserImageDialogFragment target) {
        target.mUseImage = null;
    }
}
