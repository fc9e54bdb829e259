/*
 * Shows a title with a toggle button that expands or collapses a content panel holding a message
 * and an action button, and can remember the open state in AppPrefs. setDefaultContent builds the
 * panel and sets the starting state from the stored preference. It must run before the toggle does
 * anything, because onClick ignores taps while no panel exists. The toggle button's tag, "open" or
 * "close", records the current state, and the panel is placed at index 0 of contentContainer
 * whenever it is shown.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;

public class CocoPPaAccordionView extends LinearLayout implements View.OnClickListener {

    private String title       = "";
    private String buttonText  = "";
    private String contentText = "";
    private String prefKey     = "";
    private TextView titleView;
    private ImageButton toggleButton;
    private LinearLayout contentContainer;
    private View contentView;
    private LayoutInflater inflater;

    public CocoPPaAccordionView(Context context) {
        super(context);
        initViews();
    }

    public CocoPPaAccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.coco_ppa_accordion_view, this);
        titleView = (TextView)findViewById(R.id.search_rank_fragment);
        toggleButton = (ImageButton)findViewById(R.id.toggle_button);
        toggleButton.setOnClickListener(this);
        contentContainer = (LinearLayout)findViewById(R.id.content_container);
    }

    @Override
    public void onClick(View v) {
        // The tag decides the direction. Each branch updates the tag, the icon and, when a
        // preference key is set, the stored open flag together, so they don't disagree.
        if (v == toggleButton) {
            if (contentView != null) {
                if (toggleButton.getTag().equals("close")) {
                    contentContainer.addView(contentView, 0);
                    toggleButton.setTag("open");
                    toggleButton.setImageResource(R.drawable.coco_ppa_accordion_view_toggle_button_2);
                    if (!TextUtils.isEmpty(prefKey)) {
                        AppPrefs.setBooleanPref(prefKey, true);
                    }
                } else {
                    contentContainer.removeViewAt(0);
                    toggleButton.setTag("close");
                    toggleButton.setImageResource(R.drawable.coco_ppa_accordion_view_toggle_button);
                    if (!TextUtils.isEmpty(prefKey)) {
                        AppPrefs.setBooleanPref(prefKey, false);
                    }
                }
            }
        }
    }

    /**
     * Disabling forces the panel open and hides the toggle without touching the stored preference.
     * Enabling only shows the toggle again and keeps whatever state the panel is in.
     */
    public void setAccordionEnaled(boolean enabled) {
        if (enabled) {
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setEnabled(true);
        } else {
            // Adds the panel only when the container is empty, so a panel that is already open is
            // not added twice.
            if (contentContainer.getChildCount() == 0) {
                contentContainer.addView(contentView, 0);
            }
            toggleButton.setTag("open");
            toggleButton.setImageResource(R.drawable.coco_ppa_accordion_view_toggle_button_2);
            toggleButton.setVisibility(View.GONE);
            toggleButton.setEnabled(false);
        }
    }

    public void setDefaultContent(String title, String content, String buttonText, String prefKey, OnClickListener onClickListener) {
        this.title = title;
        this.contentText = content;
        this.buttonText = buttonText;
        this.prefKey = prefKey;
        titleView.setText(this.title);

        // Inflated without a parent so it can be attached to and detached from contentContainer on
        // each toggle.
        contentView = inflater.inflate(R.layout.coco_ppa_accordion_view_content_view, null);
        ((TextView)contentView.findViewById(R.id.title_2)).setText(this.contentText);
        ((Button)contentView.findViewById(R.id.button)).setText(this.buttonText);
        ((Button)contentView.findViewById(R.id.button)).setOnClickListener(onClickListener);

        // A stored true starts the view open, emptying the container first so the panel is its
        // only child. Otherwise any child at index 0 is removed and the view starts closed.
        if (AppPrefs.getBooleanPref(this.prefKey)) {
            contentContainer.removeAllViews();
            contentContainer.addView(contentView, 0);
            toggleButton.setTag("open");
            toggleButton.setImageResource(R.drawable.coco_ppa_accordion_view_toggle_button_2);
        } else {
            if (contentContainer.getChildCount() > 0) {
                contentContainer.removeViewAt(0);
            }
            toggleButton.setTag("close");
            toggleButton.setImageResource(R.drawable.coco_ppa_accordion_view_toggle_button);

        }
    }
}
