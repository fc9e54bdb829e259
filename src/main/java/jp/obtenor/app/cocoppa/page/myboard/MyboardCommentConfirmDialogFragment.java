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
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.request.KeyTask;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.cocoppa.widget.CustomToast;

/**
 * Shows either a prompt to follow the given user or a plain layout with an OK button, never both.
 */
public class MyboardCommentConfirmDialogFragment extends BaseDialogFragment {
	@InjectView(2131624759)
	View mLayoutFollow;
	@InjectView(2131624359)
	CCUserImageView mCcUserImageView;
	@InjectView(2131624360)
	TextView mTextUserName;
	@InjectView(2131624760)
	LinearLayout mViewFollow;
	@InjectView(2131624761)
	TextView mTextFollow;

	@InjectView(2131624762)
	View mLayoutNormal;
	@InjectView(2131624763)
	Button mButtonOk;


	/**
	 * The user travels in the arguments, so the dialog can rebuild from them after recreation. A
	 * null user gives the plain layout.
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
		return 2130903218;
	}

	@Override
	public void onCreateDialogMain(Dialog dialog) {
		ButterKnife.inject(this, dialog);
		dialog.findViewById(2131624374).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The follow prompt appears only when isFollow is 0. Any other value, or no user, falls
		// through to the plain layout. The return keeps that layout hidden.
		if (getArguments() != null) {
			final SimpleUser2 user = (SimpleUser2) getArguments().getSerializable("user");
			if (user != null && user.isFollow == 0) {
				mLayoutFollow.setVisibility(View.VISIBLE);
				mCcUserImageView.setBuilder(new CCUserImageView.Builder(user.image).withCountry(user.country).withTheme(CCUserImageView.Theme.DARK));
				// Clears the avatar's touch listener, leaving the name link as the route to the
				// profile.
				mCcUserImageView.mImage.setOnTouchListener(null);
				mTextUserName.setText(user.name);
				linkUserName(mTextUserName, user.name, user.id);
				mTextFollow.setCompoundDrawablesWithIntrinsicBounds(2130838745, 0, 0, 0);
				mViewFollow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						followUser(user.id);
					}
				});
				return;
			}
		}
		mLayoutNormal.setVisibility(View.VISIBLE);
		// This is the same view as mButtonOk.
		dialog.findViewById(2131624763).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void followUser(final long userId) {
		// The follow state is recorded even if the dialog is already gone. The toast and dismiss
		// run only while it is attached. On failure the dialog stays open.
		new KeyTask(getActivity(), true, "", userId, new ApiCallback() {
			@Override
			public void postSuccessExecute(String key, String result) {
				MyApplication.putPosition(userId, 1);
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

	/**
	 * The span covers the first match of name in the formatted text. For example, "Ann" at index 5
	 * spans 5 to 8.
	 */
	private void linkUserName(TextView textView, String name, final long id) {
		String content = getActivity().getString(2131165966, name);
		int first = content.indexOf(name);
		SpannableString spannable = new SpannableString(content);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(2131493030));
				ds.setTypeface(Typeface.DEFAULT_BOLD);
			}

			@Override
			public void onClick(View arg0) {
				// Opens the profile only when the host is a BaseActivity. The dialog closes either
				// way.
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).nextFragment(UserDetailFragment
							.newInstance(id));
				}
				dismiss();
			}
		}, first, first + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the ClickableSpan would get no clicks.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spannable);
	}
}
