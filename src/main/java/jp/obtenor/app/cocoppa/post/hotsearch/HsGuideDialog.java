/*
 * Shows a guide dialog whose optional title and message come from the fragment arguments. Its post
 * button calls back a ConfirmListener before dismissing. The listener exists only when the dialog
 * is built through the listener constructor; the no-argument constructor leaves it null, so the
 * post button then just dismisses. The close button and the outer view only dismiss.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;

public class HsGuideDialog extends BaseDialogFragment {

    private ConfirmListener listener = null;

    /**
     * Retaining the instance keeps the listener field across configuration changes, since a
     * fragment recreated through the no-argument constructor would have no listener.
     */
    @SuppressLint("ValidFragment")
    public HsGuideDialog(ConfirmListener listener) {
        super();
        setRetainInstance(true);
        this.listener = listener;
    }

    public HsGuideDialog() {
        super();
    }

    public interface ConfirmListener {
        public void onConfirm();
    }

    @Override
    public int setLayoutFile() {
        return R.layout.dialog_hs_post_guide;
    }

    @Override
    public void onCreateDialogMain(final Dialog dialog) {
        // Arguments must be set before the dialog is built, because the title and message lookups
        // below read from this bundle directly.
        final Bundle bundle = getArguments();

        // ------------------------------------------------------
        // ◆タイトル
        // ------------------------------------------------------
        final TextView titleView = (TextView) dialog.findViewById(R.id.title);
        // Each text view is optional in the layout; a missing or empty "key_title" value hides the
        // title instead of leaving blank space.
        if(titleView != null){
            if(!TextUtils.isEmpty(bundle.getString("key_title"))){
                titleView.setText(bundle.getString("key_title"));
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        // ------------------------------------------------------
        // ◆メッセージ
        // ------------------------------------------------------
        final TextView messageView = (TextView) dialog.findViewById(R.id.message);
        if(messageView != null){
            if(!TextUtils.isEmpty(bundle.getString("key_message"))){
                messageView.setText(bundle.getString("key_message"));
            } else {
                messageView.setVisibility(View.GONE);
            }
        }

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, and it is skipped when the dialog was
                // created without one.
                if ( listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        // Tapping this view, like the close button, only dismisses the dialog.
        dialog.findViewById(R.id.myboard_comment_confirm_dialog_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
