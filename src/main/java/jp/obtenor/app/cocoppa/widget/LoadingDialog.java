/*
 * A full-screen progress dialog that plays two frame animations and fades its back view in on show
 * and out on dismiss. dismiss runs a 200 ms fade and posts LoadingDismissRunnable after the same
 * delay, while dismissImmediately closes the window at once. The views exist only after onCreate,
 * which the first show triggers.
 */
package jp.obtenor.app.cocoppa.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.R;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;

public class LoadingDialog extends ProgressDialog {

	@InjectView(R.id.back)
	View mBack;

	@InjectView(R.id.ally_animation)
	ImageView mAlly;

	@InjectView(R.id.text)
	ImageView mText;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_page_fragment_thumbnail_frame);
		ButterKnife.inject(this);

		// Each cast fails unless the layout gives the image an AnimationDrawable. The exception is
		// only logged, and the dialog still shows without animation.
		try {
			((AnimationDrawable) mAlly.getDrawable()).start();
			((AnimationDrawable) mText.getDrawable()).start();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	@Override
	public void dismiss() {
		Animation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(200);
		mBack.startAnimation(anim);
		// The delay equals the fade's 200 ms, so the window closes as the fade ends. The Handler
		// uses the calling thread's looper, so dismiss must be called on a thread that has one.
		new Handler().postDelayed(LoadingDismissRunnable.create(this), 200);
	}

	final void dismissImmediately() {
		// The isShowing check and the empty catch let this run after the dialog is already gone
		// without throwing.
		if (isShowing()) {
			try {
				super.dismiss();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void show() {
		// super.show comes first because the first show runs onCreate, which injects mBack before
		// the fade-in uses it.
		super.show();
		Animation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(200);
		mBack.startAnimation(anim);
	}

}
