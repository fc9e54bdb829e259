/*
 * Shows a full-screen, title-less dialog with a check box and two buttons. onCreateDialog builds
 * the window and binds mCheck through ButterKnife; onClick handles both buttons, saving whether
 * the dialog should appear again and then dismissing it. OK also opens a campaign page in a
 * WebViewFragment, while Cancel notifies the ConfirmListener.
 */
package jp.obtenor.app.cocoppa.page.homescreen;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;

public class CcphAlertDialogFragment extends DialogFragment {

    /**
     * Set by the caller before the dialog is shown; when null, Cancel only dismisses and skips the
     * preference write.
     */
    public ConfirmListener listener;

    @InjectView(R.id.check)
    CheckBox mCheck;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_ccph);
        // Must follow setContentView, since the views to bind exist only after the layout is set
        // on the dialog.
        ButterKnife.inject(this, dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        // Width is 95% of the screen width, truncated; for example 1080 px gives 1026.
        layout.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.95);
        layout.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layout);

        return dialog;
    }

    @OnClick({R.id.btn_cancel, R.id.btn_ok})
    @Optional
    void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onConfirm();
                    // Stores the inverse of the check box, so a ticked box saves false.
                    AppPrefs.setShowCcphDialogHsDetail(!mCheck.isChecked());
                }

                dismiss();
                break;

            // Opening the page assumes the host activity is a BaseActivity; any other host throws
            // ClassCastException at the cast.
            case R.id.btn_ok:
                ((BaseActivity)getActivity()).nextFragment(
                        WebViewFragment.newInstance("https://homeapp.example/v2/pages/campaign/ccph_150729?referrer=utm_source%3Dhomeapp%26utm_campaign%3Dtips_hs_new"));
                AppPrefs.setShowCcphDialogHsDetail(!mCheck.isChecked());

                dismiss();
                break;
        }
    }

    public interface ConfirmListener  {
        public void onConfirm();
    }
}
