/*
 * Builds a full-screen, title-less custom dialog from a layout resource. The title and message
 * come from the fragment arguments and the image from the imageUrl field, and each view is hidden
 * when its value is empty. The right and left buttons call the matching ButtonListener method when
 * one is set, and always dismiss. An optional close icon also dismisses. Arguments must be set
 * before the dialog is created, because onCreateDialog reads the keys key_title, key_message,
 * key_button_right and key_button_left from them.
 */
package jp.obtenor.app.cocoppa;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.app.cocoppa.util.BitmapUtil;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Each method runs just before the dialog dismisses itself for that button.
     */
    public interface ButtonListener {
        public void onClickLeftButton();

        public void onClickRightButton();
    }

    /**
     * When set, an image tap calls this and the dialog stays open; when null, the tap dismisses
     * instead.
     */
    public interface ImageListener {
        public void onImageClick();
    }

    protected ButtonListener buttonListener = null;
    protected ImageListener imageListener = null;


    /**
     * The layout must contain btn_ack and btn_cancel, since both are looked up and used without a
     * null check.
     */
    private int layoutId;
    /**
     * An empty value hides the image view.
     */
    private String imageUrl = "";
    private boolean showCloseIcon = false;
    /**
     * Only false switches the left button to the btn_cancel background with light_orange text.
     */
    private boolean defaultButtonStyle = true;

    /**
     * Uses the stock dialog_confirm layout, and setRetainInstance(true) keeps this fragment
     * instance across activity recreation.
     */
    public ConfirmDialogFragment() {
        setRetainInstance(true);
        layoutId = R.layout.dialog_confirm;
    }

    /**
     * The ValidFragment lint check is suppressed because these values live in fields rather than
     * in the arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public ConfirmDialogFragment(int layoutId, String imageUrl, ButtonListener callback, boolean showCloseIcon, ImageListener imageListener) {
        this.buttonListener = callback;
        this.imageListener = imageListener;
        this.layoutId = layoutId;
        this.imageUrl = imageUrl;
        this.showCloseIcon = showCloseIcon;
    }

    @SuppressLint("ValidFragment")
    public ConfirmDialogFragment(ButtonListener callback) {
        setRetainInstance(true);
        this.buttonListener = callback;
        layoutId = R.layout.dialog_confirm;
        showCloseIcon = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, or the window rejects the feature
        // change.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(layoutId);

            // A ColorDrawable of 0 is fully transparent, so only the layout's own drawing shows
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Bundle param = getArguments();

        // TextUtils.isEmpty treats a missing key (null) the same as an empty string, so in either
        // case the title is hidden.
        if (dialog.findViewById(android.support.v4.R.id.title) != null) {
            TextView titleView = (TextView) dialog.findViewById(android.support.v4.R.id.title);
            if (!TextUtils.isEmpty(param.getString("key_title"))) {
                titleView.setText(param.getString("key_title"));
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        if (dialog.findViewById(R.id.message) != null) {
            TextView contentView = (TextView) dialog.findViewById(R.id.message);
            if (!TextUtils.isEmpty(param.getString("key_message"))) {
                contentView.setText(param.getString("key_message"));
            } else {
                contentView.setVisibility(View.GONE);
            }
        }

        if (dialog.findViewById(R.id.image) != null) {
            ScaleImageView imageView = (ScaleImageView) dialog.findViewById(R.id.image);
            // The image loads with noimage_loading as a placeholder, and the click handler is
            // attached only when there is a URL.
            if (!TextUtils.isEmpty(imageUrl)) {
                BitmapUtil.loadImage(getActivity(), R.drawable.noimage_loading, imageUrl, imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageListener != null) {
                            imageListener.onImageClick();
                        } else {
                            dismiss();
                        }
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        Button rightBtn = (Button) dialog.findViewById(R.id.btn_ack);
        rightBtn.setText(param.getString("key_button_right"));
        // findViewById on the button itself returns that same button, so this attaches the
        // listener to rightBtn.
        rightBtn.findViewById(R.id.btn_ack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonListener == null) {
                    dismiss();
                } else {
                    buttonListener.onClickRightButton();
                    dismiss();
                }

            }
        });

        Button leftBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        leftBtn.setText(param.getString("key_button_left"));

        if (!defaultButtonStyle) {
            leftBtn.setBackgroundResource(R.drawable.btn_cancel);
            leftBtn.setTextColor(getResources().getColorStateList(R.color.light_orange));
        }
        leftBtn.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonListener == null) {
                    dismiss();
                } else {
                    buttonListener.onClickLeftButton();

                    dismiss();
                }
            }
        });

        // The close icon appears only when the flag is set and the layout actually contains
        // R.id.close.
        if (showCloseIcon) {
            ImageView closeView = (ImageView) dialog.findViewById(R.id.close);
            if (closeView != null) {
                closeView.setVisibility(View.VISIBLE);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 95% of the screen width, for example 1080 px gives (int) 1026.0 = 1026 px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        return dialog;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(getActivity() instanceof PopUpNotificationActivity){
            getActivity().finish();
        }
    }
}
