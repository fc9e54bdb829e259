/*
 * Shows a centered horizontal row of dot images, one for each page, with the current page's dot
 * using the "on" drawable and all others "off". setPageCount rebuilds the dots and reapplies the
 * stored page, and setCurrentPage wraps the page index modulo the page count.
 */
package jp.obtenor.app.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPagerのインジゲータのような表示を行う
 */

public class IndicatorView extends LinearLayout {
    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private List<ImageView> dots = new ArrayList<>();
    private int pageCount = 0;
    private int currentPage = 0;

    /**
     * Replaces any existing dots, giving each new one 4dp of padding on the left and right.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        removeAllViews();
        dots.clear();

        for(int i = 0; i < pageCount; i++) {
            ImageView image = new ImageView(getContext());
            final int spaceSize = dpToPx(4);
            image.setPadding(spaceSize, 0, spaceSize,0);
            addView(image);
            dots.add(image);
        }
        // Skipped for zero pages because setCurrentPage takes the index modulo pageCount.
        if (pageCount > 0) {
            setCurrentPage(currentPage);
        }
    }

    public void setCurrentPage(int currentPage) {
        // Wraps the index; with 3 pages, page 4 becomes 1. setPageCount must first have set a
        // positive count, since a modulo by zero throws.
        this.currentPage = currentPage % pageCount;

        for(ImageView image: dots) {
            image.setImageResource(R.drawable.indicatormini_off);
        }

        dots.get(this.currentPage).setImageResource(R.drawable.indicatormini_on);
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel; density 2.625 × 4dp = 10.5, plus 0.5 gives 11.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
