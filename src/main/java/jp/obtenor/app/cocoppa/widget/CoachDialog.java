/*
 * Shows a full-screen coach-mark overlay from a given layout and runs its animations until the
 * user taps it. onCreate binds the root and stretches the window. It then starts each animation
 * whose view the layout supplies: frame animations anywhere in the tree, a pulsing image, a view
 * that hops on a timer, and three staggered fades. A tap on the root or on the optional button
 * calls dismiss, which stops the timer, fades out for 120 ms, and only then closes the dialog and
 * calls the OnDismissListener. The dismissing flag keeps repeated taps during the fade from
 * scheduling a second close.
 */
package jp.obtenor.app.cocoppa.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.NumberUtil;

public class CoachDialog extends Dialog {

  public interface OnDismissListener {
    void onDismiss();
  }

  private OnDismissListener dismissListener;

  private int layoutRes;

  @InjectView(R.id.root)
  ViewGroup mRootView;

  private Timer timer;

  private boolean dismissing;

  /**
   * The listener may be null; dismissInternal checks for that before calling it.
   */
  public CoachDialog(Context context, int layoutRes, OnDismissListener dismissListener) {
    super(context, R.style.CocoPPaLightDialogTheme);
    this.layoutRes = layoutRes;
    this.dismissListener = dismissListener;
  }

  public CoachDialog(Context context, int layoutRes) {
    this(context, layoutRes, null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The window feature must be requested before setContentView, or Android rejects the request.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(layoutRes);

    ButterKnife.inject(this);

    // MATCH_PARENT in both directions makes the dialog cover the screen, so a tap anywhere lands
    // on the root and dismisses it.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(lp);

    mRootView.setOnClickListener(this::onRootClick);

    startDrawableAnimations(mRootView);
    startPulseAnimation();
    startTimerAnimation();
    startFadeAnimations();
  }

  void onRootClick(View view) {
    dismiss();
  }

  /**
   * Pulses from full opacity down to 0.2 over 600 ms and reverses forever. It is skipped when the
   * layout has no such view.
   */
  private void startPulseAnimation() {
    ImageView view = (ImageView)findViewById(R.id.pulse_image_view);
    if (view != null) {
      Animation anim = new AlphaAnimation(1, 0.2f);
      anim.setDuration(600);
      anim.setRepeatCount(Animation.INFINITE);
      anim.setRepeatMode(Animation.REVERSE);
      view.startAnimation(anim);
    }
  }

  // Moves the view up and down every 320 ms
  private void startTimerAnimation() {
    View view = findViewById(R.id.timer_view);
    if (view != null) {
      // The Handler is bound to the looper of the thread running onCreate. Timer callbacks run on
      // the Timer's own thread, so each tick posts its layout change back through this Handler.
      Handler handler = new Handler();
      timer = new Timer();
      timer.scheduleAtFixedRate(new TimerDialog() {
        private int step = 0;
        private int baseBottomMargin;
        private FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
        private int rightMargin = NumberUtil.dpToPx(4.0F);
        private int offset = NumberUtil.dpToPx(8.0F);

        @Override
        public void run() {
          handler.post(() -> {
            // The base bottom margin is read on the first tick, and every later tick works from it
            // rather than from the current margin, so the margins don't drift.
            if (step == 0) {
              baseBottomMargin = layoutParams.bottomMargin;
            }
            // Even ticks lift the view by 8 dp and add a 4 dp right margin; odd ticks drop it back
            // with no right margin. At 320 ms per tick, one full up-and-down cycle takes 640 ms.
            if (step % 2 == 0) {
              layoutParams.setMargins(0, 0, rightMargin, baseBottomMargin + offset);
              applyLayoutParams(view);
            } else {
              layoutParams.setMargins(0, 0, 0, baseBottomMargin);
              restoreLayoutParams(view);
            }
            ++step;
          });
        }

        @Override
        final void restoreLayoutParams(View view) {
          view.setLayoutParams(layoutParams);
        }

        @Override
        final void applyLayoutParams(View view) {
          view.setLayoutParams(layoutParams);
        }
      }, 320, 320);
    }
  }

  /** The timer task that moves the timer view, through the two runnables of this package. */
  abstract static class TimerDialog extends TimerTask {
    abstract void restoreLayoutParams(View view);

    abstract void applyLayoutParams(View view);
  }

  // Fades the views out one after another
  private void startFadeAnimations() {
    List<View> views = Arrays.asList(
            findViewById(R.id.fade1_image_view),
            findViewById(R.id.fade2_image_view),
            findViewById(R.id.fade3_image_view)
    );

    // The list always has three entries, so the interval is 300 ms and the fades start at 0, 300
    // and 600 ms within their 900 ms run. A missing view is skipped without advancing the offset.
    int interval = 900 / views.size();
    int offset = 0;
    for (View view : views) {
      if (view != null) {
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(900);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setStartOffset(offset);
        view.startAnimation(anim);
        offset += interval;
      }
    }
  }

  /**
   * Walks the tree depth-first and starts each AnimationDrawable found on an ImageView, so layouts
   * can use frame animations without extra code.
   */
  private void startDrawableAnimations(ViewGroup parent) {
    for (int i = 0; i < parent.getChildCount(); ++i) {
      View child = parent.getChildAt(i);
      if (child instanceof ViewGroup) {
        startDrawableAnimations((ViewGroup)child);
      } else {
        if (child instanceof ImageView) {
          ImageView imageView = (ImageView)child;
          Drawable drawable = imageView.getDrawable();
          if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
          }
        }
      }
    }
  }

  @Override
  public void dismiss() {
    // A dismiss is already pending; a second one would schedule dismissInternal twice.
    if (dismissing) {
      return;
    }
    dismissing = true;
    // Cancelling stops further ticks; timer is null when the layout had no timer view.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    Animation anim = new AlphaAnimation(1, 0);
    anim.setDuration(120);
    mRootView.startAnimation(anim);
    // The delay matches the 120 ms fade, so the window closes once the root has faded out.
    new Handler().postDelayed(this::dismissInternal, 120);
  }

  /*package*/ final void dismissInternal() {
    dismissing = false;
    super.dismiss();
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  @Override
  public void show() {
    // super.show runs onCreate on the first show, and onCreate binds mRootView, so the fade-in
    // must come after this call.
    super.show();
    Animation anim = new AlphaAnimation(0, 1);
    anim.setDuration(120);
    mRootView.startAnimation(anim);
  }

  @OnClick(R.id.button)
  @Optional
  public void onButton() {
    dismiss();
  }
}
