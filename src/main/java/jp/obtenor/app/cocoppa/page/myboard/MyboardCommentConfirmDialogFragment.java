/*
 * Shows a dialog with two modes, chosen by the user passed to show. When that user's isFollow is
 * 0, a follow panel appears with the user's avatar, a tappable name that opens the user's detail
 * page, and a follow button. In every other case a plain panel with an OK button appears.
 * Following runs UserFollowTask, records the new follow state in MyApplication, shows a toast and
 * closes the dialog.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.request.UserFollowTask;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.cocoppa.widget.CustomToast;

public class MyboardCommentConfirmDialogFragment extends BaseDialogFragment {
	@InjectView(R.id.layout_follow)
	View mLayoutFollow;
	@InjectView(R.id.cc_user_image_view)
	CCUserImageView mCcUserImageView;
	@InjectView(R.id.userName_textView)
	TextView mTextUserName;
	@InjectView(R.id.view_follow)
	LinearLayout mViewFollow;
	@InjectView(R.id.follow_text)
	TextView mTextFollow;

	@InjectView(R.id.layout_normal)
	View mLayoutNormal;
	@InjectView(R.id.button_ok)
	Button mButtonOk;


	/**
	 * The user travels in the arguments bundle, so it is still available if the fragment is
	 * recreated.
	 */
	public static final void show(SimpleUser2 user, FragmentManager fm) {
		MyboardCommentConfirmDialogFragment dialogFragment = new MyboardCommentConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("user", user);
		dialogFragment.setArguments(args);
		dialogFragment.show(fm, "MyboardCommentConfirmDialogFragment");
	}

	@Override
	public int setLayoutFile() {
		return R.layout.myboard_comment_confirm_dialog_fragment;
	}

	@Override
	public void onCreateDialogMain(Dialog dialog) {
		// Binding must happen before any injected field below is used; the dialog is the lookup
		// source.
		ButterKnife.inject(this, dialog);
		// Tapping this view dismisses the dialog in both modes.
		dialog.findViewById(R.id.myboard_comment_confirm_dialog_fragment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if (getArguments() != null) {
			final SimpleUser2 user = (SimpleUser2) getArguments().getSerializable("user");
			// Missing arguments, a null user, or any isFollow value other than 0 fall through to
			// the plain panel.
			if (user != null && user.isFollow == 0) {
				mLayoutFollow.setVisibility(View.VISIBLE);
				mCcUserImageView.setBuilder(new CCUserImageView.Builder(user.image).withCountry(user.country).withTheme(CCUserImageView.Theme.DARK));
				mCcUserImageView.mImage.setOnTouchListener(null);
				mTextUserName.setText(user.name);
				// Replaces the bare name set just above with the formatted content string, in
				// which the name is a link.
				linkUserName(mTextUserName, user.name, user.id);
				mTextFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.myboard_comment_confirm_dialog_fragment, 0, 0, 0);
				mViewFollow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						followUser(user.id);
					}
				});
				// Returning here leaves the plain panel hidden and its OK button without a
				// handler.
				return;
			}
		}
		mLayoutNormal.setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * On success the follow state is stored before the isAdded check, so it is recorded even if
	 * the dialog has already gone. The toast and dismiss run only while the fragment is attached.
	 * On failure nothing happens and the dialog stays open.
	 */
	private void followUser(final long userId) {
		new UserFollowTask(getActivity(), true, "", userId, new ApiCallback() {
			@Override
			public void postSuccessExecute(String key, String result) {
				MyApplication.putFollowState(userId, 1);
				if (isAdded()) {
					CustomToast.show(CustomToast.ToastType.FOLLOW_ON);
					dismiss();
				}
			}

			@Override
			public void postFailedExcute(String key, String result, int errorCode) {
			}
		}).excute();
	}

	private void linkUserName(TextView textView, String name, final long id) {
		String content = getActivity().getString(R.string.myboard_comment_confirm_dialog_fragment_content, name);
		// The link covers only the first occurrence of name. For example, in content "Follow Aki?"
		// with name "Aki", first is 7 and the span runs from 7 to 10.
		int first = content.indexOf(name);
		SpannableString spannable = new SpannableString(content);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.base_page_fragment_3));
				ds.setTypeface(Typeface.DEFAULT_BOLD);
			}

			@Override
			public void onClick(View arg0) {
				// The detail page opens only when the host is a BaseActivity, but the dialog is
				// dismissed either way.
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).nextFragment(UserDetailFragment
							.newInstance(id));
				}
				dismiss();
			}
		}, first, first + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod, the ClickableSpan would not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spannable);
	}
}
