/*
 * Edits a map of search parameters (keyword, color, selected tags and alliance app) and hands the
 * map back through OnSearchListener when the search button is pressed. onCreate registers
 * TagReceiver and creates the tag list. onActivityCreated binds the views, decodes the map from
 * the arguments and restores each saved choice. The color grid and the app pager are built on
 * first open and inserted into contentLayout at fixed indexes. Each toggle button's tag ("open",
 * "close" or "set") records whether its panel is showing or a value is chosen. Tags come either
 * from cached preference JSON or from a broadcast request answered by TagReceiver, and both paths
 * open TagSelectDialogFragment.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;
import jp.obtenor.app.cocoppa.home.themestore.MapCodec;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.ColorType;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaTagList;
import jp.obtenor.app.cocoppa.home.themestore.model.ColorItem;
import jp.obtenor.app.cocoppa.home.themestore.model.TagItem;

import org.json.JSONObject;

public class SearchFilterDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private TagReceiver tagReceiver;
	/**
	 * Exists only after a tag click had to request tags over broadcast. TagReceiver dismisses it.
	 */
	private ProgressDialog progressDialog;
	
	private CocoPPaEditText keywordInput;
	private Button searchButton;
	
	// 色指定
	private ImageButton colorToggle;
	private LinearLayout colorToggleRow;
	private TextView colorLabel;
	private GridView colorGrid;
	private ColorSwatchAdapter colorAdapter;
	
	// アプリ/タグ指定
	private ImageButton tagToggle;
	private LinearLayout tagToggleRow;
	private TextView tagLabel;
	private LinearLayout tagContainer;
	
	private ImageButton appToggle;
	private LinearLayout appToggleRow;
	private TextView appLabel;
	private LinearLayout tagPanel;
	private ViewPager tagPager;
	
	// その他
	private LinearLayout typeRow;
	
	/**
	 * Holds the dialog's rows. The color grid is inserted at index 1 and the app panel at index 3,
	 * so the layout order must keep those slots.
	 */
	private LinearLayout contentLayout;
	private ScrollView scrollView;
	private LayoutInflater inflater;
	
	// 選択中のタグ
	private List<String> tagNames;
	
	// 呼び出し元
	private SearchFilterDialog.OnSearchListener listener;
	
	// 現在の検索条件
	private HashMap<String, String> searchParams;
	/**
	 * True only when the decoded map has "is_direct" equal to "1".
	 */
	private boolean isDirect;
	
	/**
	 * 
	 * @param searchParams 絞り込み項目
	 */
	public static SearchFilterDialog newInstance(HashMap<String, String> searchParams, OnSearchListener listener) {
		// The map travels in the arguments as a string encoded by MapCodec. The listener is passed
		// only through the constructor, not through the bundle.
		SearchFilterDialog instance = new SearchFilterDialog(listener);
		Bundle args = new Bundle();
		args.putString("key_search_param_str", MapCodec.encode(searchParams));
		args.putBoolean("key_is_from_list", false);
		args.putBoolean("key_is_cocoppa", false);
		// With key_design false, the dialog is pinned to the top of the screen and uses
		// dialog_animation.
		args.putBoolean("key_design", false);
		
		instance.setArguments(args);
		
		return instance;
	}
	
	public interface OnSearchListener {
		void onParamsChanged(HashMap<String, String> resultParams);
	}
	
	@SuppressLint("ValidFragment")
	public SearchFilterDialog(SearchFilterDialog.OnSearchListener listener) {
		super();
		this.listener = listener;
	}
	
	/**
	 * Leaves the listener null, so pressing search just dismisses the dialog without a callback.
	 */
	public SearchFilterDialog() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.tagReceiver = new TagReceiver();
		IntentFilter tagFilter = new IntentFilter("jp.obtenor.app.cocoppa.launcher.Content.Tag");
		// Tag responses arrive on this action after onClick broadcasts a "Content/Tag" request.
		getActivity().registerReceiver(this.tagReceiver, tagFilter);
		
		// Created here so that onActivityCreated can add restored tags to it.
		tagNames = new ArrayList<String>();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// requestFeature must run before setContentView, or the window rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		dialog.setContentView(R.layout.dialog_search_filter);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	
    	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    	
    	DisplayMetrics dm = getResources().getDisplayMetrics();
  		// The dialog takes 95% of the screen width, for example 1080px gives 1026px.
  		params.width = (int) (dm.widthPixels * 0.95);

    	boolean isDesign = getArguments().getBoolean("key_design");
    	if (!isDesign) {
	    	params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    	}
    	dialog.getWindow().setAttributes(params);
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Replaced below by the decoded arguments when a bundle is present.
		searchParams = new HashMap<String, String>();
		
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Dialog dialog = getDialog();
		scrollView = (ScrollView) dialog.findViewById(R.id.container);
		contentLayout = (LinearLayout) dialog.findViewById(R.id.content_layout);
		
		keywordInput = (CocoPPaEditText) dialog.findViewById(R.id.keyword_text);
		keywordInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAppPanel();
				hideColorPanel();
			}
		});
		
		colorToggle = (ImageButton) dialog.findViewById(R.id.color_open_button);
		colorToggle.setOnClickListener(this);
		colorToggleRow = (LinearLayout) dialog.findViewById(R.id.color_open_row);
		colorToggleRow.setOnClickListener(this);
		colorLabel = (TextView) dialog.findViewById(R.id.color_select_title);
		
		// Built in code and kept detached until toggleColorPanel inserts it into contentLayout.
		colorGrid = new GridView(getActivity());
		colorGrid.setNumColumns(6);
		colorGrid.setHorizontalSpacing(Utilities.dipToPixels(getResources(), 4));
		colorGrid.setVerticalSpacing(Utilities.dipToPixels(getResources(), 4));
		colorGrid.setBackgroundColor(getResources().getColor(R.color.dialog_background));
		colorGrid.setPadding(
				Utilities.dipToPixels(getResources(), 12),
				Utilities.dipToPixels(getResources(), 12),
				Utilities.dipToPixels(getResources(), 12),
				Utilities.dipToPixels(getResources(), 12));
		
		colorGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		colorGrid.setGravity(Gravity.CENTER);
		colorGrid.setSelector(R.drawable.small_button_bg_selector);
		
		tagToggle = (ImageButton) dialog.findViewById(R.id.tag_open_button);
		tagToggle.setOnClickListener(this);
		tagToggleRow = (LinearLayout) dialog.findViewById(R.id.tag_open_row);
		tagToggleRow.setOnClickListener(this);
		tagContainer = (LinearLayout) dialog.findViewById(R.id.tag_container);
		tagLabel = (TextView) dialog.findViewById(R.id.tag_select_title);
		
		typeRow = (LinearLayout) dialog.findViewById(R.id.type_row);
		
		appToggle = (ImageButton) dialog.findViewById(R.id.app_open_button);
		appToggle.setOnClickListener(this);
		appToggleRow = (LinearLayout) dialog.findViewById(R.id.app_open_row);
		appToggleRow.setOnClickListener(this);
		appLabel = (TextView) dialog.findViewById(R.id.app_select_title);

		// Inflated without a parent and added at index 3 only when the app panel is opened.
		tagPanel = (LinearLayout) inflater.inflate(R.layout.cocoppa_tag_panel, null);
		CirclePageIndicator cirleIndicator = (CirclePageIndicator) tagPanel.findViewById(R.id.pager_indicator);
		cirleIndicator.setPageColor(getResources().getColor(R.color.selector_for_toggle_text_color));

		tagPanel.setBackgroundColor(getResources().getColor(R.color.dialog_background));
		
		searchButton = (Button) dialog.findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			searchParams = MapCodec.decode(bundle.getString("key_search_param_str"));
			
			if (searchParams != null) {
				if (!searchParams.containsKey("is_direct")) {
					isDirect = false;
				} else {
					// A value of "1" gives true, and any other value gives false.
					isDirect = searchParams.get("is_direct").equals("1") ? true : false;
				}
				
				// タイプ別に表示項目を調整
				if (searchParams.containsKey("item_type")) {
					final String type = searchParams.get("item_type");
					// The condition holds only when the type is exactly "wp", and only then is the
					// type row hidden.
					if (!"icon".equals(type) && "wp".equals(type)) {
						typeRow.setVisibility(View.GONE);
					}
				}
				
				if (searchParams.containsKey("keyword")) {
					keywordInput.setText(searchParams.get("keyword"));
				}
				
				if (searchParams.containsKey("color_id")
						&& searchParams.containsKey("color_name")
						&& searchParams.containsKey("color_code")) {
					// color_id must be a parseable integer. selectColor writes the three keys back
					// (adding '#' to the code if missing) and shows the name in the label.
					final ColorItem item = new ColorItem(Integer.parseInt(searchParams.get("color_id")), 
							searchParams.get("color_name"), 
							searchParams.get("color_code"));
					selectColor(item);
				}
				
				if (searchParams.containsKey("tag_name")) {
					if (!TextUtils.isEmpty(searchParams.get("tag_name"))) {
						// 分解して表示
						tagNames.addAll(Arrays.asList(TextUtils.split(searchParams.get("tag_name"), " ")));
					}
					// Runs even when tag_name is empty, which leaves the tag container empty. A
					// value of "a b" is split on spaces into the rows "a" and "b".
					refreshTagViews();
				}
				
				if (searchParams.containsKey("app_id")
						&& searchParams.containsKey("app_name")) {
					final int appId = Integer.parseInt(searchParams.get("app_id"));
					final String appName = searchParams.get("app_name");
					// A negative id means no app, so nothing is selected and the label stays
					// empty.
					if (appId >= 0) {
						final TagItem item = new TagItem(appId, appName, 0);
						selectTag(item);
					}
				}
				
				
			}
		}
		
    	boolean isDesign = getArguments().getBoolean("key_design");
    	if (!isDesign) {
    		// Applies the open and close animation only when key_design is false.
    		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    	}
	}
	
	@Override
	public void onClick(View view) {
		
		// Every click closes the soft keyboard before dispatching on the view.
		Utilities.hideKeyboard(getActivity(), keywordInput);
		
		if (view == colorToggle || view == colorToggleRow) {
			// A non-empty label means a color is already chosen. The toggle then acts as a clear
			// button, removing the three color keys instead of opening the grid.
			if (!TextUtils.isEmpty(colorLabel.getText().toString())) {
				searchParams.remove("color_name");
				searchParams.remove("color_id");
				searchParams.remove("color_code");
				
				clearSelection(colorLabel, colorToggle);
			} else {
				toggleColorPanel();
			}
		} else if (view == tagToggle || view == tagToggleRow) {
			hideColorPanel();
			hideAppPanel();
			
			// タグの選択
			// タグを取得してダイアログ表示
			if (TextUtils.isEmpty(ThemerPrefs.getCocoppaTag())) {
				// With no cached tag JSON, a progress dialog is shown and a request is broadcast.
				// TagReceiver later dismisses the progress dialog and opens the picker.
				progressDialog = StoreApi.createProgressDialog(getActivity());
				progressDialog.show();
				
				// タグを取得
				Intent intent = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
				intent.putExtra("key_api", "Content/Tag");
				// Lets the broadcast reach receivers in packages that are in the stopped state.
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				getActivity().sendBroadcast(intent);
			} else {
				String jsonString = ThemerPrefs.getCocoppaTag();

				// With cached tags, the picker opens at once. Its callback replaces tagNames with
				// the returned list, but only while this fragment is still added.
				TagSelectDialogFragment fragment = TagSelectDialogFragment.newInstance(new TagSelectDialogFragment.OnTagsSelectedListener() {
					@Override
					public void onTagsSelected(ArrayList<String> tags) {
						if (!isAdded()) {
							return;
						}
						tagNames = tags;
						refreshTagViews();
					}
				});
				
				// 現在の選択状態を渡す
				Bundle bundle = new Bundle();
				// The current selection is copied into the picker's arguments so it can show which
				// tags are already checked.
				bundle.putStringArrayList("key_tag", new ArrayList<String>(tagNames));
				bundle.putString("key_json", jsonString);
				fragment.setArguments(bundle);
				fragment.show(getFragmentManager(), "dialog");
			}
		} else if (view == appToggle || view == appToggleRow) {
			// アプリ提携の選択
			if (!TextUtils.isEmpty(appLabel.getText().toString())) {
				// Clearing the app also drops app_action, because that key is derived from
				// app_name when search is pressed.
				searchParams.remove("app_name");
				searchParams.remove("app_id");
				searchParams.remove("app_action");
				
				clearSelection(appLabel, appToggle);
			} else {
				toggleAppPanel();
			}
		} else if (view == searchButton) {
			Utilities.hideKeyboard(getActivity(), keywordInput);
			// 結果を反映してコールバック
			String keyword = keywordInput.getText();
			// An empty keyword is stored as "" rather than removed, so the result map always
			// contains "keyword".
			if (!TextUtils.isEmpty(keyword)) {
				searchParams.put("keyword", keyword);
			} else {
				searchParams.put("keyword", "");
			}
			
			if (searchParams.containsKey("app_name")) {
				// アプリアクションをセットする
				searchParams.put("app_action", AllianceApp.getAction(getResources(), searchParams.get("app_name")));
			}
			
			// タグ
			searchParams.put("tag_name", TextUtils.join(" ", tagNames));
			
			// The dialog closes first. The listener then receives this same map instance.
			dismiss();
			
			// コールバック
			if (listener != null) {
				listener.onParamsChanged(searchParams);
			}
		}
	}
	
	@Override
	public void dismiss() {
		Utilities.hideKeyboard(getActivity(), keywordInput);
		super.dismiss();
	}
	
	private void toggleColorPanel() {
		// The grid is built and its adapter created only on the first open. Later opens reuse it,
		// and a click on a cell goes through selectColor, which closes the panel.
		if (isPanelOpen(colorToggle)) {
			setCloseIcon(colorToggle);
			contentLayout.removeView(colorGrid);
		} else {
			hideAppPanel();
			if (colorAdapter == null) {
				final ArrayList<ColorItem> items = new ArrayList<ColorItem>();
				for (ColorType type : ColorType.values()) {
					items.add(new ColorItem(type.id, type.getName(getResources()), type.code));
				}
				final int count = items.size();
				colorAdapter = new ColorSwatchAdapter(getActivity(), items, true);
				colorGrid.setAdapter(colorAdapter);
				colorAdapter.notifyDataSetChanged();
				colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ColorItem item = colorAdapter.getItem(position);
						selectColor(item);
					}
				});
				// サイズを調節
				colorGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Sizes the grid to fit every row, given 6 columns. For example, 14 colors
						// give 2 rows plus 1 for the remainder, so 3 rows. The height is then 3
						// cell heights, plus 2 gaps of 8dp, plus 24dp. The listener removes itself
						// so this runs once.
						int size = colorGrid.getChildAt(0).getHeight();
		                int lineCount = count / 6;
		                if (count % 6 != 0) {
		                	lineCount++;
		                }
		                
		                int height = size * lineCount + Utilities.dipToPixels(getResources(), 8) * (lineCount - 1);
		                height += Utilities.dipToPixels(getResources(), 24);
		                
						colorGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
						colorGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}

			// Index 1 places the grid directly after the first child of contentLayout.
			contentLayout.addView(colorGrid, 1);
			setOpenIcon(colorToggle);
		}
	}
	
	/**
	 * On first open, the pager is built from the alliance apps with a non-negative id, split into
	 * pages of 12. For example, 25 apps give 2 full pages plus 1 page holding a single app.
	 */
	private void toggleAppPanel() {
		if (isPanelOpen(appToggle)) {
			setCloseIcon(appToggle);
			contentLayout.removeView(tagPanel);
		} else {
			hideColorPanel();
			if (tagPager == null) {
				final ArrayList<TagItem> items = new ArrayList<TagItem>();
				
				for (AllianceApp app : AllianceApp.values()) {
					if (app.id >= 0) {
						items.add(new TagItem(app.id, app.getName(getResources()), app.iconId));
					}
				}

				ArrayList<ArrayList<?>> pages = new ArrayList<ArrayList<?>>();
				
				int pageCount = items.size() / 12 + (items.size() % 12 > 0 ? 1: 0);
				for (int i = 0; i < pageCount; i++) {
					ArrayList<TagItem> pageItem = new ArrayList<TagItem>();
					for (int j = 0; j < 12; j++) {
						if ((i * 12) + j < items.size()) {
							pageItem.add(items.get((i * 12) + j));
						}
					}
					pages.add(pageItem);
				}
				
				tagPager = (ViewPager) tagPanel.findViewById(R.id.vertical_pager);
				
				tagPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// Stops the enclosing ScrollView from taking over vertical swipes on the
						// pager. Returning false still lets the pager handle the touch itself.
						if (isAdded()) {
							// スクロールさせないようにする
							scrollView.requestDisallowInterceptTouchEvent(true);
						}
						return false;
					}
				});
				tagPanel.setPadding(0, Utilities.dipToPixels(getResources(), 6), 0, 0);
				
				tagPager.setAdapter(new ResultPagerAdapter(getActivity(), inflater, pages, new ResultPagerAdapter.PageListener() {
					
					@Override
					public void onItemSelected(Object item) {
						// タグ選択時
						TagItem tagItem = (TagItem) item;
						selectTag(tagItem);
					}

					@Override
					public void onSwipe(int direction) {
						// フリック時
						switch (direction) {
						// Direction 111 moves to the next page and 222 moves to the previous page.
						// Any other value is ignored.
						case 111:
							// 次へ
							tagPager.setCurrentItem(tagPager.getCurrentItem() + 1);
							break;
						case 222:
							tagPager.setCurrentItem(tagPager.getCurrentItem() - 1);
							break;
							
						default:
							break;
						}
					}

				}, true));
				
				CirclePageIndicator indicator = (CirclePageIndicator) tagPanel.findViewById(R.id.pager_indicator);
				indicator.setViewPager(tagPager);
				
				tagPager.setClipToPadding(false);
				LinearLayout parent = (LinearLayout) tagPager.getParent();
				// Fixes the pager's parent at 226dp tall.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dipToPixels(getResources(), 226));
				parent.setLayoutParams(params);
				if (getActivity() == null) {
					return;
				}
			}

			// Index 3 places the app panel below the rows that come before it in contentLayout.
			contentLayout.addView(tagPanel, 3);
			setOpenIcon(appToggle);
		}
	}
	
	/**
	 * Rebuilds every tag row from tagNames. A row's remove button deletes the first equal string
	 * from the list and then rebuilds all rows again.
	 */
	private void refreshTagViews() {
		tagContainer.removeAllViews();
		for (int i = 0; i < tagNames.size(); i++) {
			final String tagName = tagNames.get(i);
			View tagRow = inflater.inflate(R.layout.row_small_tag, null);
			((TextView) tagRow.findViewById(R.id.text)).setText(tagName);
			tagRow.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tagNames.remove(tagName);
					refreshTagViews();
				}
			});
			tagContainer.addView(tagRow);
		}
	}
	
	private void selectColor(ColorItem colorItem) {
		searchParams.put("color_id", String.valueOf(colorItem.id));
		searchParams.put("color_name", colorItem.name);
		// Ensures the stored code has a leading '#', for example "ff0000" is stored as "#ff0000".
		searchParams.put("color_code", colorItem.code.startsWith("#") ? colorItem.code : "#" + colorItem.code);
		
		hideColorPanel();
		showSelection(colorLabel, colorItem.name, colorToggle);
	}
	
	private void selectTag(TagItem tagItem) {
		searchParams.put("app_id", String.valueOf(tagItem.id));
		searchParams.put("app_name", tagItem.name);
		
		hideAppPanel();
		showSelection(appLabel, tagItem.name, appToggle);
	}
	
	private void hideColorPanel() {
		if (isPanelOpen(colorToggle)) {
			contentLayout.removeView(colorGrid);
			setCloseIcon(colorToggle);
		}
	}
	
	private void hideAppPanel() {
		if (isPanelOpen(appToggle)) {
			contentLayout.removeView(tagPanel);
			setCloseIcon(appToggle);
		}
	}
	
	private void showSelection(TextView label, String tagName, ImageButton toggleButton) {
		label.setText(tagName);
		setSetIcon(toggleButton);
	}
	
	private void clearSelection(TextView label, ImageButton toggleButton) {
		label.setText("");
		setCloseIcon(toggleButton);
	}
	
	/**
	 * The tag string records state separately from the image: "close" shows the open icon, "open"
	 * shows the close icon, and "set" shows the clear icon.
	 */
	private void setCloseIcon(ImageButton button) {
		button.setImageResource(R.drawable.open_selector);
		button.setTag("close");
	}
	
	private void setOpenIcon(ImageButton button) {
		button.setImageResource(R.drawable.close_selector);
		button.setTag("open");
	}
	
	private void setSetIcon(ImageButton button) {
		button.setImageResource(R.drawable.clear_selector);
		button.setTag("set");
	}
	
	/**
	 * Only the "open" tag counts as open. A tag of "set", "close" or null all count as closed.
	 */
	private boolean isPanelOpen(ImageButton button) {
		return "open".equals(button.getTag());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed so that destruction always completes.
		try {
			getActivity().unregisterReceiver(tagReceiver);
		} catch (Exception e) {
			
		}
	}
	
	public class TagReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores responses that arrive after the fragment has been detached.
			if (!isAdded()) {
				return;	
			}
			try {
				// progressDialog is null if no request was made from this dialog. The resulting
				// exception is caught and only printed.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String responseJson = intent.getStringExtra("key_content_tag");
				DebugLog.AppLog.debug("taglist", responseJson);
				// Expects a JSON object whose "result" field is a string holding the tag list.
				// That string is cached in ThemerPrefs so later tag clicks skip the request.
				JSONObject responseObject = new JSONObject(responseJson);
				
				String tagJson = responseObject.getString("result");
				Gson gson = new Gson();
				CocoPPaTagList tagList = gson.fromJson(tagJson, CocoPPaTagList.class);
				
				ThemerPrefs.setCocoppaTag(tagJson);
				
				TagSelectDialogFragment fragment = TagSelectDialogFragment.newInstance(new TagSelectDialogFragment.OnTagsSelectedListener() {
					
					@Override
					public void onTagsSelected(ArrayList<String> tags) {
						if (!isAdded()) {
							return;
						}
						tagNames = tags;
						refreshTagViews();
					}
				});
				
				// 現在の選択状態を渡す
				Bundle bundle = new Bundle();
				bundle.putString("key_json", tagJson);
				bundle.putStringArrayList("key_tag", new ArrayList<String>(tagNames));
				fragment.setArguments(bundle);
				fragment.show(getFragmentManager(), "dialog");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
