/*
 * Swaps a search bar for a row of two drop-target buttons while an item is dragged. After
 * inflation, onFinishInflate finds both bars and builds two 200 ms animators. showAnimator brings
 * the drop-target bar in and hideAnimator takes the search bar out, either by sliding one bar
 * height up or by fading, as a resource flag chooses; reversing them restores the resting layout.
 * setup must run after inflation, since it registers this view and both buttons with the drag
 * controller. Drag start and end then drive the animators, an optional three-second auto-hide, and
 * a launcher pause that only the drag that began it undoes.
 */
package jp.obtenor.app.cocoppa.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;

/**
 * A layout that contains the search bar and the drop target bar.
 */
public class SearchDropTargetBar extends FrameLayout implements
        DragController.DragListener {
    /**
     * Shared by both animators, so each fade or slide starts slowly and speeds up toward its end.
     */
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    // Drop target bar
    private View dropTargetBar;
    private ButtonDropTarget firstDropTarget;
    private ButtonDropTarget secondDropTarget;

    // Search widget bar
    private View searchBar;
    /**
     * True once the search bar has been moved or faded out. showSearchBar and hideSearchBar check
     * it so repeated calls do nothing, and drag start and end skip animating the search bar while
     * it is already hidden.
     */
    private boolean searchBarHidden;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Slide distance in pixels, read from the grid cell height; it is both the hidden offset of
     * the drop-target bar and the offset the search bar moves to.
     */
    private int barHeight;
    private Launcher launcher;

    // True if we want to take advantage of translation instead of alpha to show and hide the search bar
    private boolean useTranslationAnimation;
    /**
     * Search bar background kept by updateBackground while the bar's background is cleared, so it
     * can be put back during a drag.
     */
    private Drawable savedBackground;
    /**
     * One-shot flag set by suppressAutoHide: the next onDragEnd skips hiding the bar and restoring
     * the search bar, and clears the flag again.
     */
    private boolean autoHideSuppressed = false;
    /**
     * Records that onDragStart paused the launcher, so onDragEnd resumes it only in that case.
     */
    private boolean launcherPaused = false;

    public SearchDropTargetBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must be called after onFinishInflate has found both buttons, or they are still null. Both
     * buttons become drag listeners and drop targets, and the second one (the left one in the
     * layout) is also given to the controller as its delete target.
     */
    public void setup(Launcher launcher, DragController dragController) {
        dragController.addDragListener((DragController.DragListener) this);
        dragController.addDragListener((DragController.DragListener) firstDropTarget);
        dragController.addDragListener((DragController.DragListener) secondDropTarget);
        dragController.addDropTarget((DropTarget) firstDropTarget);
        dragController.addDropTarget((DropTarget) secondDropTarget);
        dragController.setDeleteDropTarget(secondDropTarget);
        firstDropTarget.setLauncher(launcher);
        secondDropTarget.setLauncher(launcher);
        this.launcher = launcher;
    }

    /**
     * Renders the view into a hardware layer before an animation; the end listener added in
     * setupAnimator switches it back to no layer, so the layer lasts only as long as the
     * animation.
     */
    private void enableHardwareLayer(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.buildLayer();
    }

    private void setupAnimator(ObjectAnimator anim, final View view) {
        anim.setInterpolator(accelerateInterpolator);
        anim.setDuration(200L);
        // onAnimationEnd also fires after a cancel, so the layer is dropped however the animation
        // stops.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        searchBar = findViewById(R.id.search_bar);
        dropTargetBar = findViewById(R.id.drop_target_bar);
        // Get the individual components
        firstDropTarget = (ButtonDropTarget) dropTargetBar
                .findViewById(R.id.drag_target_bar_right);
        secondDropTarget = (ButtonDropTarget) dropTargetBar
                .findViewById(R.id.drag_target_bar_left);
        barHeight = getResources().getDimensionPixelSize(
                R.dimen.dynamic_grid_cell_height);
        firstDropTarget.setSearchDropTargetBar(this);
        secondDropTarget.setSearchDropTargetBar(this);

        useTranslationAnimation = getResources().getBoolean(
                R.bool.config_useTranslationAnimation);

        // Initialize the animations
        if (useTranslationAnimation) {
            // Starts the drop-target bar one bar height above its place, for example at -96 px
            // when barHeight is 96, so showAnimator can slide it down to 0.
            dropTargetBar.setTranslationY(-barHeight);
            showAnimator = ObjectAnimator.ofFloat(dropTargetBar,
                    "translationY", -barHeight, 0f);
            hideAnimator = ObjectAnimator.ofFloat(searchBar, "translationY",
                    0f, -barHeight);
        } else {
            // In fade mode the drop-target bar starts invisible, and the search bar stays opaque
            // until hideAnimator runs.
            dropTargetBar.setAlpha(0f);
            showAnimator = ObjectAnimator.ofFloat(dropTargetBar, "alpha", 0f,
                    1f);
            hideAnimator = ObjectAnimator.ofFloat(searchBar, "alpha", 1f, 0f);
        }
        setupAnimator(showAnimator, dropTargetBar);
        setupAnimator(hideAnimator, searchBar);
    }

    /**
     * Each animator plays backward from its current value, so the drop-target bar leaves view and
     * the search bar comes back.
     */
    public void reverseAnimations() {
        enableHardwareLayer(dropTargetBar);
        showAnimator.reverse();

        enableHardwareLayer(searchBar);
        hideAnimator.reverse();
    }

    public void showSearchBar(boolean animated) {
        AppLog.debug("SearchDropTargetBar", "showSearchBar()");
        if (searchBarHidden) {
            if (animated) {
                enableHardwareLayer(searchBar);
                // Plays the hide animation backward, bringing the search bar back to offset 0 or
                // full opacity.
                hideAnimator.reverse();
            } else {
                // Cancelled first so a hide animation still running cannot overwrite the value set
                // next.
                hideAnimator.cancel();
                if (useTranslationAnimation) {
                    searchBar.setTranslationY(0f);
                } else {
                    searchBar.setAlpha(1f);
                }
            }
            searchBarHidden = false;
        }
    }

    public void hideSearchBar(boolean animated) {
        AppLog.debug("SearchDropTargetBar", "hideSearchBar()");
        if (!searchBarHidden) {
            if (animated) {
                enableHardwareLayer(searchBar);
                hideAnimator.start();
            } else {
                hideAnimator.cancel();
                if (useTranslationAnimation) {
                    // The same resting value the hide animator ends at, so both the instant and
                    // the animated paths leave the bar in one hidden state.
                    searchBar.setTranslationY(-barHeight);
                } else {
                    searchBar.setAlpha(0f);
                }
            }
            searchBarHidden = true;
        }
    }

    /**
     * The in-duration equals the 200 ms set on both animators in setupAnimator.
     */
    public int getTransitionInDuration() {
        return 200;
    }

    public int getTransitionOutDuration() {
        return 175;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The launcher is paused only when it is neither paused already nor loading its workspace
        // and pauseOnDrag is set; launcherPaused remembers this so onDragEnd resumes it once.
        if (!launcher.paused && !launcher.workspaceLoading) {
            if(launcher.pauseOnDrag){
            launcher.pauseForDrag();
            launcherPaused = true;
            }
        }

        // When the general-search setting is off, onDragEnd sets this view gone, so it is made
        // visible here. Outside the APPS_CUSTOMIZE state, hideRunnable then hides it after 3000
        // ms; removing pending callbacks first keeps only one hide scheduled.
        if (!LauncherPrefs.Settings.HomeScreenSettings.isGeneralSearch(getContext())) {
            setVisibility(View.VISIBLE);
            // hide the drop target bar again after 3 seconds
            if (launcher.state != Launcher.State.APPS_CUSTOMIZE) {
                AppLog.debug("SearchDropTargetBar", "hide handler scheduled");
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, 3000);
            }
        }
        enableHardwareLayer(dropTargetBar);
        showAnimator.start();

        // The search bar is animated out only if it is still showing; starting hideAnimator on a
        // hidden bar would first set it back to its visible start value.
        if (!searchBarHidden) {
            enableHardwareLayer(searchBar);
            hideAnimator.start();
        }
    }

    public void suppressAutoHide() {
        autoHideSuppressed = true;
    }

    /** Ends the bar's running show and hide animations at once. */
    public void finishAnimations() {
        showAnimator.end();
        hideAnimator.end();
    }

    Handler hideHandler = new Handler();
    /**
     * Auto-hide: removes the whole bar from layout and marks the second button inactive. onDragEnd
     * removes it from the handler, so it fires only when a drag lasts longer than 3000 ms.
     */
    Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            AppLog.debug("SearchDropTargetBar", "hide handler run");
            setVisibility(View.GONE);
            secondDropTarget.active = false;
        }
        
    };

    @Override
    public void onDragEnd() {
        AppLog.debug("SearchDropTargetBar", "cancelling autohide drop bar");
        // Cancels the pending auto-hide so it cannot fire after the drag is over.
        hideHandler.removeCallbacks(hideRunnable);
        if (!launcher.paused && !launcher.workspaceLoading) {
            if(launcherPaused){
                launcherPaused = false;
                launcher.resumeAfterDrag();
            }
            
        }
        // Unless suppressed, the bar is set gone again when the general-search setting is off, and
        // both animators are reversed so the drop-target bar leaves and a visible search bar
        // returns. A suppressed end only clears the flag and leaves the drop-target bar shown.
        if (!autoHideSuppressed) {
            if (!LauncherPrefs.Settings.HomeScreenSettings.isGeneralSearch(getContext())) {
                setVisibility(View.GONE);
            }
            enableHardwareLayer(dropTargetBar);
            showAnimator.reverse();

            if (!searchBarHidden) {
                enableHardwareLayer(searchBar);
                hideAnimator.reverse();
            }

        } else {
            autoHideSuppressed = false;
        }
    }

    /**
     * 検索バーの背景を消す。ドラッグ中のみ背景を表示したい
     */
    public void updateBackground(boolean isDragging, boolean hasAccept) {
        // Not dragging and nothing accepted: the current background is stored in savedBackground
        // and removed. Dragging or accepting: the stored one is put back. With a null background
        // and nothing stored, the bar is left as it is.
        if(searchBar!=null){
            Drawable d = searchBar.getBackground();
            if(d != null && !isDragging && !hasAccept) {
                savedBackground = d;
                searchBar.setBackgroundResource(0);
            } else if(savedBackground != null && (isDragging || hasAccept)) {
                searchBar.setBackground(savedBackground);
            }
        }
    }
    
    /**
     * Returns the search bar's rectangle in screen pixels, or null before inflation has found it.
     * The scale of 1.0 plus 0.5 leaves non-negative whole coordinates unchanged; for example a
     * left edge at 120 and a width of 600 give left 120 and right 720.
     */
    public Rect getSearchBarBounds() {
        if (searchBar != null) {
            final int[] pos = new int[2];
            searchBar.getLocationOnScreen(pos);

            final Rect rect = new Rect();
            rect.left = (int) (pos[0] * 1.0f + .5f);
            rect.top = (int) (pos[1] * 1.0f + .5f);
            rect.right = (int) ((pos[0] + searchBar.getWidth()) * 1.0f + .5f);
            rect.bottom = (int) ((pos[1] + searchBar.getHeight()) * 1.0f + .5f);

            return rect;
        } else {
            return null;
        }
    }
}
