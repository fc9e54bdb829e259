/*
 * Shows a frameless, full-width dialog docked at the bottom of the screen where the user picks one
 * of four badge positions, numbered 0 to 3. The current position comes from launcher preferences
 * when the view is built. Each option tap moves the highlight and hands the number to the hosting
 * BadgeSettingActivity for a live preview. Only the positive button stores it and makes the badge
 * styler reload. Every way of closing ends in onDismiss, which calls the host's loadSettings
 * whether or not anything was saved, and both taps and dismissal cast the host to
 * BadgeSettingActivity.
 */
package jp.obtenor.app.cocoppa.home.preferences.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jp.obtenor.app.cocoppa.home.BadgeViewStyler;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.activity.BadgeSettingActivity;

public class BadgePositionDialog extends DialogFragment implements View.OnClickListener {

    private LinearLayout option1;
    private LinearLayout option2;
    private LinearLayout option3;
    private LinearLayout option0;
    /**
     * Position currently highlighted; it starts from the stored value and follows option taps, but
     * reaches preferences only through the positive button.
     */
    private int selectedPosition;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent theme, so the inflated layout supplies the whole visible
        // panel.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog d = getDialog();
        // The fullscreen flag hides the status bar while the dialog window is shown.
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = d.getWindow().getAttributes();

        // Color 0 is fully transparent, removing the window's default background behind the
        // layout.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // A factor of 1.0 keeps the full display width, so 1080 pixels stay 1080; the gravity
        // below then docks the window at the bottom.
        params.width = (int) ((double) getResources().getDisplayMetrics().widthPixels * 1.0);
        params.gravity = Gravity.BOTTOM;
        d.getWindow().setAttributes(params);
        // The window animation style is shared with the shape, border width and color dialogs.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.badge_position_dialog_window_animations;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.badge_position_dialog_view, container, false);
        // Read on every view creation, so a recreated dialog starts again from the stored position
        // rather than from an unsaved tap.
        selectedPosition = LauncherPrefs.Settings.BadgeSettings.getBadgePosition(getActivity());
        option3 = (LinearLayout) view.findViewById(R.id.option3);
        option1 = (LinearLayout) view.findViewById(R.id.option1);
        option2 = (LinearLayout) view.findViewById(R.id.option2);
        option0 = (LinearLayout) view.findViewById(R.id.option0);
        option1.setOnClickListener(this);
        option3.setOnClickListener(this);
        option2.setOnClickListener(this);
        option0.setOnClickListener(this);

        // Any value other than 0, 1 or 2 highlights option3; a stored 7 would show as option3
        // while selectedPosition keeps 7 until the user taps an option.
        switch (selectedPosition) {
            case 0:
                option0.setSelected(true);
            break;
            case 1:
                option1.setSelected(true);
            break;
            case 2:
                option2.setSelected(true);
            break;
            default:
                option3.setSelected(true);
            break;
        }

        view.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Raises the restart flag, then writes the position before loadPreferences so the
                // styler reads the new value, and only then closes.
                ThemerPrefs.setRestart(true);
                LauncherPrefs.putPreference(BadgePositionDialog.this.getActivity(),
                    "jp.obtenor.app.cocoppa.home.badge_position", selectedPosition);
                BadgeViewStyler.getInstance(BadgePositionDialog.this.getActivity())
                        .loadPreferences();
                dismiss();
            }
        });

        // Taps that land on the root, outside the panel, dismiss without saving.
        view.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        // Setting even a null listener makes the inner layout clickable, so taps on the panel's
        // background are consumed there instead of reaching root and dismissing.
        view.findViewById(R.id.layout).setOnClickListener(null);

        return view;
    }

    @Override
    public void onClick(final View v) {
        // Leaves exactly one option selected and records its number; the value then goes into the
        // host's styleType and applyBadgeStyle is called, which previews without saving.
        switch (v.getId()) {
            case R.id.option3:
                option0.setSelected(false);
                option2.setSelected(false);
                option3.setSelected(true);
                option1.setSelected(false);
                selectedPosition = 3;
            break;
            case R.id.option1:
                option0.setSelected(false);
                option2.setSelected(false);
                option3.setSelected(false);
                option1.setSelected(true);
                selectedPosition = 1;
            break;
            case R.id.option2:
                option0.setSelected(false);
                option2.setSelected(true);
                option3.setSelected(false);
                option1.setSelected(false);
                selectedPosition = 2;
            break;
            case R.id.option0:
                option0.setSelected(true);
                option2.setSelected(false);
                option3.setSelected(false);
                option1.setSelected(false);
                selectedPosition = 0;
            break;
        }
        ((BadgeSettingActivity) getActivity()).styleType = selectedPosition;
        ((BadgeSettingActivity) getActivity()).applyBadgeStyle();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skips the host refresh once the fragment is no longer attached, when getActivity would
        // give no host.
        if (isAdded()) {
            ((BadgeSettingActivity) getActivity()).loadSettings();
        }
    }
}
