/*
 * A tab whose look follows its selected state. When selected it shows the divider and uses the
 * selected text and background colors. When unselected it hides the divider with INVISIBLE, so the
 * divider keeps its space, and uses the other colors. Both constructors inflate and bind the
 * views, then paint the unselected look.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.obtenor.app.ccplcommon.R;

public class CCMypageTab extends LinearLayout {

    @InjectView(R.id.root)
    View mRoot;

    @InjectView(android.support.v4.R.id.text)
    TextView mTextView;

    @InjectView(jp.obtenor.app.cocoppa.R.id.divider_2)
    View mDivider;

    /**
     * The state is kept in this field rather than read from the view; setSelected stores it and
     * repaints through updateColors.
     */
    private boolean selected = false;

    public CCMypageTab(Context context) {
        super(context);
        init();
    }

    public CCMypageTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateColors();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(jp.obtenor.app.cocoppa.R.layout.ccmypage_tab, this);
        ButterKnife.inject(this);
        // Must come after injection, because updateColors uses mDivider, mTextView and mRoot.
        updateColors();
    }

    private void updateColors() {
        mDivider.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (selected) {
            mTextView.setTextColor(getResources().getColor(jp.obtenor.app.cocoppa.R.color.ccmypage_tab_3));
            mRoot.setBackgroundColor(getResources().getColor(jp.obtenor.app.cocoppa.R.color.icon_design_activity_4));
        } else {
            mTextView.setTextColor(getResources().getColor(jp.obtenor.app.cocoppa.R.color.ccmypage_tab_2));
            mRoot.setBackgroundColor(getResources().getColor(jp.obtenor.app.cocoppa.R.color.ccmypage_tab));
        }
    }
}
