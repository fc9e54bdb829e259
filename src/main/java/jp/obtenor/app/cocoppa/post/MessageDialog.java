/*
 * Two-button dialog fragment whose message travels in the arguments bundle under "key_message", so
 * the text survives when the framework recreates the fragment. Callers read the public confirmed
 * flag after the dialog closes. Only the positive button sets it to true, while show resets it to
 * false, so each showing starts unconfirmed. onCreateDialog builds a borderless,
 * transparent-backed dialog from R.layout.dialog_message, sized to 95% of the screen width and
 * centred.
 */
package jp.obtenor.app.cocoppa.post;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

public class MessageDialog extends DialogFragment {
    private String message = "";
    public boolean confirmed;

    public static MessageDialog newInstance(String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("key_message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // requestFeature has to come before setContentView, or Android throws when content has
        // already been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Defaults to "" when the key is missing, so the isEmpty check below also covers a bundle
        // without a message.
        message = getArguments().getString("key_message", "");
        if (!TextUtils.isEmpty(message)) {
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText(message);
        }

        Button confirm = (Button) dialog.findViewById(R.id.positive_button).findViewById(R.id.positive_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Set before dismiss so the flag is already true by the time any dismiss handling
                // reads it.
                confirmed = true;
                dismiss();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.negative_button).findViewById(R.id.negative_button);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        LayoutParams params = dialog.getWindow().getAttributes();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: on a 1080-pixel-wide screen, 1080 * 0.95 = 1026 pixels after the int cast
        // truncates.
        int x = (int) (dm.widthPixels * 0.95);

        params.width = x;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Resets the flag so a reused instance does not report an earlier confirmation.
        confirmed = false;
        super.show(fragmentManager, tag);
    }
}
