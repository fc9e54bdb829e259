package jp.obtenor.app.cocoppa.home.ui.quickscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * A transparent strip over a list's index letters: touching or dragging along it scrolls the
 * list to the section under the finger (the strip's height is shared evenly by the sections).
 */
public class IndexScroll extends View {

    private AbsListView list;
    private SectionAdapter adapter;
    private int sectionCount;
    private int minSections = 1;

    public IndexScroll(Context context) {
        super(context);
    }

    public IndexScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ties the strip to the list and its adapter; the strip works while there are at least
     * minSections sections.
     */
    public void init(AbsListView list, SectionAdapter adapter, int minSections, int sectionCount) {
        this.list = list;
        this.adapter = adapter;
        this.minSections = minSections;
        this.sectionCount = sectionCount;
    }

    public void setup(AbsListView list, SectionAdapter adapter, int minSections, int sectionCount) {
        init(list, adapter, minSections, sectionCount);
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /** The section under the height y of the strip. */
    int sectionAt(float y) {
        int h = Math.max(1, getHeight());
        int s = (int) (y * sectionCount / h);
        return Math.max(0, Math.min(sectionCount - 1, s));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null || adapter == null || sectionCount < Math.max(1, minSections)) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                list.setSelection(adapter.getSectionPosition(sectionAt(event.getY())));
                return true;
            default:
                return true;
        }
    }
}
