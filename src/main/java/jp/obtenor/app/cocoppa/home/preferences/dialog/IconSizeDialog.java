/*
 * Offers small, medium and large icon sizes in a full-width, frameless dialog anchored to the
 * bottom of the screen. It works only inside IconEditActivity. It reads that activity's
 * isWorkspace flag to pick which stored size it reads and writes, and resizes its iconPreview as
 * choices are tapped. A tap stores choice 1, 2 or 3 in selectedSize. OK saves that number and
 * raises the ThemerPrefs restart flag, and any dismissal asks the host to refresh its views.
 */
package jp.obtenor.app.cocoppa.home.preferences.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.android.R;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.preferences.activity.IconEditActivity;
import jp.obtenor.app.cocoppa.home.widget.SquareLayout;

public class IconSizeDialog extends DialogFragment implements OnClickListener {

	private Resources resources;

	private SquareLayout previewLayout;
	private LinearLayout smallButton, mediumButton,largeButton;
	private boolean drawerMode;
	/**
	 * Stays -1 until a size is tapped, and while it does, OK saves nothing.
	 */
	private int selectedSize = -1;

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame and a translucent theme, so only the dialog's own layout is drawn.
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
		// Full screen with a transparent window background, and the width factor of 1.0 makes the
		// window exactly as wide as the display.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		params.width = (int) (getResources().getDisplayMetrics().widthPixels * 1.0);
		// Bottom gravity keeps the dialog against the lower edge of the screen.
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
		// Both casts throw unless the host is IconEditActivity. When isWorkspace is true, the
		// icon_size setting and the first dimension of each pair are used; otherwise the drawer
		// setting and the second dimension are used.
		drawerMode= ((IconEditActivity)getActivity()).isWorkspace;
		View rootView = inflater.inflate(R.layout.icon_size_dialog_root_view, container, false);
		previewLayout = ((IconEditActivity)getActivity()).iconPreview;
		resources = getActivity().getResources();

		smallButton = (LinearLayout) rootView.findViewById(R.id.small);
		mediumButton = (LinearLayout) rootView.findViewById(R.id.medium);
		largeButton = (LinearLayout) rootView.findViewById(R.id.large);
		int size = drawerMode ? HomeScreenSettings.getIconDimension(getActivity()) : HomeScreenSettings.getIconDimensionDrawer(getActivity());
		// Highlights the button whose dimension equals the stored size exactly. The small
		// dimension selects small and the large one selects large. Any other value, including one
		// matching no choice, selects medium.
		if(size==(drawerMode ?  getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_4) : getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_5))){
			smallButton.setSelected(true);
			mediumButton.setSelected(false);
			largeButton.setSelected(false);
		}else if(size==(drawerMode ?  getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog) : getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_2))){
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

		// The labels share this class's handler, which treats each label like its button.
		rootView.findViewById(R.id.smallTextView).setOnClickListener(this);
		rootView.findViewById(R.id.mediumTextView).setOnClickListener(this);
		rootView.findViewById(R.id.largeTextView).setOnClickListener(this);

		rootView.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootView.findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves only after a tap. The stored value is the choice number 1 to 3, not the
				// pixel size shown in the preview.
				if (selectedSize > 0) {
					ThemerPrefs.setRestart(true);
					LauncherPrefs.putPreference(
							getActivity(), drawerMode ? "jp.obtenor.app.cocoppa.home.icon_size"
									: "jp.obtenor.app.cocoppa.home.icon_size_drawer", selectedSize);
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
		// タップ時にイベントを伝播させない
		rootView.findViewById(R.id.contentsLayout).setOnClickListener(null);
		return rootView;
	}

	/**
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each button and its label set the same choice, and exactly one button is left selected.
		switch (v.getId()) {
			case R.id.small:
			case R.id.smallTextView:
				selectedSize=1;
				smallButton.setSelected(true);
				mediumButton.setSelected(false);
				largeButton.setSelected(false);
				break;
			case R.id.medium:
			case R.id.mediumTextView:
				selectedSize=2;
				smallButton.setSelected(false);
				mediumButton.setSelected(true);
				largeButton.setSelected(false);
				break;
			case R.id.large:
			case R.id.largeTextView:
				selectedSize=3;
				smallButton.setSelected(false);
				mediumButton.setSelected(false);
				largeButton.setSelected(true);
				break;

		}
		if (selectedSize > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int size;
				// Looks up the preview size for the choice. For example, choosing large with
				// isWorkspace false uses icon_size_dialog_2.
				switch (selectedSize) {
					case 1:
						size= drawerMode ?  getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_4) : getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_5);
						break;
					case 2:
						size= drawerMode ?  getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_size) : getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_3);
						break;
					case 3:
						size= drawerMode ?  getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog) : getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_2);
						break;
					default:
						size= getActivity().getResources().getDimensionPixelSize(R.dimen.icon_size_dialog_size);
						break;
				}
				params.width = size;
				params.height = size;
				// Resizes the host's preview square to the chosen size in both width and height.
				previewLayout.setLayoutParams(params);
		}
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// isAdded guards against a dialog dismissed after it has left its activity, when
		// getActivity would return null.
		if(isAdded()){
			((IconEditActivity)getActivity()).refreshViews();
		}
	}
}
