package jp.obtenor.app.cocoppa.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * The home screen's top layer: it hands touches to the drag controller while a drag runs, holds
 * the dragged image, and animates it when it is dropped.
 */
public class DragLayer extends FrameLayout {

    private DragController dragController;
    private DragView animatedView;
    private ValueAnimator animator;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(DragController controller) {
        dragController = controller;
        controller.setDragLayer(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The view's top left in this layer's coordinates. */
    public void getLocationInDragLayer(View v, int[] loc) {
        int[] mine = new int[2];
        getLocationInWindow(mine);
        v.getLocationInWindow(loc);
        loc[0] -= mine[0];
        loc[1] -= mine[1];
    }

    /** The view's bounds in this layer's coordinates (a dragged view's by its translation). */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        if (v.getParent() == this) {
            int left = (int) v.getTranslationX();
            int top = (int) v.getTranslationY();
            r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            return;
        }
        int[] loc = new int[2];
        getLocationInDragLayer(v, loc);
        r.set(loc[0], loc[1], loc[0] + v.getMeasuredWidth(), loc[1] + v.getMeasuredHeight());
    }

    public View getAnimatedView() {
        return animatedView;
    }

    /**
     * Moves the dragged view from one rect to the other while scaling it from the initial to the
     * final scale and fading it to finalAlpha, then removes it and runs onComplete.
     */
    public void animateView(final DragView view, final Rect from, final Rect to, final float finalAlpha,
            final float initScaleX, final float initScaleY, final float finalScaleX, final float finalScaleY,
            int duration, final Interpolator motionInterpolator, final Interpolator alphaInterpolator,
            Runnable onComplete, int animationEndStyle, View anchorView) {
        ValueAnimator.AnimatorUpdateListener update = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float m = motionInterpolator != null ? motionInterpolator.getInterpolation(t) : t;
                float a = alphaInterpolator != null ? alphaInterpolator.getInterpolation(t) : t;
                view.setTranslationX(from.left + (to.left - from.left) * m);
                view.setTranslationY(from.top + (to.top - from.top) * m);
                view.setScaleX(initScaleX + (finalScaleX - initScaleX) * m);
                view.setScaleY(initScaleY + (finalScaleY - initScaleY) * m);
                view.setAlpha(1f + (finalAlpha - 1f) * a);
            }
        };
        animateViewWithListener(view, update, duration, null, onComplete, animationEndStyle, anchorView);
    }

    /** Runs the update listener over the duration, then removes the view and runs onComplete. */
    public void animateViewWithListener(final DragView view, ValueAnimator.AnimatorUpdateListener update,
            int duration, TimeInterpolator interpolator, final Runnable onComplete, int animationEndStyle,
            View anchorView) {
        if (animator != null) {
            animator.cancel();
        }
        animatedView = view;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(update);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.remove();
                if (animatedView == view) {
                    animatedView = null;
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        animator.start();
    }
}
