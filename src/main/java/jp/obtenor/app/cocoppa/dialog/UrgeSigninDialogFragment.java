/*
 * Prompts the user to log in, register or try a download, with the title and message chosen by a
 * Reason. onCreateDialogMain fills the texts from the Reason's string resources and decides which
 * options show. Each click reports to an optional Listener and then dismisses. Download reasons
 * hide the login option and show the trial option only when TrialCounter reports a non-zero count.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.TrialCounter;

public class UrgeSigninDialogFragment extends BaseDialogFragment {
	
	/**
	 * Each constant pairs a title resource with a message resource; both download reasons share
	 * one title.
	 */
	public enum Reason {
		LIKE(R.string.requet_title_like, R.string.request_desc_like),
		COMMENT(R.string.request_title_comment, R.string.request_desc_comment),
		FOLLOW(R.string.request_title_follow, R.string.request_desc_follow),
		POST(R.string.request_title_post, R.string.request_desc_post),
		OTHER(R.string.request_title_other, R.string.request_desc_other),
		DOWNLOAD_ICON(R.string.requet_title_download, R.string.request_desc_download_icon),
		DOWNLOAD_WP(R.string.requet_title_download, R.string.request_desc_download_wp),
		;
		private int titleRes;
		private int messageRes;
		Reason(int title, int msg) {
			this.titleRes = title;
			this.messageRes = msg;
		}
	}
	public interface Listener {
		void onLogin();
		void onEntry();
		void onTrial();
	}
	
	/**
	 * Set only by the two-argument constructor, together with reason, which onCreateDialogMain
	 * needs to be non-null.
	 */
	protected Listener listener = null;
	protected Reason reason;

	@InjectView(R.id.title)
	TextView mTitle;
	@InjectView(R.id.tv_description)
	TextView mDescription;
	@InjectView(R.id.tv_option1)
	TextView mLogin;
	@InjectView(R.id.tv_option3)
	TextView mTrial;
	
	public UrgeSigninDialogFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public UrgeSigninDialogFragment(Listener l, Reason reason) {
		this.listener = l;
		this.reason = reason;
		mRatio = 0.85;
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_request_signin;
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		ButterKnife.inject(this, dialog);
		// Newlines in the resources are removed, so "Like\nthis" would become "Likethis" on a
		// single line.
		mTitle.setText(getString(reason.titleRes).replace("\n", ""));
		mDescription.setText(getString(reason.messageRes).replace("\n", ""));
		// Wraps the layout's own label in u tags so that Html.fromHtml shows it underlined.
		mLogin.setText(Html.fromHtml("<u>" + mLogin.getText() + "</u>"));
		
		int trialCount = 0;
		switch (reason) {
		case DOWNLOAD_ICON:
			trialCount = TrialCounter.getTrialCount("icon");
			break;
		case DOWNLOAD_WP:
			trialCount = TrialCounter.getTrialCount("wp");
			break;
		default:
		}
		
		switch (reason) {
		case DOWNLOAD_ICON:
		case DOWNLOAD_WP:
			mLogin.setVisibility(View.GONE);
			// Example: a trial count of 0 hides mTrial, while a count of 3 shows it with
			// request_trial formatted with 3.
			mTrial.setVisibility(trialCount == 0 ? View.GONE : View.VISIBLE);
			mTrial.setText(getString(R.string.request_trial, trialCount));
			break;
		default:
			// Other reasons keep login visible and never show trial, so their count of 0 goes
			// unused.
			mTrial.setVisibility(View.GONE);
			break;
		} 
		
	}
	
	/**
	 * ログインする
	 */
	@OnClick(R.id.tv_option1)
	void login() {
		if (listener != null)
			listener.onLogin();
		dismiss();
	}
	
	/**
	 * 無料登録する
	 */
	@OnClick(R.id.urge_signin_dialog_fragment)
	void entry() {
		if (listener != null)
			listener.onEntry();
		dismiss();
	}
	
	/**
	 * 無料体験する
	 */
	@OnClick(R.id.tv_option3)
	void trial() {
		if (listener != null) {
			listener.onTrial();
		}
		dismiss();
	}
}
