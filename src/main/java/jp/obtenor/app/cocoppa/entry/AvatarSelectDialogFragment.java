/*
 * Shows a full-width, title-less dialog offering four avatars and writes the user's pick back into
 * the owning activity. Tapping a choice sets the activity's avatarIndex, redraws the activity's
 * avatar image and moves the selection marker, logs an analytics event and closes the dialog. The
 * marker views and the clickable avatar views are matched by position in two parallel id arrays.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;

class AvatarSelectDialogFragment extends DialogFragment {
	final EntryInfoActivity activity;
	
	AvatarSelectDialogFragment(EntryInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = new Dialog(getActivity());
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d.setContentView(R.layout.avatar_layout);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams param = d.getWindow().getAttributes();
		param.width = (int) (getResources().getDisplayMetrics().widthPixels * 1.0);
		param.gravity = Gravity.CENTER;
		d.getWindow().setAttributes(param);

		// Both arrays are parallel to each other and to EntryInfoActivity.avatarResIds, so entry i
		// in each means the same avatar and their order must stay aligned.
		final int[] selectedImages = new int[] { R.id.selected_1, R.id.selected_2, R.id.selected_3, R.id.selected_4
		};
		final int[] images = new int[] { R.id.avatar_1, R.id.avatar_2, R.id.avatar_3, R.id.avatar_4 };

		Runnable notifyDSChanged = () -> refreshAvatarPreview(selectedImages, d);

		for (int i = 0; i < 4; i++) {
			View view = d.findViewById(images[i]);
			final int index = i;
			view.setOnClickListener(v -> onAvatarSelected(index, notifyDSChanged, v));
		}

		// Runs once before the dialog is returned, so the marker for the activity's current avatar
		// (randomly chosen at start) is already visible when the dialog opens.
		notifyDSChanged.run();

		return d;
	}

	/**
	 * Hides every marker and then shows only the one at avatarIndex. avatarIndex must be 0 to 3,
	 * or the array lookups throw.
	 */
	final void refreshAvatarPreview(int[] selectedImages, Dialog d) {
		activity.avatarImage.setImageResource(EntryInfoActivity.avatarResIds[activity.avatarIndex]);

		for (int selectedImage : selectedImages)
			d.findViewById(selectedImage).setVisibility(View.INVISIBLE);

		d.findViewById(selectedImages[activity.avatarIndex]).setVisibility(View.VISIBLE);
	}

	final void onAvatarSelected(int i, Runnable notifyDSChanged, View v) {
		activity.avatarIndex = i;
		notifyDSChanged.run();
		AppPrefs.trackEventWithLabel("entry", "select_avatar", String.valueOf(activity.avatarIndex));
		dismiss();
	}
}
