/*
 * Offers three badge shapes, numbered 0 to 2, in a bottom-docked full-width dialog. The stored
 * shape is loaded when the view is built, a tap previews through the hosting BadgeSettingActivity,
 * and the positive button saves and reloads the badge styler. onDismiss has the host reload its
 * settings. Each shape is drawn as a layout holding an AutoScaleView icon; both views accept taps
 * and are selected or cleared together, so each pair shows a single choice.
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
import jp.obtenor.app.cocoppa.home.widget.AutoScaleView;

public class BadgeShapeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Option containers; each pairs with the icon field of the same number.
     */
    private LinearLayout option2Layout;
    private LinearLayout option1Layout;
    private LinearLayout option0Layout;
    /**
     * Option icons, given the same selected state as their containers so both can show the
     * highlight.
     */
    private AutoScaleView option2Icon;
    private AutoScaleView option1Icon;
    private AutoScaleView option0Icon;
    /**
     * Shape highlighted now, 0 to 2 after any tap; saved only by the positive button.
     */
    private int selectedShape;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app's badge_shape_dialog style instead of the translucent platform theme used
        // by the position dialog.
        setStyle(STYLE_NO_FRAME, R.style.badge_shape_dialog);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog d = getDialog();
        // Same window setup as the position dialog: fullscreen, transparent background, full
        // display width, bottom gravity.
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = d.getWindow().getAttributes();

        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        params.width = (int) ((double) getResources().getDisplayMetrics().widthPixels * 1.0);
        params.gravity = Gravity.BOTTOM;
        d.getWindow().setAttributes(params);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.badge_position_dialog_window_animations;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.badge_shape_dialog_view, container, false);

        option2Icon = (AutoScaleView) view.findViewById(R.id.option2Icon);
        option1Icon = (AutoScaleView) view.findViewById(R.id.option1Icon);
        option0Icon = (AutoScaleView) view.findViewById(R.id.option0Icon);
        option2Layout = (LinearLayout) view.findViewById(R.id.option2Layout);
        option1Layout = (LinearLayout) view.findViewById(R.id.option1Layout);
        option0Layout = (LinearLayout) view.findViewById(R.id.option0Layout);

        // Read after all six views are looked up, because the switch below calls setSelected on
        // those fields.
        selectedShape = LauncherPrefs.Settings.BadgeSettings.getBadgeShape(getActivity());
        // Anything but 1 or 2 falls to option 0; a stored 5 highlights option 0 yet selectedShape
        // stays 5 until a tap.
        switch (selectedShape) {
            case 1:
                option1Layout.setSelected(true);
                option1Icon.setSelected(true);
            break;
            case 2:
                option2Layout.setSelected(true);
                option2Icon.setSelected(true);
            break;
            default:
                option0Layout.setSelected(true);
                option0Icon.setSelected(true);
            break;
        }

        // The icon and container of each option share this listener, and onClick groups their IDs,
        // so tapping either selects the same shape.
        option2Icon.setOnClickListener(this);
        option1Icon.setOnClickListener(this);
        option0Icon.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option1Layout.setOnClickListener(this);
        option0Layout.setOnClickListener(this);

        view.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The shape is stored before the styler reloads preferences, so the reload sees
                // it, and the dialog closes last.
                ThemerPrefs.setRestart(true);
                LauncherPrefs.putPreference(BadgeShapeDialog.this.getActivity(),
                    "jp.obtenor.app.cocoppa.home.badge_shape", selectedShape);
                BadgeViewStyler.getInstance(BadgeShapeDialog.this.getActivity())
                        .loadPreferences();
                dismiss();
            }
        });

        // Tapping the full-screen root outside the panel closes without saving.
        view.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        // A null listener still marks the panel clickable, absorbing taps that would otherwise
        // fall through to root and dismiss.
        view.findViewById(R.id.layout).setOnClickListener(null);

        return view;
    }

    @Override
    public void onClick(final View v) {
        // Each case clears the other two pairs and selects its own; the chosen number then goes to
        // the host's shapeType and applyBadgeStyle redraws the preview. An ID outside the six
        // options changes nothing here but still triggers a preview with the current value.
        switch (v.getId()) {
            case R.id.option0Icon:
            case R.id.option0Layout:
                option2Icon.setSelected(false);
                option2Layout.setSelected(false);
                option1Icon.setSelected(false);
                option1Layout.setSelected(false);
                option0Icon.setSelected(true);
                option0Layout.setSelected(true);
                selectedShape = 0;
            break;
            case R.id.option1Icon:
            case R.id.option1Layout:
                option2Icon.setSelected(false);
                option2Layout.setSelected(false);
                option1Icon.setSelected(true);
                option1Layout.setSelected(true);
                option0Icon.setSelected(false);
                option0Layout.setSelected(false);
                selectedShape = 1;
            break;
            case R.id.option2Icon:
            case R.id.option2Layout:
                option2Icon.setSelected(true);
                option2Layout.setSelected(true);
                option1Icon.setSelected(false);
                option1Layout.setSelected(false);
                option0Icon.setSelected(false);
                option0Layout.setSelected(false);
                selectedShape = 2;
            break;
        }
        ((BadgeSettingActivity) getActivity()).shapeType = selectedShape;
        ((BadgeSettingActivity) getActivity()).applyBadgeStyle();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host refresh runs only while the fragment is attached to an activity.
        if (isAdded()) {
            ((BadgeSettingActivity) getActivity()).loadSettings();
        }
    }

}
