/*
 * Lets the user set the badge border width from 0 to 5 with a NumberPicker in a bottom-docked
 * dialog. The starting value comes from the hosting BadgeSettingActivity's strokeWidth field
 * rather than from preferences. Each wheel change is previewed with setStrokeWidth, and the
 * positive button stores the picker value and reloads the badge styler. The picker's text color,
 * wheel paint and divider drawable are changed through reflection on private NumberPicker fields,
 * and onDismiss asks the host to reload its settings.
 */
package jp.obtenor.app.cocoppa.home.preferences.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import jp.obtenor.app.cocoppa.home.BadgeViewStyler;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.activity.BadgeSettingActivity;

public class BorderWidthDialog extends DialogFragment {

    /**
     * Kept as a field so the positive button can read the final value.
     */
    private NumberPicker borderPicker;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.badge_shape_dialog);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog d = getDialog();
        // Fullscreen, transparent, full-width, bottom-docked window, set up like the other badge
        // dialogs.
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
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Creates the dialog with the badge_shape_dialog theme passed directly, the same style
        // named in onCreate.
        return new Dialog(getActivity(), R.style.badge_shape_dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.border_width_dialog_view, container, false);
        borderPicker = (NumberPicker) view.findViewById(R.id.borderPicker);
        // Range is 0 to 5 inclusive.
        borderPicker.setMaxValue(5);
        borderPicker.setMinValue(0);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes by scrolling rather than typing.
        borderPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        borderPicker.setValue(((BadgeSettingActivity) getActivity()).strokeWidth);
        // Every step of the wheel is pushed to the host as a preview; nothing is stored until the
        // positive button.
        borderPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                ((BadgeSettingActivity) getActivity()).setStrokeWidth(newVal);
            }
        });

        // 0xFF444444 is an opaque dark gray in ARGB.
        tintPicker(borderPicker, 0xFF444444);

        // Swap the picker's divider drawable through its private field
        Field[] fields = NumberPicker.class.getDeclaredFields();
        // Scans NumberPicker's declared fields for the divider by name and stops after the first
        // match; if no field has that name, the default divider stays.
        for (Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    // The replacement drawable goes on this picker instance only; a failed set
                    // leaves the old divider in place.
                    field.set(borderPicker,
                        getResources().getDrawable(R.drawable.border_width_dialog));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }

                break;
            }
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
                // Stores the value the wheel shows at the moment of the tap.
                ThemerPrefs.setRestart(true);
                LauncherPrefs.putPreference(BorderWidthDialog.this.getActivity(),
                    "jp.obtenor.app.cocoppa.home.badge_border_width", borderPicker.getValue());
                BadgeViewStyler.getInstance(BorderWidthDialog.this.getActivity())
                        .loadPreferences();
                dismiss();
            }
        });

        return view;
    }

    // Colors the picker's wheel paint and text through its private paint field
    private boolean tintPicker(final NumberPicker picker, final int color) {
        // Colors only the first EditText child: it returns true once that child's text and the
        // wheel paint are set, and false when no child is an EditText or each lookup throws.
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);

            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField(
                        "mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // Redraws so the wheel paints its numbers in the new color.
                    picker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Refreshes the host only while still attached.
        if (isAdded()) {
            ((BadgeSettingActivity) getActivity()).loadSettings();
        }
    }
}
