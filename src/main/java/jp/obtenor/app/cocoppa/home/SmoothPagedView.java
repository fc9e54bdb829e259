/*
 * A page view whose scrolling is either left to PagedView or done with its own easing, as
 * getScrollMode chooses. Mode 1 hands every override to the parent; mode 0 installs a Scroller
 * with SmoothScrollInterpolator. In mode 0, snaps and page scrolls go through animateToPage, whose
 * duration grows with the number of pages crossed, and computeScroll eases the scroll toward the
 * touch point while dragging.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothPagedView extends PagedView {

	int scrollMode;

	private Interpolator scrollInterpolator;
	/**
	 * Negative because ln 0.75 is below zero; a 16 ms frame then gives exp(0.016 / decayConstant)
	 * = 0.75 in computeScroll.
	 */
	private static final float decayConstant = (float) (0.016 / Math.log(0.75));
	private float velocityScale;
	private float distanceFactor;

	public SmoothPagedView(Context context) {
		super(context);
	}

	public SmoothPagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		usePagingTouchSlop = false;
		deferScrollUpdate = scrollMode != 1;
	}

    protected int getScrollMode(){
        return 1;
    }
	public static class SmoothScrollInterpolator implements Interpolator {
		private float factor;

		public SmoothScrollInterpolator() {
			factor = 1.3f;
		}

		public void setPageCount(int pageCount) {
			if (pageCount > 0) {
				// Overshoot shrinks with distance: 2 pages give 0.65 and 4 give 0.325.
				factor = 1.3f / ((float) pageCount);
			} else {
				factor = 1.3f;
			}
		}

		public void reset() {
			factor = 0f;
		}

		@Override
		public float getInterpolation(float input) {
			input -= 1.0f;
			return ((input * (factor + 1.0f)) + factor) * (input * input) + 1.0f;
		}
	}

	@Override
	protected void setupScroller() {
		super.setupScroller();
		scrollMode = getScrollMode();
		if (scrollMode == 0) {
			velocityScale = 2500f;
			distanceFactor = 0.4f;
			scrollInterpolator = new SmoothScrollInterpolator();
			scroller = new Scroller(getContext(), scrollInterpolator);
		}
	}

	@Override
	protected void snapToNearestPage() {
		if (scrollMode == 1) {
			super.snapToNearestPage();
		} else {
			scrollToPage(getPageNearestToCenterOfScreen(), 0);
		}
	}

	@Override
	protected void scrollToPage(int whichPage, int velocity) {
		if (scrollMode == 1) {
			super.scrollToPage(whichPage, velocity);
		} else {
			animateToPage(whichPage, 0, true);
		}
	}

	private void animateToPage(int whichPage, final int signedVelocity, boolean expires) {
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		// Kept at least 1, so a snap to the current page still gets a duration.
		int absDelta = Math.max(1, Math.abs(whichPage - currentPage));
		int delta = (getChildOffset(whichPage) - getRelativeChildOffset(whichPage)) - unboundedScrollX;
		// From page 0 to page 3, absDelta is 3, giving 400 ms, and with no velocity 100 more is
		// added for 500 ms.
		int duration = (absDelta + 1) * 100;
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		if (expires) {
			((SmoothScrollInterpolator) scrollInterpolator).setPageCount(absDelta);
		} else {
			((SmoothScrollInterpolator) scrollInterpolator).reset();
		}
		int velocity = Math.abs(signedVelocity);
		if (velocity > 0) {
			duration = (int) (((float) duration) / (((float) velocity) / velocityScale) * distanceFactor + duration);
		} else {
			duration += 100;
		}
		startPageSnap(whichPage, delta, duration);
	}

	@Override
	protected void snapToPage(int whichPage) {
		if (scrollMode == 1) {
			super.snapToPage(whichPage);
		} else {
			animateToPage(whichPage, 0, false);
		}
	}

	@Override
	public void computeScroll() {
		if (scrollMode == 1) {
			super.computeScroll();
			return;
		}
		if (!computeScrollHelper() && touchState == TOUCH_STATE_SCROLLING) {
			// Each frame moves the scroll by exp(frameTime / decayConstant) of the remaining gap
			// to touchX, which is 0.75 of the gap after 16 ms; redrawing continues while more than
			// 1 px remains.
			float now = System.nanoTime() / 1.0E9f;
			float frameTime = now - smoothingTime;
			float distanceRemaining = touchX - unboundedScrollX;
			float newDisplacement = (float) Math.exp(frameTime / decayConstant);
			float newDiffFromFinalAtVelocity = newDisplacement * distanceRemaining;
			scrollTo(Math.round(newDiffFromFinalAtVelocity + unboundedScrollX), getScrollY());
			smoothingTime = now;
			if (distanceRemaining > 1.0f || distanceRemaining < -1.0f) {
				invalidate();
			}
		}
	}
}
