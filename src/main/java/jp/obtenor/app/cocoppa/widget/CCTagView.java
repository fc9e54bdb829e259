/*
 * A text tag that can be toggled. The Builder creates it with text and a starting checked state,
 * and each tap flips the state and recolors the text. The constructor is private, so Builder.build
 * is the only way to make one, and build calls refresh so the new tag shows its text at once.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import jp.obtenor.app.cocoppa.R;

public class CCTagView extends LinearLayout implements View.OnClickListener {

    public static class Builder {
        private String text = "";
        private boolean checked = false;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public CCTagView build(Context context) {
            CCTagView v = new CCTagView(context);
            v.text = text;
            v.checked = checked;
            v.refresh();
            return v;
        }
    }

    private TextView textView;
    private View divider;
    private String text;
    private boolean checked = false;

    public String getText() {
        return text;
    }

    private CCTagView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cctag_view, this, true);
        textView = (TextView) findViewById(android.support.v4.R.id.text);
        divider = findViewById(R.id.divider);
        // The tag listens for its own clicks, so a tap anywhere on it toggles it.
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only stores the state; call refresh afterwards to update the text color.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void refresh() {
        textView.setText(this.text);
        // Checked text uses ccmypage_tab_3, the same color CCMypageTab uses for a selected tab.
        textView.setTextColor(getResources().getColor(checked ? R.color.ccmypage_tab_3 : R.color.cctag_view));
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        refresh();
    }
}
