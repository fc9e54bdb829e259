/*
 * Dialog that shows push text and/or an image, sized to 90% of the screen width and centred.
 * Arguments from newInstance supply the content. The host registers a listener: the image and the
 * open button report onOpen with the stored URL scheme, the close button reports onClose, and any
 * dismissal reports onDismissed. The host does the actual dismissing.
 */
package jp.obtenor.app.cocoppa.home.notification;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;

public class PushDialogFragment extends DialogFragment {
	/**
	 * Set through setListener, not saved in the arguments; while it is null, clicks and dismissal
	 * do nothing beyond the default behaviour.
	 */
	PushDialogListener listener;

	/**
	 * Filled in onCreateDialog and read later by the click handlers.
	 */
	private String urlScheme;

	public interface PushDialogListener {
		void onOpen(String urlScheme);
		void onClose();
		void onDismissed();
	}

	/**
	 * These argument keys are private to this fragment and differ from the activity's intent extra
	 * keys.
	 */
	public static PushDialogFragment newInstance(String pushText, String imageUrl, String urlScheme) {
		PushDialogFragment fragment = new PushDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_push_text", pushText);
		bundle.putString("key_image_url", imageUrl);
		bundle.putString("key_url_scheme", urlScheme);
		fragment.setArguments(bundle);
		return fragment;
	}

	public PushDialogFragment() {

	}

	public void setListener(PushDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String pushText = "";
		String imageUrl = "";

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Bundle.getString with a default returns "" both for a missing key and for a stored
			// null, so the checks below see empty strings rather than nulls.
			pushText = bundle.getString("key_push_text", "");
			imageUrl = bundle.getString("key_image_url", "");
			urlScheme = bundle.getString("key_url_scheme", "");
		}

		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.dialog_push);

		final TextView pushTextView = (TextView) dialog.findViewById(R.id.pushText);
		if (TextUtils.isEmpty(pushText)) {
			pushTextView.setVisibility(View.GONE);
		} else {
			pushTextView.setText(pushText);
		}

		final ClickableImageView pushImageView = (ClickableImageView) dialog.findViewById(R.id.pushImage);
		// Without an image URL the image view is hidden and cannot be tapped; with one, a tap
		// opens the push just as the open button does.
		if (TextUtils.isEmpty(imageUrl)) {
			pushImageView.setVisibility(View.GONE);
		} else {
			// Images are cached in memory and on disk, and the loading drawable shows until the
			// download completes.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).
			showImageOnLoading(R.drawable.loading).build();
			pushImageView.setImage(ImageLoader.getInstance(), imageUrl, options);
			pushImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOpen(urlScheme);
					}
				}
			});
		}

		final View openBtn = dialog.findViewById(R.id.openBtn);
		openBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOpen(urlScheme);
				}
			}
		});

		final View closeBtn = dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
			    }
			}
		});

		// Outside touches do not close the dialog, but it remains cancelable, so the back key
		// still dismisses it and reaches onDismiss.
		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		WindowManager.LayoutParams lpar = dialog.getWindow().getAttributes();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// On a 1080-pixel-wide display the width becomes 972 pixels, and the height follows the
		// content.
		int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
		lpar.width = w;
		lpar.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lpar.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lpar);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super runs first so the fragment is removed before the host reacts, usually by finishing
		// the activity.
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismissed();
		}
	}
}
