/*
 * Builds a full-screen, untitled search dialog where the user types a keyword and picks an item
 * type (theme, wallpaper or icon). For icons it also offers a color, style and app, and every
 * choice lands as a string key in one shared map. onActivityCreated wires the views, then restores
 * earlier choices decoded from the fragment arguments through the same select handlers the panels
 * use, so restored and tapped values take one path. Each option row opens a lazily built picker
 * panel, and opening one closes the other two. The search button finalizes the map and either
 * hands it to a listener or drives the host activity directly.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;
import jp.obtenor.app.cocoppa.home.themestore.MapCodec;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.ColorType;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.StyleType;
import jp.obtenor.app.cocoppa.home.themestore.model.ColorItem;
import jp.obtenor.app.cocoppa.home.themestore.model.TagItem;

public class SearchDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * ダイアログクラスと親フラグメントクラスとのコネクションのためのインターフェース
	 * 親フラグメントはこのインターフェースを実装する
	 */
	public interface OnSearchListener {
		/**
		 * 検索ボタンを押したときに呼ばれる
		 * @param result 各種検索パラメータを持った{@link HashMap}
		 */
		public void onSearch(HashMap<String, String> result);
	}

	/**
	 * Null means the dialog reports results by casting the host activity; see the searchButton
	 * branch of onClick.
	 */
	private OnSearchListener listener;
	/**
	 * The single source of truth for the search: the select handlers, clear taps and radio changes
	 * all write here, and the search button sends this same map onward.
	 */
	private HashMap<String, String> searchParams;
	private RadioGroup itemTypeGroup;
	private LinearLayout iconOptionsLayout, panelContainer, colorRow, styleRow, appRow;
	private ImageButton colorButton, styleButton, appButton;
	private Button searchButton;
	private TextView colorValue, styleValue, appValue;
	private CocoPPaEditText keywordEdit;
	private LayoutInflater inflater;
	private ColorSwatchAdapter colorAdapter;
	private TagAdapter tagAdapter;
	private ViewPager appPager;
	private GridView colorGrid, styleGrid;
	private LinearLayout appPanel;
	private ScrollView scrollView;

	/**
	 * True when the decoded arguments carry is_direct equal to "1"; it hides the item-type group
	 * and, on search, makes the dialog reload the current list in place.
	 */
	private boolean isDirect;
	/**
	 * Read from the arguments; it hides the list layout and the item-type group and routes
	 * searches to CocoPPaListActivity.
	 */
	private boolean isCocoppa;

	/**
	 * ダイアログクラスをインスタンスを生成する
	 * @param param 各種検索項目をもったHashMap
	 */
	public static SearchDialog newInstance(HashMap<String, String> param, OnSearchListener listener) {
		// Arguments store the map as one encoded string, since a Bundle has no direct
		// HashMap<String, String> slot here; onActivityCreated decodes it with MapCodec.decode.
		SearchDialog f = new SearchDialog(listener);
		Bundle args = new Bundle();
		args.putString("key_search_param_str", MapCodec.encode(param));
		args.putBoolean("key_is_from_list", false);
		args.putBoolean("key_is_cocoppa", false);
		f.setArguments(args);
		return f;
	}

	/**
	 * The framework uses this constructor when it re-creates the fragment, and listener is then
	 * null, so a re-created dialog behaves as the listener-less variant.
	 */
	public SearchDialog() {}

	@SuppressLint("ValidFragment")
	public SearchDialog(OnSearchListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// カスタムビューのレイアウトを設定する
		Dialog d = new Dialog(getActivity());
		// requestFeature has to run before setContentView, because Android rejects window features
		// once content has been added.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d.setContentView(R.layout.search_dialog);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
		// The dialog takes 95% of the screen width, for example 1026 px on a 1080 px display; the
		// height is left to the layout.
		wmlp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
		// Without a listener the dialog sits at the top center; with one, the default gravity is
		// kept.
		if( listener == null ) {
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		}
		d.getWindow().setAttributes(wmlp);

		return d;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This empty map is what the default radio check below writes into; when arguments exist,
		// the decoded map replaces it.
		searchParams = new HashMap<String, String>();
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Dialog d = getDialog();
		scrollView = (ScrollView) d.findViewById(R.id.scroll);
		itemTypeGroup = (RadioGroup)d.findViewById(R.id.itemTypeRadioGroup);
		itemTypeGroup.setOnCheckedChangeListener(this);
		panelContainer = (LinearLayout)d.findViewById(R.id.panelContainer);
		keywordEdit = (CocoPPaEditText) d.findViewById(R.id.searchInputField);
		colorButton = (ImageButton) d.findViewById(R.id.colorSwitch);
		colorButton.setOnClickListener(this);
		colorRow = (LinearLayout) d.findViewById(R.id.colorRow);
		colorRow.setOnClickListener(this);
		colorValue = (TextView) d.findViewById(R.id.colorValue);
		// The color grid and style grid are built in code rather than the layout and are only
		// attached to panelContainer when their panel opens.
		colorGrid = new GridView(getActivity());
		colorGrid.setNumColumns(6);
		colorGrid.setHorizontalSpacing(Utilities.dipToPixels(getResources(), 4));
		colorGrid.setVerticalSpacing(Utilities.dipToPixels(getResources(), 4));
		colorGrid.setBackgroundColor(getResources().getColor(R.color.search_dialog));
		colorGrid.setPadding(Utilities.dipToPixels(getResources(), 12), Utilities.dipToPixels(getResources(), 12), Utilities.dipToPixels(getResources(), 12), Utilities.dipToPixels(getResources(), 12));
		colorGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		colorGrid.setGravity(Gravity.CENTER);
		colorGrid.setSelector(R.drawable.null_img);
		styleButton = (ImageButton) d.findViewById(R.id.styleSwitch);
		styleButton.setOnClickListener(this);
		styleRow = (LinearLayout) d.findViewById(R.id.styleRow);
		styleRow.setOnClickListener(this);
		styleValue = (TextView) d.findViewById(R.id.styleValue);
		styleGrid = new GridView(getActivity());
		styleGrid.setNumColumns(2);
		styleGrid.setHorizontalSpacing(Utilities.dipToPixels(getResources(), 1));
		styleGrid.setVerticalSpacing(Utilities.dipToPixels(getResources(), 1));
		styleGrid.setBackgroundColor(getResources().getColor(R.color.search_dialog_2));
		styleGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		styleGrid.setGravity(Gravity.CENTER);
		styleGrid.setSelector(R.drawable.null_img);
		iconOptionsLayout = (LinearLayout) d.findViewById(R.id.iconOptionsLayout);		
		appButton = (ImageButton) d.findViewById(R.id.appSwitch);
		appButton.setOnClickListener(this);
		appRow = (LinearLayout) d.findViewById(R.id.appRow);
		appRow.setOnClickListener(this);
		appValue = (TextView) d.findViewById(R.id.appValue);
		// Inflated without a parent, so the app panel stays detached until toggleAppPanel adds it.
		appPanel = (LinearLayout) inflater.inflate(R.layout.search_dialog_app_panel, null);

		searchButton = (Button) d.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		// デフォルトのラジオボタンをチェックする
		((RadioButton)itemTypeGroup.findViewById(R.id.radioButton)).setChecked(true);

		// 引数をチェックする
		Bundle bundle = getArguments();
		if( bundle != null ) {
			isCocoppa = bundle.getBoolean("key_is_cocoppa", false);
			// The list layout is shown unless this is the cocoppa variant.
			d.findViewById(R.id.listLayout).setVisibility(isCocoppa ? View.GONE : View.VISIBLE);

			String paramString = bundle.getString("key_search_param_str");
			searchParams = MapCodec.decode(paramString);
			if( searchParams != null ) {
				if( !searchParams.containsKey("is_direct") ) {
					isDirect = false;
				}
				else {
					// Only the exact string "1" turns direct mode on; any other value leaves it
					// off.
					isDirect = searchParams.get("is_direct").equals("1");
				}
				itemTypeGroup.setVisibility(isCocoppa || isDirect ? View.GONE : View.VISIBLE);
				if( searchParams.containsKey("item_type") ) {
					String itemType = searchParams.get("item_type");
					// Checking a radio button fires onCheckedChanged, which rewrites item_type in
					// the decoded map and shows or hides the icon options.
					if( "icon".equals(itemType) ) {
						((RadioButton)itemTypeGroup.findViewById(R.id.radioButton2)).setChecked(true);
					}
					else if( "wp".equals(itemType) ) {
						((RadioButton)itemTypeGroup.findViewById(R.id.radioButton1)).setChecked(true);
					}
					else {
						((RadioButton)itemTypeGroup.findViewById(R.id.radioButton)).setChecked(true);
					}
				}
				if( searchParams.containsKey("keyword") ) {
					keywordEdit.setText(searchParams.get("keyword"));
				}
				// A color is restored only when all three color keys are present; a non-numeric
				// color_id throws NumberFormatException from parseInt.
				if( searchParams.containsKey("color_id") && searchParams.containsKey("color_name") && searchParams.containsKey("color_code") ) {
					onColorSelected(new ColorItem(Integer.parseInt(searchParams.get("color_id")), searchParams.get("color_name"), searchParams.get("color_code")));
				}
				if( searchParams.containsKey("style_id") && searchParams.containsKey("style_name") ) {
					onStyleSelected(new TagItem(Integer.parseInt(searchParams.get("style_id")), searchParams.get("style_name")));
				}
				// The restored app item is built with icon resource 0, since only its id and name
				// are shown in the row.
				if( searchParams.containsKey("app_id") && searchParams.containsKey("app_name") ) {
					onAppSelected(new TagItem(Integer.parseInt(searchParams.get("app_id")),searchParams.get("app_name"),0));	
				}
			}
		}

		// リスナーがある場合はレイアウトを変更する
		if( listener != null ) {
			// アイテムタイプの選択を隠す
			itemTypeGroup.setVisibility(View.GONE);
			// Removes any top margin on the root view, so in listener mode the content starts at
			// the window's top edge.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = 0;
			d.findViewById(R.id.root).setLayoutParams(params);
		}
		else {
			// The entry and exit animation style is set only in the listener-less mode.
			getDialog().getWindow().getAttributes().windowAnimations = R.style.search_dialog_window_animations;
		}
	}

	@Override
	public void onClick(View view) {
		// カラー選択
		if( view == colorButton || view == colorRow ) {
			// A row whose value text is non-empty is in the set state, so a tap clears the choice
			// and its keys instead of opening the panel; the next tap then opens it again.
			if( !TextUtils.isEmpty(colorValue.getText().toString()) ) {
				searchParams.remove("color_name");
				searchParams.remove("color_id");
				searchParams.remove("color_code");
				clearValue(colorValue, colorButton);
			}
			else {
				toggleColorPanel();
			}
		}
		// スタイル選択
		else if( view == styleButton || view == styleRow ) {
			if( !TextUtils.isEmpty(styleValue.getText().toString()) ) {
				searchParams.remove("style_name");
				searchParams.remove("style_id");
				clearValue(styleValue, styleButton);
			}
			else {
				toggleStylePanel();
			}
		}
		// アプリ選択
		else if( view == appButton || view == appRow ) {
			if( !TextUtils.isEmpty(appValue.getText().toString()) ) {
				searchParams.remove("app_name");
				searchParams.remove("app_id");
				searchParams.remove("app_action");
				clearValue(appValue, appButton);
			}
			else {
				toggleAppPanel();
			}
		}
		else if( view == searchButton ) {
		    Utilities.hideKeyboard(getActivity(), keywordEdit);
			// The keyword is read only at search time, so typing alone never touches searchParams.
			String keyword = keywordEdit.getText();
			// An empty field removes any keyword already in the map.
			if( !TextUtils.isEmpty(keyword) ) {
				searchParams.put("keyword", keyword);
			}
			else {
				searchParams.remove("keyword");
			}
			// App keys survive only while the icon button is checked, because app filtering
			// applies to icons only; the group's checked state decides this even when the group is
			// hidden.
			if(searchParams.containsKey("app_name")){
				if(!((RadioButton)itemTypeGroup.findViewById(R.id.radioButton2)).isChecked()){
					searchParams.remove("app_name");
					
				}
				
			}
			if(searchParams.containsKey("app_id")){
				if(!((RadioButton)itemTypeGroup.findViewById(R.id.radioButton2)).isChecked()){
					searchParams.remove("app_id");
					
				}	
			}
			
			if(searchParams.containsKey("app_action")){
				if(!((RadioButton)itemTypeGroup.findViewById(R.id.radioButton2)).isChecked()){
					searchParams.remove("app_action");
					
				}
			}
			
			// app_action is derived from app_name at search time rather than when an app is
			// picked, so it always matches the final app_name.
			if(searchParams.containsKey("app_name")){
					searchParams.put("app_action",AllianceApp.getActionByName(getResources(),searchParams.get("app_name"))); 
				
			}
			// Dismissing first also hides the keyboard through the dismiss override before the
			// results are dispatched.
			dismiss();
			if( listener != null ) {
				listener.onSearch(searchParams);
			}
			else {
				// A hidden item-type group means cocoppa, direct or listener mode; listener mode
				// was handled above, so here the current list reloads from page 1 rather than
				// opening a new one.
				if( itemTypeGroup.getVisibility() == View.GONE ) {
					// The direct branch casts the host to StoreListActivity, and every other
					// hidden-group case casts to CocoPPaListActivity, so the host must be of the
					// matching type.
					if(isDirect && !isCocoppa && !(getActivity() instanceof CocoPPaListActivity)){
						((StoreListActivity)getActivity()).params = searchParams;
						((StoreListActivity)getActivity()).pageNumber = 1;
						((StoreListActivity)getActivity()).loadNextPage();
					}
					else{
						((CocoPPaListActivity)getActivity()).searchParams = searchParams;
						((CocoPPaListActivity)getActivity()).page = 1;
						((CocoPPaListActivity)getActivity()).materials.clear();
						((CocoPPaListActivity)getActivity()).adapter.notifyDataSetChanged();
						((CocoPPaListActivity)getActivity()).requestPage();
					}
				}
				else {
					((BaseStoreActivity)getActivity()).openStoreList(searchParams);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each item-type change records item_type, shows the color, style and app rows only for
		// icons, and closes any open panel and the keyboard.
		if( group == itemTypeGroup ) {
			switch( checkedId ) {
			case R.id.radioButton:
				iconOptionsLayout.setVisibility(View.GONE);
				searchParams.put("item_type", "theme");
				break;

			case R.id.radioButton1:
				iconOptionsLayout.setVisibility(View.GONE);
				searchParams.put("item_type", "wp");
				break;

			case R.id.radioButton2:
				iconOptionsLayout.setVisibility(View.VISIBLE);
				searchParams.put("item_type", "icon");
				break;

			default:break;
			}
			hideColorPanel();
			hideStylePanel();
			hideAppPanel();
			Utilities.hideKeyboard(getActivity(), keywordEdit);
		}
	}

	@Override
	public void dismiss() {
	    // Hiding the keyboard here covers every way the dialog is closed through this method.
	    Utilities.hideKeyboard(getActivity(), keywordEdit);	    
		super.dismiss();
	}

	/**
	 * カラーパネルの表示を切り替える
	 */
	private void toggleColorPanel() {
		// Open or closed is read from the button's tag string, which setOpenIcon and setCloseIcon
		// keep in step with whether the grid is attached.
		if( isOpen(colorButton) ) {
			setCloseIcon(colorButton);
			panelContainer.removeView(colorGrid);
		}
		else {	
			hideStylePanel();
			hideAppPanel();
    		// The adapter and listeners are built once; later openings reuse the same grid, its
    		// height and its click handling.
    		if( colorAdapter == null ) {
				ArrayList<ColorItem> items = new ArrayList<ColorItem>();
				// Grid positions follow the order of ColorType.values(), and getItem(position)
				// maps a tap back to that entry.
				for(ColorType color : ColorType.values()) {
					items.add(new ColorItem(color.id, color.getName(getResources()), color.code));
				}
				final int count = items.size();
				colorAdapter = new ColorSwatchAdapter(getActivity(), items);
				colorGrid.setAdapter(colorAdapter);
				colorAdapter.notifyDataSetChanged();
				colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ColorItem item = colorAdapter.getItem(position);
						onColorSelected(item);
					}
				});
				// Height is computed only after layout, when the first cell's height is known.
				// Rows are count/6 rounded up, plus 4dp per gap between rows and 24dp for the 12dp
				// top and bottom padding. For example, 14 colors give 3 rows: 3 * cell + 2 * 4dp +
				// 24dp. The listener then removes itself, since setting the height lays the grid out
				// again.
				colorGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// This reads the first laid-out cell, so it needs at least one color in
						// the grid.
						View v = colorGrid.getChildAt(0);
						int height = v.getHeight()* ((count/6) + (count%6 != 0 ? 1 :0 )) + Utilities.dipToPixels(getResources(), 4) * (((count/6) + (count%6 != 0 ? 1 :0 ) -1 ))
								+ Utilities.dipToPixels(getResources(), 24);
						colorGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
						colorGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
    		}
			// Insert position 1 places the grid among panelContainer's existing children; it must
			// not exceed the container's current child count.
			panelContainer.addView(colorGrid, 1);
			setOpenIcon(colorButton);
		}
	}

	/**
	 * スタイルパネルの表示を切り替える
	 */
	private void toggleStylePanel() {
		if( isOpen(styleButton) ) {
			setCloseIcon(styleButton);
			panelContainer.removeView(styleGrid);
		}
		else {
			hideColorPanel();
			hideAppPanel();
    		// Unlike the color grid, the style cell height comes from a dimension resource, so the
    		// height can be set at once without waiting for layout.
    		if( tagAdapter == null ) {
				ArrayList<TagItem> items = new ArrayList<TagItem>();
				for(StyleType style : StyleType.values()) {
					items.add(new TagItem(style.id, style.getName(getResources())));
				}
				final int count = items.size();
				tagAdapter = new TagAdapter(getActivity(), items);
				styleGrid.setAdapter(tagAdapter);
				tagAdapter.notifyDataSetChanged();
				styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TagItem item = tagAdapter.getItem(position);
						onStyleSelected(item);
					}
				});
				// Rows are count/2 rounded up, times the cell height, plus 1dp for each gap
				// between rows; for example, 5 styles give 3 rows: 3 * cell + 2 * 1dp.
				int height = getActivity().getResources().getDimensionPixelSize(R.dimen.search_dialog_height)
						*((count/2) + (count%2 != 0 ? 1 :0 )) + Utilities.dipToPixels(getResources(), 1) * (((count/2) + (count%2 != 0 ? 1 :0 ) -1 ));
				styleGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    		}
			panelContainer.addView(styleGrid, 2);
			setOpenIcon(styleButton);
		}
	}

	/**
	 * アプリパネルの表示を切り替える
	 */
	private void toggleAppPanel() {
		if( isOpen(appButton) ) {
			setCloseIcon(appButton);
    		panelContainer.removeView(appPanel);
		}
		else {
			hideColorPanel();
			hideStylePanel();
    		if( appPager == null ) {
				ArrayList<TagItem> apps = new ArrayList<TagItem>();
				for(AllianceApp app : AllianceApp.values()) {
					apps.add(new TagItem(app.id, app.getName(getResources()), app.iconResId));
				}

				// 12件ずつページに分ける
				ArrayList<ArrayList<?>> params = new ArrayList<ArrayList<?>>();
				// Page count is the app count divided by 12, rounded up: 25 apps give 2 + 1 = 3
				// pages, and the last page holds one app.
				int pageCount = apps.size()/12 + (apps.size()%12 > 0 ? 1 : 0);
				for(int i=0; i<pageCount; i++) {
					ArrayList<TagItem> items = new ArrayList<TagItem>();
					for(int j=0; j<12; j++) {
						// The bound check leaves a short final page rather than padding it.
						if( i*12 + j < apps.size() ) {
							items.add(apps.get(i*12 + j));
						}
					}
					params.add(items);
				}
				
				appPager = (ViewPager) appPanel.findViewById(R.id.pager);
				appPager.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {
		                // While the pager is touched, the outer scroll view is told not to take
		                // the gesture, so horizontal swipes reach the pager; returning false still
		                // lets the pager handle the event.
		                if( isAdded() ) {
		                    scrollView.requestDisallowInterceptTouchEvent(true);
		                }
		                return false;
		            }
		        });

				appPanel.setPadding(0, Utilities.dipToPixels(getResources(), 6), 0, 0);
				// Each pager page receives one 12-item list; taps report the TagItem, and swipe
				// callbacks move the pager by one page.
				appPager.setAdapter(new ResultPagerAdapter(getActivity(), inflater, params, new ResultPagerAdapter.PageListener() {
					@Override
					public void onItemSelected(Object obj) {
						onAppSelected((TagItem)obj);
					}
					@Override
					public void onSwipe(int id) {
						// 111: 次のページ, 222: 前のページ
						switch(id) {
						case 111:
							appPager.setCurrentItem(appPager.getCurrentItem()+1);
							break;

						case 222:
							appPager.setCurrentItem(appPager.getCurrentItem()-1);
							break;

						default:break;
						}
					}
				}));

				CirclePageIndicator indicator = ((CirclePageIndicator) appPanel.findViewById(R.id.indicator));
				// The circle indicator follows the pager's page and shows one dot per page.
				indicator.setViewPager(appPager);
				appPager.setClipToPadding(false);
				// The pager's parent gets a fixed height of 226dp, so the panel keeps one height
				// whatever the page content is.
				LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,		
						Utilities.dipToPixels(getResources(), 226));
				((LinearLayout)appPager.getParent()).setLayoutParams(pagerParams);
	            if(getActivity() == null ) return;			
    		}
			// Child position 3 puts the app panel after the slots used by the color and style
			// panels.
			panelContainer.addView(appPanel, 3);
			setOpenIcon(appButton);
		}
	}

	/**
	 * カラーがアイテムが選択されるときの処理
	 * 値をセットし、ゴーティックボタンの表示を変更する
	 * @param item 選択されたアイテムのコンテンツバリュー
	 */
	private void onColorSelected(ColorItem item) {
		searchParams.put("color_id", String.valueOf(item.id));
		searchParams.put("color_name", item.name);
		// The code is stored with a leading '#': "FF0000" becomes "#FF0000", and "#00FF00" is kept
		// as is.
		searchParams.put("color_code", item.code.startsWith("#") ? item.code : "#" + item.code);
		hideColorPanel();
		showValue(colorValue, item.name, colorButton);
	}
	
	/**
	 * スタイルがアイテムが選択されるときの処理
	 * 値をセットし、ゴーティックボタンの表示を変更する
	 * @param item 選択された値
	 */
	private void onStyleSelected(TagItem item) {
		searchParams.put("style_id", String.valueOf(item.id));
		searchParams.put("style_name", item.name);
		// An explicit style replaces any same_style_id filter carried in from the arguments.
		if( searchParams.containsKey("same_style_id") ) {
			searchParams.remove("same_style_id");
		}
		hideStylePanel();
		showValue(styleValue, item.name, styleButton);
	}

	/**
	 * アプリが選択されたときの処理
	 * 値をセットし、表示を更新する
	 * @param item 選択された値
	 */
	private void onAppSelected(TagItem item) {
		// Only id and name are stored here; app_action is added when the search button is pressed.
		searchParams.put("app_id", String.valueOf(item.id));
		searchParams.put("app_name", item.name);
		hideAppPanel();
		showValue(appValue, item.name, appButton);
	}

	/**
	 * カラーパネルの表示を消す
	 */
	private void hideColorPanel() {
		if( isOpen(colorButton) ) {
			panelContainer.removeView(colorGrid);
			setCloseIcon(colorButton);
		}
	}
	
	/**
	 * スタイルパネルの表示を消す
	 */
	private void hideStylePanel() {
		if( isOpen(styleButton) ) {
			panelContainer.removeView(styleGrid);
			setCloseIcon(styleButton);
		}
	}
	
	/**
	 * アプリパネルの表示を消す
	 */
	private void hideAppPanel() {
		if( isOpen(appButton) ) {
			panelContainer.removeView(appPanel);
			setCloseIcon(appButton);
		}
	}

	/**
	 * The set tag makes the next row tap clear the value instead of opening the panel.
	 */
	private void showValue(TextView text, String msg, ImageButton button) {
		text.setText(msg);
		setSetIcon(button);
	}

	private void clearValue(TextView text, ImageButton button) {
		text.setText("");
		setCloseIcon(button);
	}

	/**
	 * Tags are the only panel state: "close" and "set" both count as not open for isOpen.
	 */
	private void setCloseIcon(ImageButton button) {
		button.setImageResource(R.drawable.search_dialog_button_3);
		button.setTag("close");
	}
	private void setOpenIcon(ImageButton button) {
		button.setImageResource(R.drawable.search_dialog_button_2);
		button.setTag("open");
	}
	private void setSetIcon(ImageButton button) {
		button.setImageResource(R.drawable.search_dialog_button);
		button.setTag("set");
	}
	/**
	 * Only the "open" tag counts as open; a button with any other tag, or none, is treated as
	 * closed.
	 */
	private boolean isOpen(ImageButton button) {
		return "open".equals(button.getTag());
	}
}
