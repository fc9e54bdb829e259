/*
 * Lays its children out as full-width pages in a row and scrolls between them by touch or by a
 * Scroller animation. Once the finger passes the slop, the scroll position follows it; on release,
 * a fast enough fling picks the previous or next page, and otherwise the nearest page is chosen,
 * and a snap starts. computeScroll drives the Scroller each frame through scrollTo and calls
 * onPageEndMoving once the snap ends, while setCurrentPage jumps with no animation. Subclasses can
 * change page offsets, the scroller, the snap and the end-of-move hook through the protected
 * methods.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as large as the view, scrolled sideways by the finger and snapped to
 * the nearest page (or the next one on a fling). The current page is the one the last snap aims
 * at.
 */
public abstract class PagedView extends ViewGroup {

    /**
     * touchState is REST while no drag is under way, and SCROLLING once a drag or a running
     * animation owns the gesture.
     */
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Length in milliseconds of every snap started by snapToPage.
     */
    private static final int PAGE_SNAP_DURATION = 300;

    protected int currentPage;
    protected Scroller scroller;
    /** The scroll position as asked, before clamping to the pages. */
    protected int unboundedScrollX;
    protected int touchState = TOUCH_STATE_REST;
    /**
     * Both are updated on each drag step in onTouchEvent: touchX to the new unclamped scroll
     * target, smoothingTime to the current time in seconds.
     */
    protected float touchX;
    protected float smoothingTime;
    /**
     * When false, onInterceptTouchEvent takes the gesture on any sideways movement; onTouchEvent
     * still applies the slop.
     */
    protected boolean usePagingTouchSlop = true;
    protected boolean deferScrollUpdate;

    /**
     * True from startPageSnap until computeScrollHelper sees the Scroller finish, so
     * onPageEndMoving runs once per snap.
     */
    private boolean snapping;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private final int touchSlop;
    private final int minFlingVelocity;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledPagingTouchSlop();
        // A fling must be four times the platform's minimum fling velocity before it turns the
        // page.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        setupScroller();
    }

    protected void setupScroller() {
        scroller = new Scroller(getContext());
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the page at once, without scrolling to it. */
    public void setCurrentPage(int page) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // With no children, min gives -1 and max brings it back to 0.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        // This passes through the scrollTo override below, so unboundedScrollX is set too and a
        // later snap starts from here.
        scrollTo(getChildOffset(currentPage) - getRelativeChildOffset(currentPage), 0);
        onPageEndMoving();
    }

    protected int getChildOffset(int index) {
        // Each page is one view width wide, so page 2 of a 1080-pixel view starts at 2160.
        return index * getMeasuredWidth();
    }

    protected int getRelativeChildOffset(int index) {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every page is measured to exactly the view's size minus the padding.
        int cw = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cw, ch);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getChildOffset(i) + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // After a size change, this moves the scroll to the current page's new offset; it is left
        // alone while the Scroller runs, because the Scroller keeps scrolling toward its own
        // target.
        if (changed && scroller.isFinished() && getChildCount() > 0) {
            scrollTo(getChildOffset(currentPage) - getRelativeChildOffset(currentPage), 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // The requested x is stored before clamping, so snaps measure their distance from where
        // the drag or animation really put it, even past either end.
        unboundedScrollX = x;
        // The allowed range runs from 0 to the last page's offset; three pages 1080 pixels wide
        // clamp x to 0..2160.
        int max = getChildCount() > 0 ? getChildOffset(getChildCount() - 1) : 0;
        super.scrollTo(Math.max(0, Math.min(x, max)), y);
    }

    protected boolean computeScrollHelper() {
        // While the Scroller runs, each frame moves to its current position and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
            return true;
        } else if (snapping) {
            snapping = false;
            onPageEndMoving();
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    protected int getPageNearestToCenterOfScreen() {
        // Math.max keeps the division defined before the view has been measured.
        int width = Math.max(1, getMeasuredWidth());
        // Rounds the scroll to whole pages: scrollX 1700 in a 1080-wide view is 1.57, giving page
        // 2, which is then clamped to the last child.
        int page = Math.round((float) getScrollX() / width);
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    protected void snapToNearestPage() {
        snapToPage(getPageNearestToCenterOfScreen());
    }

    protected void scrollToPage(int whichPage, int velocity) {
        // The velocity is not used here; the snap takes the fixed duration.
        snapToPage(whichPage);
    }

    protected void snapToPage(int whichPage) {
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        // Distance from the unclamped position to the page start: going to page 2 from 1700 in a
        // 1080-wide view gives 2160 - 1700 = 460.
        int delta = getChildOffset(whichPage) - getRelativeChildOffset(whichPage) - unboundedScrollX;
        startPageSnap(whichPage, delta, PAGE_SNAP_DURATION);
    }

    /** Scrolls by delta over the duration, making whichPage the current page. */
    protected void startPageSnap(int whichPage, int delta, int duration) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Because this is set as the snap starts, getCurrentPage already reports the target while
        // the animation runs.
        currentPage = whichPage;
        snapping = true;
        scroller.startScroll(unboundedScrollX, 0, delta, 0, duration);
        invalidate();
    }

    /** A snap or jump has settled on the current page. */
    protected void onPageEndMoving() {
    }

    public boolean isPageMoving() {
        // The view counts as moving during a drag and during any Scroller animation.
        return touchState != TOUCH_STATE_REST || !scroller.isFinished();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = touchX = ev.getX();
                // A touch that lands while the Scroller still runs is taken at once, so a page can
                // be caught in the middle of a snap.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured from the down point, and lastX restarts at the crossing
                // point so the first drag step does not jump by the slop distance.
                if (touchState == TOUCH_STATE_REST && Math.abs(ev.getX() - downX) > (usePagingTouchSlop ? touchSlop : 0)) {
                    touchState = TOUCH_STATE_SCROLLING;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }
        // Returning true takes the gesture away from the pages' children.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // A tracker is obtained for each gesture and recycled at up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = touchX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_REST && Math.abs(ev.getX() - downX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // A finger moving left gives a positive dx and scrolls toward later pages.
                    float dx = lastX - ev.getX();
                    lastX = ev.getX();
                    touchX = unboundedScrollX + dx;
                    smoothingTime = System.nanoTime() / 1.0E9f;
                    scrollTo((int) (unboundedScrollX + dx), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getXVelocity();
                    // A positive velocity means the finger moved right, which turns back one page;
                    // the page checks stop a fling at either end, which then falls back to the
                    // nearest page.
                    if (velocity > minFlingVelocity && currentPage > 0) {
                        scrollToPage(currentPage - 1, velocity);
                    } else if (velocity < -minFlingVelocity && currentPage < getChildCount() - 1) {
                        scrollToPage(currentPage + 1, velocity);
                    } else {
                        snapToNearestPage();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // An up falls through to here as well, so every gesture ends at rest with its
                // tracker released.
                touchState = TOUCH_STATE_REST;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
