/*
 * Offers small, medium and large label text sizes in a full-width, frameless dialog anchored to
 * the bottom of the screen. It works only inside IconEditActivity. That activity's isWorkspace
 * flag picks which stored size and color are read and written, and its iconLabel shows each tapped
 * size. The chosen size is held as a pixel dimension and previewed in pixels. OK saves that float
 * and raises the ThemerPrefs restart flag, and any dismissal asks the host to refresh its views.
 */
package jp.obtenor.app.cocoppa.home.preferences.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.R;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.preferences.activity.IconEditActivity;

public class TextSizeDialog extends DialogFragment implements OnClickListener {

	private Resources resources;

	private LinearLayout smallButton, mediumButton,largeButton;
	private TextView previewText;
	private boolean drawerMode;
	/**
	 * Stays -1 until a size is tapped, and OK saves nothing while it is not positive.
	 */
	private float selectedTextSize = -1;

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless and translucent, so only the dialog's own layout is drawn.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Dialog dialog = getDialog();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The 1.0 factor makes the window the full display width, and bottom gravity pins it to
		// the lower edge.
		params.width = (int) (getResources().getDisplayMetrics().widthPixels * 1.0);
		params.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(params);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.badge_position_dialog_window_animations;
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When isWorkspace is true, the icon_text_size setting and its color are used; otherwise
		// the drawer ones are. Both casts fail unless the host is IconEditActivity.
		drawerMode= ((IconEditActivity)getActivity()).isWorkspace;
		View rootView = inflater.inflate(R.layout.text_size_dialog_root_view, container, false);
		previewText = ((IconEditActivity)getActivity()).iconLabel;
		// The three size labels are drawn in the icon text color currently stored for this mode.
		int color = drawerMode ? HomeScreenSettings.getIconTextColor(getActivity()) :
			HomeScreenSettings.getIconTextColorDrawer(getActivity());
		((TextView)rootView.findViewById(R.id.text_size_dialog)).setTextColor(color);
		((TextView)rootView.findViewById(R.id.text_size_dialog_2)).setTextColor(color);
		((TextView)rootView.findViewById(R.id.text_size_dialog_3)).setTextColor(color);
		// The labels share this class's handler, which treats each label like its button.
		rootView.findViewById(R.id.text_size_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.text_size_dialog_2).setOnClickListener(this);
		rootView.findViewById(R.id.text_size_dialog_3).setOnClickListener(this);
		resources = getActivity().getResources();

		smallButton = (LinearLayout) rootView.findViewById(R.id.small);
		mediumButton = (LinearLayout) rootView.findViewById(R.id.medium);
		largeButton = (LinearLayout) rootView.findViewById(R.id.large);

		float textSize = drawerMode ? HomeScreenSettings.getIconTextSize(getActivity()) :
			HomeScreenSettings.getIconTextSizeDrawer(getActivity());
		// Compares floats exactly against the small and large dimensions, and any stored size
		// matching neither highlights medium.
		if(textSize== resources.getDimension(R.dimen.text_size_dialog_2)){
			smallButton.setSelected(true);
			mediumButton.setSelected(false);
			largeButton.setSelected(false);
		}else if(textSize== resources.getDimension(R.dimen.text_size_dialog)){
			smallButton.setSelected(false);
			mediumButton.setSelected(false);
			largeButton.setSelected(true);
		}else{
			smallButton.setSelected(false);
			mediumButton.setSelected(true);
			largeButton.setSelected(false);
		}

		smallButton.setOnClickListener(this);
		mediumButton.setOnClickListener(this);
		largeButton.setOnClickListener(this);


		rootView.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootView.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The saved value is the pixel size returned by getDimension, not a choice number.
				if (selectedTextSize > 0) {
					ThemerPrefs.setRestart(true);
					LauncherPrefs.putPreference(
							getActivity(), drawerMode ? "jp.obtenor.app.cocoppa.home.icon_text_size"
									: "jp.obtenor.app.cocoppa.home.icon_text_size_drawer", selectedTextSize);
				}
				dismiss();
			}
		});
		// Tapping outside the contents closes the dialog without saving.
		rootView.findViewById(jp.obtenor.app.ccplcommon.R.id.root).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The contents area also uses the handler, so taps inside it are consumed instead of
		// reaching the root's dismiss. Its id matches no case, so it only reapplies any size
		// already chosen.
		rootView.findViewById(R.id.contentsLayout).setOnClickListener(this);
		return rootView;
	}

	/**
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Small maps to text_size_dialog_2, medium to text_size_dialog_selected_text_size and
		// large to text_size_dialog, each read in pixels.
		switch (v.getId()) {
			case R.id.small:
			case R.id.text_size_dialog:
				selectedTextSize = resources.getDimension(R.dimen.text_size_dialog_2);
				smallButton.setSelected(true);
				mediumButton.setSelected(false);
				largeButton.setSelected(false);
				break;
			case R.id.medium:
			case R.id.text_size_dialog_2:
				selectedTextSize = resources.getDimension(R.dimen.text_size_dialog_selected_text_size);
				smallButton.setSelected(false);
				mediumButton.setSelected(true);
				largeButton.setSelected(false);
				break;
			case R.id.large:
			case R.id.text_size_dialog_3:
				selectedTextSize = resources.getDimension(R.dimen.text_size_dialog);
				smallButton.setSelected(false);
				mediumButton.setSelected(false);
				largeButton.setSelected(true);
				break;
		}
		if (selectedTextSize > 0) {
			// The unit is pixels because getDimension has already converted the dimension, and
			// passing it as sp would scale it a second time.
			previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
		}
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// isAdded guards against a dialog dismissed after leaving its activity, when getActivity
		// would return null.
		if(isAdded()){
			((IconEditActivity)getActivity()).refreshViews();
		}
	}
}
