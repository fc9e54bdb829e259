/*
 * Shows a form for making a home-screen shortcut from an icon and a content target, all passed in
 * through the fragment arguments, with options for rounded corners and an overlay effect. The
 * create button goes one of two ways. When SetIconActivity.setHsFlag is 1, the chosen settings go
 * back to the calling activity as a result. Otherwise a shortcut is built through
 * createShortCutIcon, and the fragment waits on the EventBus for a ShortcutAdded event. That
 * event, received only between onStart and onStop, starts the Icon/Download request and closes the
 * activity.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.TrialCounter;
import jp.obtenor.app.cocoppa.broadcast.PinnedShortcutReciever;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.request.IconDownloadTask;
import jp.obtenor.app.cocoppa.search2.SearchUrls;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;
import jp.obtenor.app.cocoppa.widget.CoachDialog;

public class ShortcutCreateFragment extends BaseNavigationFragment implements ApiTask.ApiCallback {
	private long iconId;
	private ImageView iconImage;
	private ImageView overlayImage;
	private ImageView contentImage;
	private Button createButton;
	private ToggleButton grossedToggle;
	private ToggleButton radiusToggle;
	private ClearableEditText nameEdit;
	private LinearLayout optionsLayout;
	private Bitmap contentBitmap;
	private Bitmap iconBitmap;
	private String iconName;
	private String contentName;
	private String className;
	private String packageName;
	private int contentCode;
	private boolean tieupFlag;
	private TextView contentNameText;
	private boolean radiusEnabled = true;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		noDialogApis.add("Icon/Download");
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The key spelling "key_icon_nane" must match whatever the caller puts into the arguments,
		// or iconName comes back null.
		iconName = args.getString("key_icon_nane");
		contentName = args.getString("key_content_name");

		contentBitmap = args
				.getParcelable("key_content_bmp");
		iconBitmap = args.getParcelable("key_icon_bmp");
		contentCode = args.getInt("key_content_code");
		className = args.getString("key_class_name");
		packageName = args.getString("key_package_name");
		iconId = args.getLong("key_icon_id");
		tieupFlag = args.getBoolean("key_tieup_flg", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setUpActionBar(getString(R.string.shortcut_create_title), true);
		rootView = inflater.inflate(
				R.layout.fragment_icon_create_shortcut, container, false);

        Logger.logError(packageName);

        // The warning block appears only when the target package is in
        // IconDefaultFragment.BROWSER_PACKAGE_NAMES. Its second line is added only for English
        // locales.
        if(Arrays.asList(IconDefaultFragment.BROWSER_PACKAGE_NAMES).contains(packageName)) {
            rootView.findViewById(R.id.layout_warning).setVisibility(View.VISIBLE);
            Log.d("locale", getResources().getConfiguration().locale.getLanguage());
            if(getResources().getConfiguration().locale.getLanguage().equals("en")){
                rootView.findViewById(R.id.warning2).setVisibility(View.VISIBLE);
            }
        }

		// タイトルの作成
		nameEdit = (ClearableEditText) rootView
				.findViewById(R.id.edit_name_shortcut);
		nameEdit.setText(iconName);

		contentNameText = (TextView) rootView
				.findViewById(R.id.text_shortcut_name);

		Logger.logError("---------mContentName;" + contentName);
		// Content code 101 always shows the raw content name. Any other code whose content name
		// begins with SearchUrls.baseUrl is labelled as a bookmark instead.
		if (contentCode == 101) {
			contentNameText.setText(contentName);
		} else if (contentName.startsWith(SearchUrls.baseUrl)) {
			contentNameText.setText(getString(R.string.bookmark));
		} else {
			contentNameText.setText(contentName);
		}

        // タイアップ時のTextViewのセット
        if (tieupFlag && !TextUtils.isEmpty(packageName)
                && contentCode == 102) {
            contentNameText.setText(packageName);
        }

		Logger.logError("content_code:" + contentCode);

		iconImage = (ImageView) rootView
				.findViewById(R.id.image_icon_create_shortcut);
		iconImage.setImageBitmap(iconBitmap);

		contentImage = (ImageView) rootView
				.findViewById(R.id.image_icon_create_shortcut_content);
		contentImage.setOnTouchListener(null);

		contentImage.setImageBitmap(contentBitmap);

		overlayImage = (ImageView) rootView
				.findViewById(R.id.image_icon_create_shortcut_shining);
		radiusToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_rounded_icon);
		// 角丸ボタンのOnCheckedChangeListenerの登録
		radiusToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setOptionsVisible(isChecked);
						if (isChecked) {
							radiusEnabled = true;
						} else {
							radiusEnabled = false;
						}
					}
				});

		grossedToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_gross_background);
		// The toggle is unchecked before its listener is attached, so this initial state does not
		// fire the listener. The overlay's starting visibility therefore comes from the layout.
		grossedToggle.setChecked(false);
		// キラキラボタンのOnCheckedChangeListenerの登録
		grossedToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						overlayImage.setVisibility(isChecked ? View.VISIBLE
								: View.GONE);
					}
				});

		createButton = (Button) rootView
				.findViewById(R.id.button_create_shortcut);

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name is replaced with a single space, so both the result extras and the
				// shortcut always receive a non-empty label.
				if (TextUtils.isEmpty(nameEdit.getText())) {
					nameEdit.setText(" ");
				}
				// In this mode no shortcut is made. The caller gets the address, class, name,
				// package, type, radius and overlay flags as 1/0 values, plus the content bitmap,
				// under RESULT_OK.
				if (SetIconActivity.setHsFlag == 1) {
					Intent i = new Intent();
					i.putExtra("key_set_address", contentName);
					i.putExtra("key_set_class_name", className);
					i.putExtra("key_set_name", nameEdit.getText());
					i.putExtra("key_set_package_name",
							packageName);
					i.putExtra("key_set_type", contentCode);
					i.putExtra("key_set_radius", radiusEnabled ? 1 : 0);
					i.putExtra("key_set_grossed", grossedToggle
							.isChecked() ? 1 : 0);
					i.putExtra("key_set_app_icon_bmp",
							contentBitmap);
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				} else {
					//ショートカットの作成------
					createShortcut();
				}

			}
		});
		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_options);

        // The coach dialog is marked as shown right after it opens, so it appears at most once.
        if(!CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.SHORTCUT)) {
            new CoachDialog(getActivity(), R.layout.coach_shortcut).show();
            CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.SHORTCUT);//チップを表示済みとしてマーク
        }

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// In tie-up mode a single-button dialog opens as soon as the activity is ready.
		if (tieupFlag) {
			showSingleButtonDialog(
					getString(R.string.tieup_target_title),
					getString(R.string.common_no),
					getString(R.string.fragment_widget_confirm_dialog_ok),
					new MessageDialogFragment(null));

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing the menu removes any items that the base class or the activity added.
		menu.clear();
	}

	//角丸、キラキラ時のボタン
	private void setOptionsVisible(boolean visible) {
		if (visible) {
			optionsLayout.setVisibility(View.VISIBLE);
		} else {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	private void createShortcut() {
		// With no icon bitmap nothing happens, and the screen stays open. When rounded corners are
		// on, iconBitmap is replaced by its rounded copy, so a second tap would round the already
		// rounded image again.
		if (iconBitmap != null) {
			if (radiusToggle.isChecked()) {//角丸が選択されたら……
				iconBitmap = BitmapUtil.roundIcon(iconBitmap);
			}
			createShortCutIcon(contentCode, packageName, className, contentName,
					nameEdit.getText().toString(), iconBitmap,
                    grossedToggle.isChecked() ? 1 : 0);
		}

	}

	/**
	 * This runs on the main thread after the pinned-shortcut receiver posts ShortcutAdded. It only
	 * arrives while the fragment is registered, between onStart and onStop.
	 */
	public void onEventMainThread(PinnedShortcutReciever.ShortcutAdded event) {
		requestIconDownload();
	}

	private void requestIconDownload() {
		Logger.logError("Icon/Downloadたたく　icon_id:" + iconId);

		// The download request carries the icon id, the edited name and the package.
		IconDownloadTask task = new IconDownloadTask(getActivity(), false,
				"Icon/Download", iconId, nameEdit.getText()
						.toString(), packageName, this);
		task.excute();
		// The "icon" trial count goes down by one per created shortcut and never drops below zero.
		// For example, a count of 1 becomes 0, and 0 stays 0.
		if (TrialCounter
				.getTrialCount("icon") > 0) {
			TrialCounter.setTrialCount(
					"icon",
					TrialCounter
							.getTrialCount("icon") - 1);
		}
		// The activity finishes right after the task starts, so postSuccessExecute only logs the
		// result.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	public void postSuccessExecute(String result, String requestApiType) {
		if(requestApiType.contains("Icon/Download")){
			Logger.logError("Icon/Downloadたたけたよ　result:" + result);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only in tie-up mode does Up cancel with RESULT_CANCELED. In either mode the item is
		// still handed to the base class afterwards.
		if (tieupFlag) {
			switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
