/*
 * Lets the user pick a color for one of several settings: badge background, text or border, the
 * page indicator, the notification bar, or the icon label on the home screen or in the drawer. The
 * mode comes from the host activity's class and from boolean arguments. It decides which host view
 * receives the live preview, which stored color the picker opens with, which preference key the
 * positive button writes and how onDismiss refreshes the host. Badge modes cast the host to
 * BadgeSettingActivity, indicator and notification bar modes to OnOffActivity, and icon label mode
 * to IconEditActivity.
 */
package jp.obtenor.app.cocoppa.home.preferences.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import jp.obtenor.app.cocoppa.home.BadgeViewStyler;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings;
import jp.obtenor.app.cocoppa.home.preferences.activity.BadgeSettingActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.IconEditActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.OnOffActivity;

public class ColorPickerDialog extends DialogFragment {

    /**
     * True whenever the host is a BadgeSettingActivity; badge border is the mode left when neither
     * the background flag nor the text flag is set.
     */
    private boolean isBadge = false;
    private boolean isBadgeBg = false;
    private boolean isBadgeText = false;
    /**
     * Set from the key_is_indicator argument; it takes priority over every other mode in the
     * preview, save, opening color and dismissal branches.
     */
    private boolean isIndicator = false;
    /**
     * Set from key_is_statusbar; the indicator flag outranks it wherever both are tested in order.
     */
    private boolean isStatusBar = false;
    /**
     * Copied from the IconEditActivity's isWorkspace; true selects the home screen label color,
     * false the drawer one.
     */
    private boolean isIconEdit;
    /**
     * The host's icon label, recolored live in icon label mode; its current text color is what
     * gets saved in that mode.
     */
    private TextView previewText;
    /**
     * Indicator drawable taken from the host for live recoloring; onDismiss replaces this
     * reference with a freshly built oval.
     */
    private ShapeDrawable indicatorDrawable;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog d = getDialog();
        // Besides fullscreen, FLAG_LAYOUT_IN_SCREEN lets the window lay out over the whole screen
        // area.
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams params = d.getWindow().getAttributes();

        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        params.width = (int) ((double) getResources().getDisplayMetrics().widthPixels * 1.0);
        params.gravity = Gravity.BOTTOM;
        d.getWindow().setAttributes(params);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.badge_position_dialog_window_animations;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Modes are resolved before inflation; any flag not set here stays false.
        if (getActivity() instanceof IconEditActivity) {
            isIconEdit = ((IconEditActivity) getActivity()).isWorkspace;
        }
        if (getArguments() != null && getArguments().getBoolean("key_is_indicator", false)) {
            isIndicator = getArguments().getBoolean("key_is_indicator", false);
        }
        if (getActivity() instanceof BadgeSettingActivity) {
            isBadge = true;
            isBadgeBg = getArguments().getBoolean("key_is_badgebg", false);
            // Background is tested first, so the text flag is read only when background is false.
            if (!isBadgeBg) {
                isBadgeText = getArguments().getBoolean("key_is_textcolor", false);
            }
        }
        if (getArguments() != null && getArguments().getBoolean("key_is_statusbar", false)) {
            isStatusBar = getArguments().getBoolean("key_is_statusbar", false);
        }
        View view = inflater.inflate(R.layout.color_picker_dialog_view, container, false);

        // Chooses the live preview target: indicator mode borrows the host drawable, notification
        // bar mode has none, and icon label mode borrows the host label; badge modes preview
        // through host setters instead.
        if (!isBadge) {
            if (isIndicator || isStatusBar) {
                if (!isStatusBar) {
                    indicatorDrawable = ((OnOffActivity) getActivity()).indicatorDrawable;
                }
            } else {
                previewText = ((IconEditActivity) getActivity()).iconLabel;
            }
        }

        final EditText editText = (EditText) view.findViewById(R.id.edit_color_text);
        // Product mode hides the typed color entry, leaving only the picker.
        if (ThemerPrefs.isProductMode()) {
            editText.setVisibility(View.GONE);
        }
        final ColorPicker colorPicker = (ColorPicker) view.findViewById(R.id.color_picker);
        final SVBar svBar = (SVBar) view.findViewById(R.id.color_svbar);
        final OpacityBar opacityBar = (OpacityBar) view.findViewById(R.id.color_opacitybar);
        // Attaching the bars ties their saturation, value and opacity to the wheel's color.
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        // Indicator and notification bar colors are edited without the opacity bar.
        if (isIndicator || isStatusBar) {
            opacityBar.setVisibility(View.GONE);
        }

        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {

            @Override
            public void onColorChanged(final int color) {
                // Indicator mode recolors the drawable's paint. A badge background, text or border
                // mode calls the matching host setter. Notification bar mode enters the middle
                // branch but matches none of its cases, so it previews nothing. Icon label mode
                // recolors the label.
                if (!isIndicator) {
                    if (isBadge || isStatusBar) {
                        if (isBadgeBg) {
                            ((BadgeSettingActivity) getActivity()).setBackgroundColor(color);
                        } else if (isBadgeText) {
                            ((BadgeSettingActivity) getActivity()).setTextColor(color);
                        } else if (!isStatusBar) {
                            ((BadgeSettingActivity) getActivity()).setStrokeColor(color);
                        }
                    } else {
                        previewText.setTextColor(color);
                    }
                } else {
                    indicatorDrawable.getPaint().setColor(color);
                }
            }
        });

        view.findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The restart flag is raised before any save.
                ThemerPrefs.setRestart(true);
                // Each mode saves under its own key. Icon label mode saves the label's current
                // text color, which is the last color previewed, and then asks the host to refresh
                // its views. Badge modes reload the badge styler after saving.
                if (!isIndicator) {
                    if (!isBadge) {
                        if (isStatusBar) {
                            LauncherPrefs.putPreference(getActivity(),
                                "jp.obtenor.app.cocoppa.home.notification_bar_color", colorPicker.getColor());
                        } else {
                            LauncherPrefs.putPreference(getActivity(),
                                    isIconEdit?"jp.obtenor.app.cocoppa.home.icon_text_color":"jp.obtenor.app.cocoppa.home.icon_text_color_drawer",
                                previewText.getCurrentTextColor());
                            ((IconEditActivity) getActivity()).refreshViews();
                        }
                    } else {
                        if (isBadgeBg) {
                            LauncherPrefs.putPreference(getActivity(),
                                "jp.obtenor.app.cocoppa.home.badge_bg_color", colorPicker.getColor());
                        } else if (isBadgeText) {
                            LauncherPrefs.putPreference(getActivity(),
                                "jp.obtenor.app.cocoppa.home.badge_text_color", colorPicker.getColor());
                        } else {
                            LauncherPrefs.putPreference(getActivity(),
                                "jp.obtenor.app.cocoppa.home.badge_border_color", colorPicker.getColor());
                        }
                        BadgeViewStyler.getInstance(ColorPickerDialog.this.getActivity()).loadPreferences();
                    }
                } else {
                    LauncherPrefs.putPreference(getActivity(),
                        "jp.obtenor.app.cocoppa.home.indicator_color", colorPicker.getColor());
                }
                dismiss();
            }
        });

        // The opening color is the stored one for the mode, chosen in the same priority order as
        // the save branches.
        int color;
        if (!isIndicator) {
            if (isStatusBar) {
                color = Settings.StatusBarSettings.getNotificationBarColor(getActivity());
            } else {
                if (isBadge) {
                    if (isBadgeBg) {
                        color = Settings.BadgeSettings.getBadgeBgColor(getActivity());
                    } else if (isBadgeText) {
                        color = Settings.BadgeSettings.getBadgeTextColor(getActivity());
                    } else {
                        color = Settings.BadgeSettings.getBadgeBorderColor(getActivity());
                    }
                } else {
                    if (isIconEdit) {
                        color = Settings.HomeScreenSettings.getIconTextColor(getActivity());
                    } else {
                        color = Settings.HomeScreenSettings.getIconTextColorDrawer(getActivity());
                    }
                }
            }
        } else {
            color = Settings.HomeScreenSettings.getIndicatorColor(getActivity());
        }

        // Old and new center both get the stored color, so the picker opens showing no difference,
        // and the bars start on the same color.
        colorPicker.setOldCenterColor(color);
        colorPicker.setNewCenterColor(color);
        svBar.setColor(color);
        colorPicker.setColor(color);
        opacityBar.setColor(color);
        // A tap on the full-screen root outside the panel closes without saving.
        view.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        // An empty listener makes the panel consume its own taps so they don't reach root.
        view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // parseColor accepts forms such as #RRGGBB and #AARRGGBB, so #80FF0000 gives
                    // half-transparent red. Partial input such as #80F throws, the exception is
                    // ignored, and the picker keeps its color until the text parses.
                    final int color = Color.parseColor(s.toString());
                    colorPicker.setColor(color);
                    svBar.setColor(color);
                    opacityBar.setColor(color);
                } catch (final Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isAdded()) {
            // Dismissal resets the host from stored values: both notification bar views, or the
            // icon color panel and label with the home or drawer color, or the badge settings
            // through loadSettings.
            if (!isIndicator) {
                if (!isBadge) {
                    if (isStatusBar) {
                        ((OnOffActivity) getActivity()).statusBarLayout.setBackgroundColor(Settings.StatusBarSettings
                                .getNotificationBarColor(getActivity()));
                        ((OnOffActivity) getActivity()).statusBarView.setBackgroundColor(Settings.StatusBarSettings
                                .getNotificationBarColor(getActivity()));
                    } else {
                        ((IconEditActivity) getActivity()).colorPanel.setBackgroundColor(isIconEdit ?
                                Settings.HomeScreenSettings.getIconTextColor(getActivity())
                                : Settings.HomeScreenSettings.getIconTextColorDrawer(getActivity()));
                        previewText.setTextColor(isIconEdit ?
                                Settings.HomeScreenSettings.getIconTextColor(getActivity())
                                : Settings.HomeScreenSettings.getIconTextColorDrawer(getActivity()));
                    }
                } else {
                    ((BadgeSettingActivity) getActivity()).loadSettings();
                }
            } else {
                ((OnOffActivity) getActivity()).indicatorLayout.setBackgroundColor(Settings.HomeScreenSettings
                        .getIndicatorColor(getActivity()));
                // Indicator mode builds a new oval 8 by 8 pixels in intrinsic size, colors it from
                // the stored indicator color and sets it as the background of indicator_view.
                indicatorDrawable = new ShapeDrawable(new OvalShape());
                indicatorDrawable.getPaint().setColor(Settings.HomeScreenSettings.getIndicatorColor(getActivity()));
                indicatorDrawable.setIntrinsicHeight(8);
                indicatorDrawable.setIntrinsicWidth(8);
                getActivity().findViewById(R.id.indicator_view).setBackground(indicatorDrawable);
            }
        }
    }
}
