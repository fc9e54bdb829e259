/*
 * Pages forward automatically while the pager is attached to a window. Attaching starts a daemon
 * Timer that waits 3 seconds and then fires every 3 seconds. Each tick posts a one-page step to
 * the attaching thread through a Handler, because ViewPager must be changed on that thread. The
 * timer stops itself at the adapter's last page, and detaching cancels it.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

//頭像輪播
public class AvatarViewPager extends ViewPager {

	/**
	 * Replaced on each attach; the tick reads it to stop itself, and onDetachedFromWindow reads it
	 * to cancel.
	 */
	Timer timer = null;

	public AvatarViewPager(Context context) {
		super(context);
	}

	public AvatarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		timer = new Timer(true);
		final Handler handler = new Handler();
		// every 3 seconds move to the next page until the last one is reached
		TimerTask task = new TimerTask() {
		
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						int i = getCurrentItem() + 1;
						setCurrentItem(i, true);
						// With 4 pages the steps go to items 1, 2 and 3; at i = 3 the check 3 >= 3
						// holds and the timer is cancelled.
						if (i >= getAdapter().getCount()-1) {
							timer.cancel();
						}

					}});

			}
		};
		timer.schedule(task,3000,3000);
		
		
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
		}
	}



}
