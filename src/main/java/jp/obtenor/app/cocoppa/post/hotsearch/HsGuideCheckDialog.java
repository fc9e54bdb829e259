/*
 * Shows the posting guide image with a check box and, when the close button is tapped, stores the
 * tick state through AppPrefs.setSetHsHelpShown before dismissing.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.customviews.ScaleImageView;

public class HsGuideCheckDialog extends BaseDialogFragment {

    @Override
    public int setLayoutFile() {
        return R.layout.dialog_hs_post_guide_check;
    }

    @Override
    public void onCreateDialogMain(final Dialog dialog) {
        ScaleImageView img = (ScaleImageView) dialog.findViewById(R.id.image);
        // Passing null removes any touch listener from the image view.
        img.setOnTouchListener(null);

        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.check_button);
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is written only from the close button, so dismissing the dialog any
                // other way, such as with the back key, leaves it unchanged.
                AppPrefs.setSetHsHelpShown(checkBox.isChecked());
                dismiss();
            }
        });
    }

}
