/*
 * A ViewPager whose page scrolls always last 250 ms on an accelerating curve. Both constructors
 * use reflection to replace the private mScroller field of ViewPager with a DurationScroller.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AppsViewPager extends ViewPager {

	public AppsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public AppsViewPager(Context context) {
		super(context);
		initScroller();
	}

	// ViewPagerのScrollerを固定時間のものに差し替える
	private void initScroller() {
		Field mScroller;
		try {
			// If the field is missing or cannot be set, the exceptions are swallowed and the stock
			// scroller stays in place.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateInterpolator();
			DurationScroller scroller = new DurationScroller(getContext(),
					sInterpolator);
			mScroller.set(this, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	private class DurationScroller extends Scroller {

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The requested duration is ignored, so every scroll takes 250 ms whatever the caller
			// passes.
			super.startScroll(startX, startY, dx, dy, 250);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, 250);
		}
	}
}
