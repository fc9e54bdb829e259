/*
 * Builds a title-less dialog whose title, messages and button text come from the argument bundle.
 * It can also show a request on/off checkbox and, for a logged-in user looking at another user's
 * material, a panel to follow that user or to comment on the material once followed.
 * onCreateDialog inflates and injects the views, binds the texts and then calls bindUserPanel. The
 * OK button, a successful follow and a successful comment each call ConfirmListener.onConfirm and
 * then dismiss the dialog. The listener and request settings arrive only through the non-default
 * constructors; the no-argument constructor leaves the listener null and requestType empty.
 */
package jp.obtenor.app.cocoppa.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.crashlytics.android.Crashlytics;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.request.UserFollowTask;
import jp.obtenor.app.cocoppa.page.comment.PostCommentTask;
import jp.obtenor.app.cocoppa.page.request.CheckedChangeListener;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;

public class DownloadedConfirmDialogFragment extends DialogFragment {

	/**
	 * May be null; every call site checks it before calling onConfirm.
	 */
	public ConfirmListener listener = null;

	/**
	 * An empty value hides the request row. "icon" and "wp" choose its title, and any other
	 * non-empty value shows the row with the title the layout already has.
	 */
	private String requestType = "";
	/**
	 * Starting state of the request checkbox; it is applied only when requestType is non-empty.
	 */
	private boolean requestChecked;

	public DownloadedConfirmDialogFragment() {

	}

	@SuppressLint("ValidFragment")
	public DownloadedConfirmDialogFragment(ConfirmListener listener) {
		// Keeping the instance lets the listener passed here survive activity recreation, which
		// the no-argument constructor could not restore.
		setRetainInstance(true);
		this.listener = listener;
	}

	@SuppressLint("ValidFragment")
	public DownloadedConfirmDialogFragment(ConfirmListener listener,
			String requestType, boolean requestChecked) {
		setRetainInstance(true);
		this.listener = listener;
		this.requestType = requestType;
		this.requestChecked = requestChecked;
	}

	@Optional
	@InjectView(R.id.title)
	TextView mTitle;

	@Optional
	@InjectView(R.id.message)
	TextView mMessage;

	@Optional
	@InjectView(R.id.sub_message)
	TextView mSubMessage;

	@InjectView(R.id.button1)
	Button mOkButton;

	@InjectView(R.id.request_layout)
	View mRequestLayout;
	@InjectView(R.id.request_on_off_title)
	TextView mRequestOnOffTitle;
	@InjectView(R.id.request_on_off_check)
	CheckBox mRequestOnOffCheck;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// requestFeature has to come before setContentView, or the window rejects it.
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.downloaded_confirm_dialog_fragment);
		// Injection searches the dialog's content, so it must follow setContentView.
		ButterKnife.inject(this, dialog);
		// A transparent window background means only the layout's own drawables are visible around
		// the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// The bundle is read below without a null check, so callers must set arguments before
		// showing the dialog.
		final Bundle args = getArguments();
		// A null view (an optional view absent from the layout) is skipped. Missing or empty text
		// sets the view to GONE so it takes no space; otherwise the text is set and the view is
		// shown.
		class TextBinder {
			void bind(TextView tv, String key) {
				if (tv != null) {
					if (!TextUtils.isEmpty(args.getString(key))) {
						tv.setText(args.getString(key));
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		TextBinder b = new TextBinder();
		b.bind(mTitle, "key_title");
		b.bind(mMessage, "key_message");
		b.bind(mSubMessage, "key_submessage");
		// Unlike the other texts, the button label is set without a check, so the layout must
		// contain button1 and the key should be present.
		mOkButton.setText(args.getString("key_button"));

		// The row's visibility and the branch below use the same emptiness test, so the checkbox
		// is wired only when the row is visible.
		mRequestLayout.setVisibility(TextUtils.isEmpty(requestType) ? View.GONE
				: View.VISIBLE);
		if (!TextUtils.isEmpty(requestType)) {
			switch (requestType) {
			case "icon":
				mRequestOnOffTitle.setText(getString(R.string.downloaded_confirm_dialog_fragment_request_on_off_title));
				break;
			case "wp":
				mRequestOnOffTitle.setText(getString(R.string.downloaded_confirm_dialog_fragment_request_on_off_title_2));
				break;
			}
			mRequestOnOffCheck.setChecked(requestChecked);
			mRequestOnOffCheck
					.setOnCheckedChangeListener(new CheckedChangeListener(
							getActivity(), requestType, null));
		}

		// Runs after the text binding because it may hide mMessage and the OK button that were
		// just shown.
		bindUserPanel(dialog, args);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is 95% of the screen; for example, a 1080-pixel-wide display gives 1026
		// pixels.
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}

	private void bindUserPanel(final Dialog dialog, Bundle args) {

		// Either object may be absent from the bundle, and each absent case hides the panel.
		final SimpleUser2 user = (SimpleUser2) args
				.getSerializable("key_user");
		final RequestSearchList.Material material = (RequestSearchList.Material) args
				.getSerializable("key_material");

		View panel = dialog.findViewById(R.id.user_panel_layout);

		// The panel is shown only when the user is logged in, a user is given, that user's id
		// differs from the logged-in id and a material is given. Any exception while binding is
		// logged to Crashlytics rather than thrown, which can leave the dialog partly bound.
		try {
			if (UserPrefs.isLoggedIn()) {
				if (user != null) {
					if (user.id != UserPrefs.getUserId() && material != null) {
						panel.setVisibility(View.VISIBLE);
						mMessage.setVisibility(View.GONE);

						CCUserImageView myImageView = (CCUserImageView) dialog
								.findViewById(R.id.user_panel_my_image);
						MyApplication.getCurrentUser();
						myImageView.setBuilder(new CCUserImageView.Builder(
								UserPrefs.getUserImage())
								.withTheme(CCUserImageView.Theme.DARK));
						// The inner image's click and touch listeners are cleared so tapping an
						// avatar does nothing in this dialog.
						myImageView.mImage.setOnClickListener(null);
						myImageView.mImage.setOnTouchListener(null);
						// With the panel shown the OK button is hidden, and the follow layout
						// becomes the action.
						dialog.findViewById(R.id.button1)
								.setVisibility(View.GONE);

						CCUserImageView imageView = (CCUserImageView) dialog
								.findViewById(R.id.user_panel_image);
						imageView.setBuilder(new CCUserImageView.Builder(
								user.image).withUserId(user.id)
								.withCountry(user.country)
								.withTheme(CCUserImageView.Theme.DARK));
						imageView.mImage.setOnClickListener(null);
						imageView.mImage.setOnTouchListener(null);
						TextView nameText = (TextView) dialog
								.findViewById(R.id.user_panel_name);
						nameText.setText(user.name);
						nameText.setOnClickListener(v -> openUserPage(user, v));

						final LinearLayout followLayout = (LinearLayout) dialog
								.findViewById(R.id.user_panel_follow);
						TextView followExp = (TextView) dialog
								.findViewById(R.id.user_panel_follow_exp);
						final EditText commentInput = (EditText) dialog
								.findViewById(R.id.user_panel_input_comment);

						TextView followText = (TextView) dialog
								.findViewById(R.id.user_panel_rec_exp);
						// An isFollow of 1 means the user is already followed, so the action
						// becomes posting a comment; any other value offers a follow.
						if (user.isFollow == 1) {
							followText
									.setText(getString(R.string.downloaded_confirm_dialog_fragment_2));
							followExp.setText(R.string.downloaded_confirm_dialog_fragment_follow_exp);
							followExp
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.downloaded_confirm_dialog_fragment, 0, 0,
											0);

							commentInput.setVisibility(View.VISIBLE);
							commentInput
									.setOnKeyListener(new View.OnKeyListener() {
										@Override
										public boolean onKey(View v,
												int keyCode, KeyEvent event) {
											// On Enter key-down the keyboard is hidden and true is
											// returned, which consumes the key so the field does
											// no Enter handling of its own.
											boolean ret = false;
											if (event.getAction() == KeyEvent.ACTION_DOWN
													&& keyCode == KeyEvent.KEYCODE_ENTER) {
												MyApplication
														.hideKeyboard(v);
												ret = true;
											}
											return ret;
										}
									});
						} else {
							followText
									.setText(getString(R.string.downloaded_confirm_dialog_fragment));
							followExp.setText(R.string.recommend_adapter_follow_text);
							followExp
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.myboard_comment_confirm_dialog_fragment, 0, 0,
											0);

							commentInput.setVisibility(View.GONE);
						}

						followLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// isFollow is read when tapped rather than when bound, and the
								// comment input was shown only in the followed case.
								if (user.isFollow == 1) {
									postComment(material.type, material.id,
											commentInput.getText().toString());
								} else {
									followUser(user.id);
								}
							}
						});
					} else {
						panel.setVisibility(View.GONE);
					}
				} else {
					panel.setVisibility(View.GONE);
				}
			} else {
				panel.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Logs the top stack frame's file and line ahead of the exception; the length check
			// covers an empty stack trace.
			if (e.getStackTrace().length >= 1) {
				Crashlytics.log("file: " + e.getStackTrace()[0].getFileName());
				Crashlytics.log("line: "
						+ e.getStackTrace()[0].getLineNumber());
				Crashlytics.log("exception: " + e.toString());
			}
			Crashlytics.logException(e);
		}
	}

	/**
	 * Navigation happens only when the host is a BaseActivity, but the dialog is dismissed in
	 * every case.
	 */
	void openUserPage(final SimpleUser2 user, View v) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity())
					.nextFragment(UserDetailFragment.newInstance(user.id));
		}
		dismiss();
	}

	@Optional
	@OnClick({ R.id.button1, R.id.other_contents })
	void onClick(View v) {
		// Any other id falls through without action.
		switch (v.getId()) {
		case R.id.button1:
			if (listener != null) {
				listener.onConfirm();
			}
			dismiss();
			break;
		case R.id.other_contents:
			dismiss();
			break;
		}
	}

	/**
	 * On success, records (userId, 1) with MyApplication.putFollowState even if the dialog is gone.
	 * The toast, listener and dismiss run only while the fragment is still added, because the
	 * callback can arrive after detach. Failure does nothing and the dialog stays open.
	 */
	private void followUser(final long userId) {
		UserFollowTask task = new UserFollowTask(getActivity(), true, "", userId,
				new ApiCallback() {
					@Override
					public void postSuccessExecute(String key, String cmd) {
						MyApplication.putFollowState(userId, 1);
						if (DownloadedConfirmDialogFragment.this.isAdded()) {
							CustomToast.show(CustomToast.ToastType.FOLLOW_ON);

							if (DownloadedConfirmDialogFragment.this.listener != null) {
								DownloadedConfirmDialogFragment.this.listener
										.onConfirm();
							}
							dismiss();
						}
					}

					@Override
					public void postFailedExcute(String key, String cmd, int code) {

					}
				});
		task.excute();
	}

	private void postComment(String targetType, final long targetId,
			String comment) {
		// A null or empty comment only shows a toast, sends no request and leaves the dialog open.
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(getActivity(),
					getString(R.string.myboard_detail_fragment), Toast.LENGTH_SHORT)
					.show();
		} else {
			PostCommentTask task = new PostCommentTask(getActivity(), true, "",
					targetType, targetId, comment,
					new ApiCallback() {
						@Override
						public void postSuccessExecute(String key, String cmd) {
							// The toast, listener and dismiss run only while the fragment is still
							// added. A failure does nothing, so the dialog and the typed comment
							// stay.
							if (DownloadedConfirmDialogFragment.this.isAdded()) {
								Toast.makeText(
										DownloadedConfirmDialogFragment.this
												.getActivity(),
										R.string.downloaded_confirm_dialog_fragment_3,
										Toast.LENGTH_SHORT).show();

								if (DownloadedConfirmDialogFragment.this.listener != null) {
									DownloadedConfirmDialogFragment.this.listener
											.onConfirm();
								}
								dismiss();
							}
						}

						@Override
						public void postFailedExcute(String key, String cmd,
								int code) {

						}
					});
			task.excute();
		}
	}

	/**
	 * Called after OK, a successful follow or a successful comment, just before the dialog
	 * dismisses itself.
	 */
	public interface ConfirmListener {

		public void onConfirm();
	}

}
