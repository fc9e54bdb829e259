/*
 * Relative layout that flows its children left to right and wraps them into rows. On every measure
 * pass it rewrites each child's RelativeLayout rules before the parent measures. Those rules point
 * at sibling ids, so addView gives children without an id a random one.
 */
package jp.obtenor.app.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

public class WrapLayout extends RelativeLayout {

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child) {
        // Children added through this overload without an id get a random one, because the rules
        // set in onMeasure refer to sibling ids.
        if(child.getId() == NO_ID) {
            Random rnd = new Random();
            child.setId(rnd.nextInt(Integer.MAX_VALUE));
        }
        super.addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        View prev;
        View row;
        int right_view_witdh;
        if(count > 0) {
            prev = getChildAt(0);
            row = getChildAt(0);
            // measure(0, 0) is an UNSPECIFIED spec, which gives each child its natural width; the
            // first child starts the first row and gets no rules.
            prev.measure(0, 0);
            right_view_witdh = row.getMeasuredWidth();
            for (int i=1; i<count; i++) {
                View item = getChildAt(i);
                item.measure(0, 0);
                int view_width = item.getMeasuredWidth();
                LayoutParams params = (LayoutParams)item.getLayoutParams();
                // The test is strictly greater: with width 300 and children of 120, 120 and 100,
                // the second fits (240) but the third (340) wraps. Adding a rule with 0 clears it,
                // which removes rules left from an earlier pass.
                if(MeasureSpec.getSize(widthMeasureSpec) > right_view_witdh + view_width) {
                    right_view_witdh += view_width;
                    params.addRule(RelativeLayout.BELOW, 0);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    params.addRule(RelativeLayout.ALIGN_TOP, prev.getId());
                    params.addRule(RelativeLayout.RIGHT_OF, prev.getId());
                } else {
                    right_view_witdh = item.getMeasuredWidth();
                    params.addRule(RelativeLayout.ALIGN_TOP, 0);
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    // A new row goes below the first view of the current row and is left-aligned
                    // with it, and that new view becomes the row anchor.
                    params.addRule(RelativeLayout.BELOW, row.getId());
                    params.addRule(RelativeLayout.ALIGN_LEFT, row.getId());
                    row = item;
                }
                prev = item;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
