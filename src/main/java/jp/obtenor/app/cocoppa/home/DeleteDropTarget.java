/*
 * Drop target in the drag bar that removes or uninstalls whatever is dragged onto it.
 * onDrop(source, item, type) sets the target up for the current item: it picks the label and
 * drawable and shows or hides the parent container. Hovering tints the text and starts the
 * drawable's transition. A drag ends in one of two ways. A normal drop calls onDropCompleted,
 * which shrinks the drag view into the icon rect. A fling calls onFlingToDelete, which runs a
 * damped, fading fling. Each path's end runnable then calls deleteItem, which chooses uninstall or
 * removal from the launcher and database based on the drag source and item type.
 */
package jp.obtenor.app.cocoppa.home;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import jp.obtenor.app.cocoppa.home.DragController.DragObject;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.widget.WidgetManager;

public class DeleteDropTarget extends ButtonDropTarget {

    // Drag to delete animation
    private static int dropDuration = 285;
    /**
     * Durations in milliseconds for the drop-shrink animation (285) and the fling animation (350).
     */
    private static int flingDuration = 350;
    // Per-frame velocity damping of the fling animation, scaled by screen density
    private static float densityScale = 0.035f;
    /**
     * mode selects which update listener onFlingToDelete builds and whether it suppresses the
     * bar's auto-hide first.
     */
    private static int MODE_TRAJECTORY = 0;
    private static int MODE_TIMED = 1;

    private final int mode = MODE_TIMED;

    private ColorStateList textColors;
    private TransitionDrawable idleDrawable;
    private TransitionDrawable activeDrawable;
    private TransitionDrawable transitionDrawable;

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The original text colors are saved before any hover tint is applied, so endHover can
        // restore them.
        textColors = getTextColors();

        final Resources res = getResources();
        hoverColor = res.getColor(R.color.delete_target_hover_tint);

        // Uninstall and remove drawables
        activeDrawable = (TransitionDrawable)
                ResourcesCompat.getDrawable(res, R.drawable.delete_drop_target_2, null);
        idleDrawable = (TransitionDrawable)
                ResourcesCompat.getDrawable(res, R.drawable.delete_drop_target, null);
        idleDrawable.setCrossFadeEnabled(true);
        activeDrawable.setCrossFadeEnabled(true);

        // transitionDrawable must be the compound drawable currently shown; onDrop refreshes it
        // after swapping drawables so hover animates the visible one.
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();

        setText(R.string.delete_target_uninstall_label);
    }

    /**
     * Only app entries dragged from the all-apps list count here; these are uninstalled, not
     * deleted.
     */
    private boolean acceptsItem(DragSource source, Object info) {
        return (source instanceof AllAppsFragment) && (info instanceof AppInfo);
    }

    /**
     * A drag from a Folder counts as a workspace drop for shortcuts and widgets.
     */
    private boolean isWorkspaceDrop(DragObject d) {
        return (d.dragSource instanceof Workspace) ||
                (d.dragSource instanceof Folder);
    }

    private boolean isShortcutDrop(DragObject d) {
        return isWorkspaceDrop(d) && (d.dragInfo instanceof ShortcutInfo2);
    }

    private boolean isWidgetDrop(DragObject d) {
        return isWorkspaceDrop(d) &&
                ((d.dragInfo instanceof LauncherAppWidgetInfo) ||
                        (d.dragInfo instanceof LauncherWidgetInfo));
    }

    /**
     * Unlike isWorkspaceDrop, this needs a Workspace source, so folder info dragged from a Folder
     * is not a folder drop.
     */
    private boolean isFolderDrop(DragObject d) {
        return (d.dragSource instanceof Workspace) && (d.dragInfo instanceof FolderInfo);
    }

    /**
     * Starts the drawable transition over transitionDuration and applies the hover tint. endHover
     * resets both at once.
     */
    private void beginHover() {
        transitionDrawable.startTransition(transitionDuration);
        setTextColor(hoverColor);
    }

    private void endHover() {
        transitionDrawable.resetTransition();
        setTextColor(textColors);
    }

    @Override
    public boolean acceptDrag(DragObject d) {
        // Every drag is accepted; deleteItem decides the outcome, and an item that matches none of
        // its cases is not removed.
        return true;
    }

    @Override
    public void onDrop(DragSource source, Object draggedItem, int draggedItemType) {
        // Traced cases: an all-apps app whose flags have bit 1 set, and whose package is not the
        // excluded one, gets the uninstall label, the active drawable and stays visible. An
        // all-apps app without that bit, or with the excluded package, hides the parent. Any other
        // item stays visible with the delete label and the idle drawable.
        boolean visible = true;
        boolean isUninstall = false;
        int resId = R.string.delete_target_label;

        if (acceptsItem(source, draggedItem)) {
            AppInfo item = (AppInfo) draggedItem;

            // If the item being dropped is a package which can be uninstalled,
            // draw the uninstall icon rather than the delete icon.
            if ((item.flags & 1) != 0) {
                String pkgName = item.getPackageName();
                if (!pkgName.equals("jp.obtenor.app.cocoppa")) {
                    resId = R.string.delete_target_uninstall_label;
                    visible = true;
                    isUninstall = true;
                } else {
                    visible = false;
                }
            } else {
                visible = false;
            }
        }
        if (isUninstall) {
            setCompoundDrawablesWithIntrinsicBounds(activeDrawable, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(idleDrawable, null, null, null);
        }

        // The current drawable is read again after the swap above, otherwise hover would animate
        // the previous drawable.
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();
        // endHover clears any tint left from a previous drag before the target is shown.
        active = visible;
        endHover();

        ((ViewGroup)getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);

        // The label is replaced only when text is already shown, so a target with empty text stays
        // icon-only.
        if (getText().length() > 0) {
            setText(resId);
        }
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        active = false;
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        beginHover();
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);

        // If the drag finished over this target, the hover tint is kept on the drag view instead
        // of being reset.
        if (!d.dragComplete) {
            endHover();
        } else {
            // Keep the hover tint
            d.dragView.setColor(hoverColor);
        }
    }

    /**
     * Shrinks the drag view from its current rect, in drag-layer coordinates, into the icon rect
     * over dropDuration. The scale is the ratio of widths: for example, a 200 px wide view going
     * to a 50 px icon rect gives 0.25. Deletion runs only in the end runnable, after the bar is
     * closed and spring-loaded mode is exited.
     */
    private void animateDelete(final DragObject d) {
        DragLayer dragLayer = launcher.getDragLayer();
        final Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);

        // Show an icon in its place
        Rect to = getIconRect(d.dragView.getMeasuredWidth(), d.dragView.getMeasuredHeight(),
                transitionDrawable.getIntrinsicWidth(), transitionDrawable.getIntrinsicHeight());

        float toScale = to.width() / (float) from.width();

        // Keeps the drop target bar from hiding while the animation plays.
        dropTargetBar.suppressAutoHide();
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                dropTargetBar.onDragEnd();
                launcher.exitSpringLoadedDragMode();
                deleteItem(d);
            }
        };

        dragLayer.animateView(d.dragView, from, to, toScale, 1f, 1f, 0.1f, 0.1f,
                dropDuration, new DecelerateInterpolator(2), new LinearInterpolator(),
                onAnimationEndRunnable, 0, null);
    }

    /**
     * The branches are checked in order: uninstall, shortcut, folder, widget. The cast to ItemInfo
     * comes first, so dragInfo of any other type throws ClassCastException.
     */
    private void deleteItem(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        if (acceptsItem(d.dragSource, item)) {
            AppInfo appItem = (AppInfo) item;
            launcher.uninstallApp(appItem);
        } else if (isShortcutDrop(d)) {
            // Analytics failures are swallowed so the database delete below still runs.
            try {
                AnalyticsTracker.sendEventWithLabel(launcher, "Home Screen Edition", "Delete icon",
                        ((ShortcutInfo2)item).getIntentKey());
            } catch (Exception e) {
            }
            AppComparators.deleteItemFromDatabase(launcher, item);

        } else if (isFolderDrop(d)) {
            FolderInfo f = (FolderInfo)item;
            // The folder is removed from the launcher first, then from the database.
            launcher.removeFolder(f);
            AppComparators.deleteFolderFromDatabase(launcher, f);
        } else if (isWidgetDrop(d)) {
            if (item instanceof LauncherAppWidgetInfo){
                launcher.removeAppWidget((LauncherAppWidgetInfo)item);
                AppComparators.deleteItemFromDatabase(launcher, item);
                final LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo)item;
                final LauncherAppWidgetHost host = launcher.getAppWidgetHost();
                // The widget ID is released and the stored user-widget entry removed on a
                // background thread. Both are skipped when there is no host.
                if (host != null) {
                    new Thread("deleteAppWidgetId") {
                        public void run() {
                            host.deleteAppWidgetId(widgetInfo.appWidgetId);
                            ThemerPrefs.removeUserWidget(widgetInfo.appWidgetId);
                        }
                    }.start();
                }

            } else {
                launcher.removeWidget((LauncherWidgetInfo)item);
                AppComparators.deleteItemFromDatabase(launcher, item);
                try {
                    AnalyticsTracker.sendEventWithLabel(launcher, "Home Screen Edition", "Delete Widget",
                            String.valueOf(((LauncherWidgetInfo)item).widgetType));
                } catch (Exception e) {}
                final LauncherWidgetInfo widget = (LauncherWidgetInfo) item;
                // The custom widget is unregistered and its stored entry removed on a background
                // thread, after the launcher and database removal.
                new Thread("deleteAppWidgetId") {
                    @Override
                    public void run() {
                        WidgetManager.getInstance().unregisterWidget(widget.widgetId);
                        ThemerPrefs.removeUserWidget(widget.widgetId);
                    }
                }.start();
            }
        }
    }

    @Override
    public void onDropCompleted(final DragObject d) {
        // Only the animation starts here; deleteItem runs from its end runnable.
        animateDelete(d);
    }

    /**
     * Builds a quadratic Bezier path from the view's rect to the icon rect. pctShift scales the
     * control point's offset by fling speed against half the maximum fling velocity. For example,
     * speed 4000 with a maximum of 8000 gives pctShift 1. With from.top 600 that gives xOffset
     * -600. With vel.y/vel.x equal to -2, yOffset is 300, so the control point is 300 px right of
     * and 600 px above the start.
     */
    private AnimatorUpdateListener createArcListener(final DragLayer dragLayer,
                                                     final DragObject d, final PointF vel, ViewConfiguration config) {

        Rect to = getIconRect(d.dragView.getMeasuredWidth(), d.dragView.getMeasuredHeight(),
                transitionDrawable.getIntrinsicWidth(), transitionDrawable.getIntrinsicHeight());
        final Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);

        // Calculate how far to shoot the animation along the tangent
        float pctShift = Math.min(1f, Math.abs(vel.length()) / (config.getScaledMaximumFlingVelocity() / 2f));
        int xOffset = (int) (pctShift * -from.top);
        // xOffset is the vertical shift added to cy and yOffset the horizontal shift added to cx.
        // When vel.x is 0 the ratio is infinite or NaN, and the int cast gives yOffset 0.
        int yOffset = (int) (xOffset / (vel.y / vel.x));

        // Calculate the control point along the tangent
        final float cx = from.left + yOffset;
        final float cy = from.top + xOffset;
        final float sx = from.left;
        final float sy = from.top;
        final float ex = to.left;
        final float ey = to.top;

        // This has a strong ease-in behavior to start, simulating acceleration,
        // and will fall off quickly at the end
        final TimeInterpolator curve = new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                // t to the eighth power stays tiny for most of the run: at t = 0.5 it is about
                // 0.004, so shrinking and fading happen mostly at the end.
                return t * t * t * t * t * t * t * t;
            }
        };
        return new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                final DragView dv = (DragView) dragLayer.getAnimatedView();
                float t = (Float) animation.getAnimatedValue();
                float tp = curve.getInterpolation(t);
                float initialScale = dv.getInitialScale();

                // The offsets are half the size lost to scaling, so the start and control points
                // are shifted by the change in visual size.
                float scale = 1f - dv.getScaleX();
                float xOffset = (dv.getMeasuredWidth() * scale) / 2;
                float yOffset = (dv.getMeasuredHeight() * scale) / 2;

                // Compute the current bezier coordinates.
                float tx = ((1 - t) * (1 - t) * (sx - xOffset)) + (2 * (1 - t) * t * (cx - xOffset))
                        + (t * t * ex);
                float ty = ((1 - t) * (1 - t) * (sy - yOffset)) + (2 * (1 - t) * t * (cy - xOffset))
                        + (t * t * ey);
                dv.setTranslationX(tx);
                dv.setTranslationY(ty);
                // Scale falls from the initial scale to 0, and alpha from 1 to 0.5, as tp goes
                // from 0 to 1.
                dv.setScaleX((1f - tp) * initialScale);
                dv.setScaleY((1f - tp) * initialScale);
                dv.setAlpha((1f - 0.5f) * (1f - tp) + 0.5f);
            }
        };
    }

    /**
     * Measures the drag view's current rect and hands it to a FlingListener together with the
     * velocity, start time and damping factor.
     */
    private AnimatorUpdateListener createFlingListener(final DragLayer dragLayer,
                                                       final DragObject d, final PointF vel, final long startTime, final int duration,
                                                       ViewConfiguration config) {

        final Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);

        return new FlingListener(dragLayer, vel, from, startTime, densityScale);
    }

    @Override
    public void onFlingToDelete(final DragObject d, int x, int y, PointF vel) {
        // Don't highlight the icon as it's animating
        d.dragView.setColor(0);
        // Tint is cleared and the current scale becomes the initial scale, so the animation starts
        // from how the view looks now.
        d.dragView.updateInitialScaleToCurrentScale();

        if (mode == MODE_TRAJECTORY) {
            dropTargetBar.suppressAutoHide();
            dropTargetBar.finishAnimations();
        }

        ViewConfiguration config = ViewConfiguration.get(launcher);

        final DragLayer dragLayer = launcher.getDragLayer();
        final int duration = flingDuration;
        final long startTime = AnimationUtils.currentAnimationTimeMillis();

        // The first call returns t unchanged. The second sets progress to the fraction of duration
        // already elapsed since startTime, capped at 0.5. Every call after that returns progress +
        // t, capped at 1. For example, 70 ms elapsed of 350 gives progress 0.2, so t = 0.5 maps to
        // 0.7.
        TimeInterpolator interpolator = new TimeInterpolator() {

            private int state = -1;
            private float progress = 0;

            @Override
            public float getInterpolation(float t) {
                if (state < 0) {
                    state++;
                } else if (state == 0) {
                    progress = Math.min(0.5f, (float) (AnimationUtils.currentAnimationTimeMillis() -
                            startTime) / duration);
                    state++;
                }
                return Math.min(1.0f, progress + t);
            }
        };

        AnimatorUpdateListener updateCb =
                (mode == MODE_TRAJECTORY) ? createArcListener(dragLayer, d, vel, config) :
                        (mode == MODE_TIMED) ? createFlingListener(dragLayer, d, vel, startTime, duration, config) :
                                null;

        // Order: end the bar's drag, leave spring-loaded mode, delete the item, then tell the drag
        // controller the fling is finished.
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                dropTargetBar.onDragEnd();
                launcher.exitSpringLoadedDragMode();
                deleteItem(d);
                launcher.getDragController().onFlingToDeleteFinished(d);
            }
        };
        dragLayer.animateViewWithListener(d.dragView, updateCb, duration, interpolator, onAnimationEndRunnable,
                0, null);
    }

    /**
     * Moves the drag view by its fling velocity each frame, shrinks the velocity by a fixed factor
     * per frame, and fades alpha through a decelerate curve. The position is kept by mutating
     * rect.
     */
    private static class FlingListener implements AnimatorUpdateListener {
        private boolean started;
        private final TimeInterpolator interpolator = new DecelerateInterpolator(0.75f);
        private DragLayer dragLayer;
        private PointF velocity;
        private Rect rect;
        private long startTime;
        private float scaleStep;

        public FlingListener(DragLayer dragLayer, PointF velocity, Rect rect, long startTime, float friction) {
            this.dragLayer = dragLayer;
            this.velocity = velocity;
            this.rect = rect;
            this.startTime = startTime;
            // The per-frame damping is 1 - density * friction; at density 2.0 with friction 0.035
            // the velocity keeps 93% each frame.
            this.scaleStep = 1f - dragLayer.getResources().getDisplayMetrics().density * friction;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            DragView dv = (DragView) dragLayer.getAnimatedView();

            float t = (Float) animation.getAnimatedValue();
            long curTime = AnimationUtils.currentAnimationTimeMillis();

            // On the first frame only, rect is shifted by half the size change from the current
            // scale, so the translation lines up with the scaled view. For example, scale 1.2 and
            // width 100 shift it by 10 px.
            if (!started) {
                started = true;

                float s = dv.getScaleX();
                float xOffset = ((s - 1f) * dv.getMeasuredWidth()) / 2f;
                float yOffset = ((s - 1f) * dv.getMeasuredHeight()) / 2f;
                rect.left += xOffset;
                rect.top += yOffset;
            }
            // Velocity is in pixels per second and the interval is in ms: 1000 px/s over 16 ms
            // moves the view 16 px.
            rect.left += (velocity.x * (curTime - startTime)) / 1000f;
            rect.top += (velocity.y * (curTime - startTime)) / 1000f;

            dv.setTranslationX(rect.left);
            dv.setTranslationY(rect.top);
            dv.setAlpha(1f - interpolator.getInterpolation(t));

            velocity.x *= scaleStep;
            velocity.y *= scaleStep;
            // startTime is advanced so the next frame measures only its own interval.
            startTime = curTime;
        }
    }
}
