/*
 * Shows a full-width panel dialog at the bottom of the screen with eight LinearLayout buttons, and
 * relays their clicks to a caller's listener. onCreate wires every button to the dialog itself.
 * onClick then either forwards a click at once or, for the eighth button, locks all buttons and
 * plays an appear animation on the container before forwarding. The container is hidden each time
 * the dialog starts, and setContainerVisible can show or hide it later.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class ActionPanelDialog extends Dialog implements OnClickListener {

	private LinearLayout firstButton;
	private LinearLayout secondButton;
	private LinearLayout thirdButton;
	private LinearLayout fourthButton;
	private LinearLayout fifthButton;
	private LinearLayout sixthButton;
	private LinearLayout eighthButton;
	private LinearLayout seventhButton;
	
	private Activity activity;
	private View.OnClickListener listener;
	private Dialog loadingDialog;

	public ActionPanelDialog(Activity activity, View.OnClickListener listener) {
		super(activity, R.style.ActionPanelDialog);
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Variant without a listener, using the simple dialog style. onCreate disables every button
	 * for it, and onClick would ignore its clicks anyway.
	 */
	public ActionPanelDialog(Activity activity) {
		super(activity, R.style.SimpleDialog);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.action_panel_layout);

		// Make it transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		firstButton = (LinearLayout) findViewById(R.id.btnFirst);
		firstButton.setOnClickListener(this);
		secondButton = (LinearLayout) findViewById(R.id.btnSecond);
		secondButton.setOnClickListener(this);
		thirdButton = (LinearLayout) findViewById(R.id.btnThird);
		thirdButton.setOnClickListener(this);
		seventhButton = (LinearLayout) findViewById(R.id.btnSeventh);
		seventhButton.setOnClickListener(this);
		fourthButton = (LinearLayout) findViewById(R.id.btnFourth);
		fourthButton.setOnClickListener(this);
		fifthButton = (LinearLayout) findViewById(R.id.btnFifth);
		fifthButton.setOnClickListener(this);
		sixthButton = (LinearLayout) findViewById(R.id.btnSixth);
		sixthButton.setOnClickListener(this);
		eighthButton = (LinearLayout) findViewById(R.id.btnEighth);
		eighthButton.setOnClickListener(this);
		findViewById(R.id.btnEighth).setVisibility(View.VISIBLE);

		// container is assigned only here, so the eighth-button path in onClick and
		// setContainerVisible both need onCreate to have run.
		container = findViewById(R.id.container);

		// Full display width, anchored to the bottom
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Multiplying by 1.0 keeps the full display width, so a 1080-pixel display gives a
		// 1080-pixel window; with bottom gravity the panel spans the bottom edge.
		lp.width = (int) (1.0 * activity.getResources().getDisplayMetrics().widthPixels);
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(true);

		if (listener == null) {
			setButtonsEnabled(false);
                      getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}

        @Override
        public void onStart() {
            // Hiding happens on every start, so a reopened panel begins without the container
            // until the eighth button or setContainerVisible(true) shows it.
            findViewById(R.id.container).setVisibility(View.GONE);
            super.onStart();
        }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any exception from the dismiss is swallowed, so detaching always completes.
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(final View view) {
		if (listener != null) {
			// The seventh button disables itself before its click is relayed, so further taps are
			// not forwarded until it is re-enabled, for example by setButtonsEnabled(true).
			if (view == seventhButton)
				seventhButton.setEnabled(false);

			// The listener is called from onAnimationEnd, not at tap time, so it runs after the
			// appear animation with every button already locked.
			if (view.getId() == R.id.btnEighth) {
				setButtonsEnabled(false);
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.action_panel_appear);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						listener.onClick(view);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				container.startAnimation(anim);
				container.setVisibility(View.VISIBLE);
			} else {
				listener.onClick(view);
			}
		}
	}
	
	/**
	 * Reads the button fields set in onCreate, so it must not run before the dialog is created.
	 */
	public void setButtonsEnabled(boolean enabled){
		firstButton.setEnabled(enabled);
		secondButton.setEnabled(enabled);
		thirdButton.setEnabled(enabled);
		fourthButton.setEnabled(enabled);
		fifthButton.setEnabled(enabled);
		sixthButton.setEnabled(enabled);
		eighthButton.setEnabled(enabled);
		seventhButton.setEnabled(enabled);
	}
	
	private View container;
	
	public void setContainerVisible(boolean visible){
		// Hiding plays the disappear animation and sets GONE straight away; showing sets VISIBLE
		// with no animation.
		if(!visible) {
			container.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.action_panel_disappear));
		}
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
