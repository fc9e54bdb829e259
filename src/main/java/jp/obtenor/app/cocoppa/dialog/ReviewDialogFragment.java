/*
 * Asks the user to review the app using three buttons bound by ButterKnife. Reviewing sets the
 * review flag and opens the app's store page, declining sets the flag only, and later just closes
 * the dialog without touching the flag.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;

public class ReviewDialogFragment extends BaseDialogFragment {

	public ReviewDialogFragment() {
		super();
		mRatio = 0.85;
	}
	
	@Override
	public int setLayoutFile() {
		return R.layout.r2combo_review_dialog;
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		ButterKnife.inject(this, dialog);
	}

	@OnClick(R.id.btn_left)
	void doReview() {
		AppPrefs.setReviewFlag(true);
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.obtenor.app.cocoppa");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		dismiss();
	}
	
	@OnClick(R.id.btn_middle)
	void dontReview() {
		AppPrefs.setReviewFlag(true);
		dismiss();
	}
	
	@OnClick(R.id.btn_right)
	void later() {
		dismiss();
	}
}
