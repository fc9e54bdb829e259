/*
 * Coalescing timer on a Handler. Repeated schedule calls move one deadline while at most one post
 * stays queued. run posts itself again until the deadline passes, then fires the callback.
 */
package jp.obtenor.app.cocoppa.home;

import android.os.Handler;

public class DelayedCallback implements Runnable {
    private Handler handler = new Handler();
    private TimerCallback callback;
    private boolean scheduled;
    private long deadline;
    private boolean pending = false;

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    public void schedule(long delay) {
        long now = System.currentTimeMillis();

        pending = true;
        deadline = now + delay;

        if (!scheduled) {
            handler.postDelayed(this, (deadline - now));
            scheduled = true;
        }
    }

    public void cancel() {
        deadline = 0;
        pending = false;
    }

    @Override
    public void run() {
        scheduled = false;
        if (deadline != 0) {
            long now = System.currentTimeMillis();
            if (deadline > now) {
                // The deadline has moved later. For example, schedule(500) at t=0 and again at
                // t=300 makes the run at t=500 post again for 300 ms.
                handler.postDelayed(this, Math.max(0, deadline - now));
                scheduled = true;
            } else {
                pending = false;
                if (callback != null) {
                    callback.onTimeout(this);
                }
            }
        }
    }

    public boolean isPending() {
        return pending;
    }
}
