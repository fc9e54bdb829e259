/*
 * Shows two images side by side, loaded from the given URLs, and lets the user mark either or both
 * by tapping them. Each tap toggles that image's preview overlay, and the confirm button is
 * enabled only while at least one overlay is visible. Confirm reports the two overlay states
 * through onConfirm, while cancel and close report them through onReject. Every button then
 * dismisses the dialog. The views are looked up once in onCreateDialog and shared with the click
 * handlers through fields.
 */
package jp.obtenor.app.cocoppa.store.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class ImageChoiceDialog extends DialogFragment {

    /**
     * Receives the result; when null, every button only dismisses the dialog.
     */
    protected SelectionListener listener = null;

    private Button confirmButton;
    private ImageView leftPreview;
    private ImageView rightPreview;
    /**
     * Both URLs stay empty under the empty constructor, since only the three-argument constructor
     * sets them.
     */
    private String leftUrl = "";
    private String rightUrl = "";

    public ImageChoiceDialog() {
    }
    
    @SuppressLint("ValidFragment")
    public ImageChoiceDialog(String leftUrl, String rightUrl, SelectionListener listener) {
        this.listener = listener;
        this.leftUrl = leftUrl;
        this.rightUrl = rightUrl;
        
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_image_choice);
        // A fully transparent color leaves only the layout's own drawing visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        
        leftPreview = (ImageView) dialog.findViewById(R.id.left_preview);
        rightPreview = (ImageView) dialog.findViewById(R.id.right_preview);
        confirmButton = (Button) dialog.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    ImageChoiceDialog.this.dismiss();
                } else {
                    // The flags are the overlay states at the moment of the tap, e.g. only the
                    // left marked gives onConfirm(true, false).
                    listener.onConfirm(leftPreview.getVisibility() == View.VISIBLE, 
                            rightPreview.getVisibility() == View.VISIBLE);
                    ImageChoiceDialog.this.dismiss();
                }
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    ImageChoiceDialog.this.dismiss();
                } else {
                    // Cancel passes the same overlay flags as confirm, so the listener knows what
                    // was marked when the user backed out.
                    listener.onReject(leftPreview.getVisibility() == View.VISIBLE, 
                            rightPreview.getVisibility() == View.VISIBLE);
                    ImageChoiceDialog.this.dismiss();
                }
            }
        });
        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.close_dialog_btn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    ImageChoiceDialog.this.dismiss();
                } else {
                    // The close icon behaves exactly like the cancel button.
                    listener.onReject(leftPreview.getVisibility() == View.VISIBLE, 
                            rightPreview.getVisibility() == View.VISIBLE);
                    ImageChoiceDialog.this.dismiss();
                }
            }
        });
        ScaleImageView leftImg = (ScaleImageView) dialog.findViewById(R.id.left_img);
        BitmapUtil.loadImage(getActivity(),
                R.drawable.photo_detail_loading_bg, leftUrl, leftImg);
        // With the touch listener cleared, taps go to the click listener below.
        leftImg.setOnTouchListener(null);
        leftImg.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and INVISIBLE. Starting with both hidden, a tap on the
                // left shows its overlay and enables confirm. A second tap hides it again and,
                // with the right still hidden, disables confirm.
                leftPreview.setVisibility(leftPreview.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if(leftPreview.getVisibility() == View.VISIBLE || rightPreview.getVisibility() == View.VISIBLE){
                    confirmButton.setEnabled(true);
                }else{
                    confirmButton.setEnabled(false);
                }
            }
        });

        ScaleImageView rightImg = (ScaleImageView) dialog.findViewById(R.id.right_img);
        BitmapUtil.loadImage(getActivity(),
                R.drawable.photo_detail_loading_bg, rightUrl, rightImg);
        rightImg.setOnTouchListener(null);
        rightImg.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Mirrors the left toggle; the enable check covers both overlays, so either side
                // can keep confirm enabled.
                rightPreview.setVisibility(rightPreview.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if(leftPreview.getVisibility() == View.VISIBLE || rightPreview.getVisibility() == View.VISIBLE){
                    confirmButton.setEnabled(true);
                }else{
                    confirmButton.setEnabled(false);
                }
            }
        });

        
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm =  getResources().getDisplayMetrics();
        // Width is 95% of the screen, truncated to int: a 1080-pixel-wide display gives 1026
        // pixels.
        lp.width = (int)(dm.widthPixels * 0.95);
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
    /**
     * callback
     */
    public interface SelectionListener {
        /**
         * Each flag is true for a side whose overlay is visible; both may be false in onReject.
         */
        void onConfirm(boolean left, boolean right);
        void onReject(boolean left, boolean right);
        
    }


}
