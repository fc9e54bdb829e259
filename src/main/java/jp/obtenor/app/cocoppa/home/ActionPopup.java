/*
 * Wraps a PopupWindow that drops down under an anchor view, with hook methods for subclasses. The
 * constructor creates the window, makes outside touches dismiss it, then calls initContent, where
 * subclasses call setContentView. show runs prepareWindow, which requires content and sets size,
 * focus and background, then adds the animation style and anchors the window. HomeMenuPopup is a
 * menu bar built this way.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class ActionPopup {
	private Drawable background = null;
	protected final View anchor;
	private final PopupWindow popupWindow;
	private final WindowManager windowManager;
	int backgroundResId;

	private View contentView;
	Launcher launcher;

	/**
	 * Create a popup
	 * 
	 * @param anchor
	 *            View the popup is shown below
	 */
	public ActionPopup(View anchor, int backgroundResId) {
		this.anchor = anchor;
		popupWindow = new PopupWindow(anchor.getContext());
		// This is assigned before initContent runs at the end of this constructor, so a subclass's
		// initContent can read it; fields a subclass sets in its own constructor are still unset
		// then.
		this.backgroundResId = backgroundResId;

		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the outside touch after dismissing; every other event
				// goes on to normal handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();

					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		initContent();
	}

	protected void initContent() {

	}

	/**
	 * Called before the popup window is prepared.
	 */
	protected void onPreShow() {

	}

	/**
	 * Configure the popup window before it is shown
	 */
	private void prepareWindow() {

		// Content must already be set, normally by initContent, or show fails with
		// IllegalStateException.
		if (contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onPreShow();

		if (background == null) {
			// With no custom background an empty BitmapDrawable is used, so the window never gets
			// a null background.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
	}

	/**
	 * Set content view.
	 * 
	 * @param root
	 *            Root view
	 */
	public void setContentView(View root) {
		contentView = root;
		popupWindow.setContentView(contentView);
	}

	/**
	 * Show popup on anchor view
	 */
	public void show(int xOffset, int yOffset) {
		prepareWindow();
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAsDropDown(anchor, xOffset, yOffset);
	}

	/**
	 * Dismiss popup window.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	public static class HomeMenuPopup extends ActionPopup implements OnClickListener {

		public HomeMenuPopup(View anchor, Launcher launcher, int barResId) {
			super(anchor, barResId);
			// This runs after the super constructor has already called initContent, so initContent
			// cannot use launcher; onClick, which runs later, can.
			this.launcher = launcher;
			this.backgroundResId = barResId;
		}

		@Override
		protected void initContent() {
			LayoutInflater lf = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup context = (ViewGroup) lf.inflate(R.layout.actionbar_menu, null);
			LinearLayout barContainer = (LinearLayout) context.findViewById(R.id.menu_bar);
			barContainer.setBackgroundResource(backgroundResId);
			
			int len = context.getChildCount();
			// Wiring goes one level down: each LinearLayout among the root's direct children gets
			// this popup as the click listener of each of its own children.
			for(int i=0; i < len; ++i) {
				View v = context.getChildAt(i);
				if(v instanceof LinearLayout) {
					LinearLayout l = (LinearLayout) v;
					int cnt = l.getChildCount();
					for(int j=0; j < cnt; ++j) {
						(l.getChildAt(j)).setOnClickListener(this);
					}
				}
			}
			
			setContentView(context);
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ic_action_settings) {
				launcher.openSettings();
			} else if (id == R.id.ic_remove) {
				dismiss();
				launcher.setEditMode(true);
			} else if (id == R.id.ic_action_store) {
				Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET);
				launcher.startActivitySafely(null, intent, "app market");
			}
		}
	}
}
