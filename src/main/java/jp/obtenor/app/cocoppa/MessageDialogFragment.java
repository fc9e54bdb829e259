/*
 * Shows a title-less dialog, with the fullscreen window flag, built from a layout resource. It
 * fills optional title, message and sub-message views from the fragment arguments and wires a main
 * button plus optional close controls. Every close route ends in dismiss, and onDismiss then runs
 * the CloseListener if one was given. So the ButtonListener fires only for the main button, while
 * the CloseListener fires on any dismissal.
 */
package jp.obtenor.app.cocoppa;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageDialogFragment extends DialogFragment {
	/**
	 * When null, the main button only dismisses.
	 */
	private ButtonListener buttonListener = null;
	private CloseListener closeListener = null;
	/**
	 * The chosen layout must contain a Button with id button, because its text and listener are
	 * set without a null check; the other views are optional.
	 */
	private int layoutId;

	/**
	 * Used when the system recreates the fragment. Listeners are null then and the default
	 * message layout is used.
	 */
	public MessageDialogFragment() {
		super();
		this.layoutId = R.layout.dialog_message;
	}

	@SuppressLint("ValidFragment")
	public MessageDialogFragment(int layoutId, ButtonListener buttonListener) {
		// Unlike the two-listener constructor, this one keeps the instance across configuration
		// changes, so the listener reference survives a rotation.
		this.setRetainInstance(true);
		this.buttonListener = buttonListener;
		this.layoutId = layoutId;
	}

	@SuppressLint("ValidFragment")
	public MessageDialogFragment(ButtonListener buttonListener) {
		this.setRetainInstance(true);
		this.buttonListener = buttonListener;
		this.layoutId = R.layout.dialog_message;
	}

	@SuppressLint("ValidFragment")
	public MessageDialogFragment(ButtonListener buttonListener,
			CloseListener closeListener) {
		this.buttonListener = buttonListener;
		this.closeListener = closeListener;
		this.layoutId = R.layout.dialog_message;
	}

	public interface ButtonListener {
		void onClickButton();
	}

	public interface CloseListener {
		void onClose();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// Title-less mode must be requested before the setContentView call below.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(layoutId);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Arguments must be set before show: b is read without a null check whenever the layout
		// has a title, message or button view.
		Bundle b = getArguments();

		// title
		if (dialog.findViewById(R.id.title) != null) {
			TextView dialogTitleTextView = (TextView) dialog
					.findViewById(R.id.title);
			if (!TextUtils.isEmpty(b.getString("key_title"))) {
				dialogTitleTextView.setText(b.getString("key_title"));
			} else {
				// An empty or missing title removes the view with GONE, so it takes no space.
				dialogTitleTextView.setVisibility(View.GONE);
			}
		}

		// Message
		TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
		if (dialog.findViewById(R.id.message) != null) {
			if (!TextUtils.isEmpty(b.getString("key_message"))) {
				messageTextView.setText(b.getString("key_message"));
			} else {
				messageTextView.setVisibility(View.GONE);
			}
		}

		// submessage
		TextView subMessageTextView = (TextView) dialog.findViewById(R.id.sub_message);
		if (subMessageTextView != null) {
			String subMessage = b.getString("key_submessage");
			if (!TextUtils.isEmpty(subMessage)) {
				// With no sub message, the view keeps the visibility the layout gives it.
				subMessageTextView.setVisibility(View.VISIBLE);
				subMessageTextView.setText(subMessage);
			}
		}

		// button action
		Button btn = (Button) dialog.findViewById(R.id.button);
		btn.setText(b.getString("key_button"));
		// btn.findViewById returns btn itself because its own id matches, so the listener lands on
		// that same button.
		btn.findViewById(R.id.button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (buttonListener == null) {
							dismiss();
						} else {
							// The listener runs before dismiss; onDismiss then also calls
							// closeListener if one is set.
							buttonListener.onClickButton();
							dismiss();
						}
					}
				});

		ImageView closeImageView = (ImageView) dialog.findViewById(R.id.image_close);
		if (closeImageView != null) {
			closeImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}

		// close button action
		Button btnClose = (Button) dialog.findViewById(R.id.button_close);
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onDismiss below calls closeListener, so onClose runs once on this path.
					dismiss();
				}
			});
		}

		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		// The dialog width is 95% of the screen width, truncated: a screen 720 px wide gives 684
		// px.
		layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
		layoutParams.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(layoutParams);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (closeListener != null) {
			closeListener.onClose();
		}
	}
}
