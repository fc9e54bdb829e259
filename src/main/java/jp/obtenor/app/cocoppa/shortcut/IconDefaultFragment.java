/*
 * Lets the user choose what an icon will launch (an installed app, a URL, a phone number, a mail
 * address, an SMS target or a saved my-list item) and hands that choice to ShortcutCreateFragment.
 * onCreate reads the icon bitmap, icon id and the optional tag and related-app arrays from the
 * arguments. onCreateView builds an app grid plus a second layout whose container swaps between
 * per-type input views, then starts LoadAppsTask to fill the grid in the background. Button
 * clicks, grid and list taps, and contact-picker results all end in openShortcutSettings.
 * switchContentType alone decides which of the two layouts is visible.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.analytics.MyListDb;
import jp.obtenor.app.cocoppa.extra.mylist.ItemListAdapter;
import jp.obtenor.app.cocoppa.extra.mylist.MyListActivity;
import jp.obtenor.app.cocoppa.extra.mylist.MyListItem;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.ApplyAndroid;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentApp;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentAppList;
import jp.obtenor.app.cocoppa.search2.SearchUrls;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

/**
 * Acts as the click, item-click and app-selected listener for every control it builds, so onClick
 * and onItemClick tell sources apart by comparing references with the stored fields. Because of
 * that, each control that must react has to be kept in a field.
 */
public class IconDefaultFragment extends BaseNavigationFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AppListAdapter.OnAppSelectedListener {

	private View rootView;
	private StaggeredGridView gridView;
	private View headerView;
	private View footerView;

	/**
	 * Both fields hold the same Bitmap reference from the arguments, not a copy. iconBitmapCopy is
	 * only used for the rounded previews, and iconBitmap is what goes to the next fragment.
	 */
	private Bitmap iconBitmap, iconBitmapCopy;
	private long iconId;


    private ImageView iconPreviewImage;

	/**
	 * Packages listed here are moved to the front of the app grid by the last sort in
	 * loadInstalledApps, ahead of every other ordering rule.
	 */
	public static final String BROWSER_PACKAGE_NAMES[] = {"com.android.browser", "com.sec.android.app.sbrowser","com.android.chrome"};

	public static final String DIALER_PACKAGE_NAMES[] = {"com.android.dialer", "com.android.jcontacts"};
    public static final String DIALER_CLASS_NAMES[] = {"com.android.dialer.DialtactsActivity"};

	/**
	 * Either array may be null when the argument is absent. Each non-null array adds one extra
	 * sort pass in loadInstalledApps.
	 */
	private String tagArray[], relatedApps[];

    private static final int CONTENTCODE_MYLIST = 2222; //マイリスト
    private static final int CONTENTCODE_APPLICATION = 3333; //アプリケーション
    private static final int CONTENTCODE_CUSTOM_SHORTCUT = 8888; //ショートカット
    private static final int CONTENTCODE_URL = 4444; //URL
    private static final int CONTENTCODE_TEL = 5555; //携帯番号
    private static final int CONTENTCODE_MAIL = 6666; //メール
    private static final int CONTENTCODE_SMS = 7777; //SMS
    private static final int REQUESTCODE_TEL = 10001;
    private static final int REQUESTCODE_MAIL = 10002;
    private static final int REQUESTCODE_SMS = 10003;
    private static final int REQUESTCODE_SMS_CONTACT = 10004;
    private static final int REQUESTCODE_SHORTCUT_DETAIL = 1;
    private static final int REQUESTCODE_MYLIST = 111;

    /**
     * Remembers the last of URL, TEL, MAIL or SMS shown, so returning to the shortcut tab restores
     * it. It starts at 0, which switchContentType treats as "show URL".
     */
    private int selectedType; //ショートカットタイプ選択時のコード

    private ClearableEditText searchEditText;
    private LinearLayout contentContainer, emptyMyListLayout; //コンテンツタイプ別のレイアウト内容を切り替えるViewGroup,マイリスト0件のメッセージレイアウト
    private View contentHeader, myListLayout; //レイアウト上部、マイリスト
    private ImageView headerIconImage;
    private RadioGroup iconTypeGroup; //ショートカットヘッダラジオグループ
    private RadioButton shortcutRadio, myListHeaderRadio, appTypeRadio; //それぞれのタイプ選択ラジオ
    private RadioButton shortcutTypeRadio, myListTypeRadio; //それぞれのタイプ選択ラジオ(ショートカットタイプのヘッダ部分)
    private ImageButton urlIconButton, telIconButton, mailIconButton, smsIconButton; //コンテンツタイプ選択ボタン
    private SetIconStandardUrlView urlSetIconView;
    private Button searchButton, urlSetButton;
    private ClearableEditText searchUrlInput;
    private SetIconStandardTelView telSetIconView;
    private MultiButtonListView myListView;
    private Button myListButton, myListHeaderButton;
    private Button telSetButton;
    private SetIconStandardMailView mailSetIconView;
    private Button mailSetButton;
    private SetIconStandardSmsView smsSetIconView;
    private Button smsSetButton;

    /**
     * The full loaded list, replaced in onAppsLoaded. filterApps treats an empty list as "not
     * loaded yet" and reloads instead of filtering.
     */
    private List<AppEntry> allApps; //インストール済みのアプリ一覧
    /**
     * This list instance is handed to AppListAdapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private List<AppEntry> filteredApps;
    /**
     * The filtered apps split into rows of four by groupIntoRows. It is rebuilt on every filter.
     */
    private List<List<AppEntry>> filteredAppRows;
    private AppListAdapter appAdapter;

    private LinearLayout shortcutTypeLayout;
    private ItemListAdapter myListAdapter;
    /**
     * Indexes match myListView rows shifted by one, because that list has a header view at
     * position 0.
     */
    private List<MyListItem> myListItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		// getArguments() must be non-null here. Otherwise this line throws, so the fragment has to
		// be created with an arguments Bundle.
		iconBitmap = bundle.getParcelable("key_icon_bmp");
        // Plain reference assignment. Any change made to the bitmap would show through both
        // fields.
        iconBitmapCopy = iconBitmap;
		iconId = bundle.getLong("key_icon_id");

		tagArray = bundle.getStringArray("key_tag_array");
		relatedApps = bundle.getStringArray("key_related_apps");
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length; i++) {
                Logger.logError("タグデータ(" + i + "):" + tagArray[i]);
            }
        }
        if (relatedApps != null){
			for (int i = 0; i < relatedApps.length; i++) {
                Logger.logError("設定アプリデータ(" + i + "):" + relatedApps[i]);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        setUpActionBar(getString(R.string.choice_for_app), true); //コンテンツ選択

		// This layout holds both the app grid and shortcutTypeLayout. Only one of them is made
		// visible at a time, by switchContentType.
		rootView = inflater.inflate(R.layout.fragment_custom_shortcut, container, false); //ショートカットfragment土台ViewGroup
		gridView = (StaggeredGridView) rootView.findViewById(R.id.grid_view);
		shortcutTypeLayout = (LinearLayout)rootView.findViewById(R.id.custom_shortcut_layout);
		// The header carries the first radio group and the search box. It scrolls with the grid
		// and sits at position 0, which is why onItemClick ignores that position.
		headerView = inflater.inflate(R.layout.fragment_select_icon_header, null);
 		gridView.addHeaderView(headerView);
        footerView = inflater.inflate(R.layout.footer_select_icon_default, null);
		gridView.addFooterView(footerView);

        allApps = new ArrayList<>();
        filteredApps = new ArrayList<>();
        filteredAppRows = new ArrayList<>();
        // The adapter reads filteredApps directly. Later filtering mutates that list and calls
        // notifyDataSetChanged instead of creating a new adapter.
        appAdapter = new AppListAdapter(getActivity(), filteredApps, this);
        gridView.setAdapter(appAdapter);
        gridView.setOnItemClickListener(this);

		headerIconImage = (ImageView) headerView.findViewById(R.id.select_icon_image);
		headerIconImage.setImageBitmap(BitmapUtil.roundCorners(iconBitmapCopy, 36.0F));
		ImageView legendImage = (ImageView)headerView.findViewById(R.id.icon_default_legend_image);
		legendImage.setImageBitmap(BitmapUtil.roundCorners(BitmapFactory.decodeResource(getResources(), R.drawable.act_icon_sample01), 36.0F));

        //ヘッダラジオグループ
        iconTypeGroup = (RadioGroup) headerView.findViewById(R.id.icon_type_group);
        // The app radio in the grid header starts checked because the grid is the first thing
        // shown.
        RadioButton rb = (RadioButton) iconTypeGroup.findViewById(R.id.icon_type_radio_app);
        rb.setChecked(true);

		searchEditText = (ClearableEditText)headerView.findViewById(R.id.edit_search);
        // Pressing the keyboard action hides the keyboard and filters by the typed text. Returning
        // true consumes the action. A failure to hide the keyboard is only logged, so filtering
        // still runs.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					MyApplication.hideKeyboard(v);
				} catch (Exception e) {
					Logger.logException(e);
				}
				// An empty keyword matches every app, because String.contains("") is always true.
				String keyword = searchEditText.getText().toString();
				filterApps(keyword);
				return true;
			}
		});

        //マイリスト・ショートカット
		myListHeaderRadio = (RadioButton)headerView.findViewById(R.id.icon_type_radio_my_list);
		myListHeaderRadio.setOnClickListener(this);
		shortcutRadio = (RadioButton) headerView.findViewById(R.id.icon_type_radio_shortcut);
		shortcutRadio.setOnClickListener(this);

        // Inflated once and reused. switchContentType re-parents it into contentContainer whenever
        // the my-list tab is chosen.
        myListLayout = inflater.inflate(R.layout.fragment_mylist, shortcutTypeLayout, false);
        myListView = (MultiButtonListView)myListLayout.findViewById(R.id.my_shotcut_list);
        myListView.setOnItemClickListener(this);
        // Despite the variable name, this view is added as a header. The list therefore has an
        // extra row at position 0, and the button inside it opens MyListActivity.
        View myListFooter = inflater.inflate(R.layout.fragment_mylist_header, null);
        myListHeaderButton = (Button)myListFooter.findViewById(R.id.btn_mylist_header);
        myListHeaderButton.setOnClickListener(this);
        myListView.addHeaderView(myListFooter);
        emptyMyListLayout = (LinearLayout)myListLayout.findViewById(R.id.empty_mylist_layout);
        myListButton = (Button)myListLayout.findViewById(R.id.btn_mylist);
        myListButton.setOnClickListener(this);

		// Each of the four input views is created once and then swapped in and out of
		// contentContainer. Text a user typed therefore survives switching between types.
		urlSetIconView = new SetIconStandardUrlView(getActivity(), null);
		urlSetButton = (Button)urlSetIconView.findViewById(R.id.btn_url_ok);
		urlSetButton.setOnClickListener(this);

		telSetIconView = new SetIconStandardTelView(getActivity(), null);
		telSetButton = (Button)telSetIconView.findViewById(R.id.btn_tel_ok);
		telSetButton.setOnClickListener(this);

		mailSetIconView = new SetIconStandardMailView(getActivity(), null);
		mailSetButton = (Button)mailSetIconView.findViewById(R.id.btn_mail_ok);
		mailSetButton.setOnClickListener(this);

		smsSetIconView = new SetIconStandardSmsView(getActivity(), null);
		smsSetButton = (Button)smsSetIconView.findViewById(R.id.btn_sms_ok);
		smsSetButton.setOnClickListener(this);

        // The second layout has its own radio buttons using the same ids as the grid header.
        // Looking them up on shortcutTypeLayout instead of headerView picks the copies in that
        // layout.
        contentContainer = (LinearLayout)shortcutTypeLayout.findViewById(R.id.edit_content_container);
        contentHeader = shortcutTypeLayout.findViewById(R.id.content_header);
        appTypeRadio = (RadioButton)shortcutTypeLayout.findViewById(R.id.icon_type_radio_app);
        appTypeRadio.setOnClickListener(this);
        shortcutTypeRadio = (RadioButton)shortcutTypeLayout.findViewById(R.id.icon_type_radio_shortcut);
        shortcutTypeRadio.setOnClickListener(this);
        myListTypeRadio = (RadioButton)shortcutTypeLayout.findViewById(R.id.icon_type_radio_my_list);
        myListTypeRadio.setOnClickListener(this);

        iconPreviewImage = (ImageView)shortcutTypeLayout.findViewById(R.id.select_icon_image);
        iconPreviewImage.setImageBitmap(BitmapUtil.roundCorners(iconBitmapCopy, 36.0F));
        ImageView legendImageCustomShortCut = (ImageView)shortcutTypeLayout.findViewById(R.id.icon_default_legend_image);
        legendImageCustomShortCut.setImageBitmap(BitmapUtil.roundCorners(BitmapFactory.decodeResource(getResources(), R.drawable.act_icon_sample01), 36.0F));

        urlIconButton = (ImageButton)shortcutTypeLayout.findViewById(R.id.sci_url_button);
        urlIconButton.setOnClickListener(this);
        telIconButton = (ImageButton) shortcutTypeLayout.findViewById(R.id.sci_tel_button);
        telIconButton.setOnClickListener(this);
        mailIconButton = (ImageButton) shortcutTypeLayout.findViewById(R.id.sci_mail_button);
        mailIconButton.setOnClickListener(this);
        smsIconButton = (ImageButton)shortcutTypeLayout.findViewById(R.id.sci_sms_button);
        smsIconButton.setOnClickListener(this);
        // The search button and input live inside the URL view, so they exist even while another
        // type is shown.
        searchButton = (Button)urlSetIconView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        searchUrlInput = (ClearableEditText)urlSetIconView.findViewById(R.id.search_bar_input);

        // Starts the app load with an empty label filter, so every launcher app (or the cached
        // list) is loaded. The footer acts as a loading indicator until onAppsLoaded removes it.
        new LoadAppsTask(getActivity(), "").execute();

        // Must run after the tel, mail and SMS views are created above, because it attaches
        // listeners to them.
        setPhoneBookClickListeners();

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logError("SetIconFragment onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		try {
            // Result of the phone-entry picker started for the tel view. The helper returns a name
            // and number pair, and a null pair shows an error dialog instead of filling the view.
            if (requestCode==REQUESTCODE_TEL) {
                if (data != null) {
                    Uri uri = data.getData();
                    Pair<String,String> numberData = AppUtils.getContactNameAndPhone(getActivity().getContentResolver(), uri);
                    if (numberData != null) {
                        telSetIconView.setData(numberData.first, numberData.second);
                    } else {
                        showSingleButtonDialog(getString(R.string.default_dialog_title), getString(R.string.invalid_mailaddress), getString(R.string.default_dialog_ok), new MessageDialogFragment(null));
                    }
                }
            } else if (requestCode==REQUESTCODE_MAIL) {
				// Result of the contacts picker for mail. The address is looked up by contact
				// name, and the view is filled only when both name and address are non-empty;
				// otherwise nothing happens.
				if (data != null) {
					Uri uri = data.getData();
					String name = AppUtils.getContactName(getActivity().getContentResolver(), uri);
					String mail = AppUtils.getContactEmail(getActivity()
							.getContentResolver(), name, false);

					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mail)) {
						mailSetIconView.setData(name, mail);
					}
				}
            } else if (requestCode==REQUESTCODE_SMS) {
				// Same phone lookup as the tel branch, but it fills the SMS view.
				if (data != null) {
					Uri uri = data.getData();
					Pair<String,String> numberData = AppUtils.getContactNameAndPhone(getActivity().getContentResolver(), uri);
					if (numberData != null) {
						smsSetIconView.setData(numberData.first, numberData.second);
					} else{
						showSingleButtonDialog(getString(R.string.default_dialog_title), getString(R.string.invalid_mailaddress), getString(R.string.default_dialog_ok), new MessageDialogFragment(null));

					}
				}
            } else if (requestCode==REQUESTCODE_SMS_CONTACT) {
                // The SMS view can also take a contact's mail address, chosen through the left
                // button of the SMS source dialog. Like the mail branch, it needs both values to
                // be non-empty.
                if (data != null) {
                    Uri uri = data.getData();
                    String name = AppUtils.getContactName(getActivity().getContentResolver(), uri);
                    String mail = AppUtils.getContactEmail(getActivity().getContentResolver(), name, false);
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mail)) {
                        smsSetIconView.setData(name, mail);
                    }
                }
            } else if (requestCode==REQUESTCODE_MYLIST) {
                // Reloads the list whatever resultCode is, since MyListActivity may have added or
                // removed items before returning.
                updateMyListView();
			} else if(requestCode == REQUESTCODE_SHORTCUT_DETAIL && resultCode == Activity.RESULT_OK){
				Bundle bundle = data.getExtras();
				openShortcutSettings(102,
						bundle.getString("key_title"),
						bundle.getString("key_url"),
						iconBitmap,
						BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_url),
						"", "", iconId);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears any items added by super or by the host, so this screen shows only the action-bar
		// home button.
		menu.clear();
	}

	@Override
	public void onClick(View v) {
		// Both the header radio and the shortcut-layout radio lead here. switchContentType then
		// restores the last subtype instead of always showing URL.
		if(v == shortcutRadio || v == shortcutTypeRadio){
            Logger.logError("-----ショートカットを選択");
            switchContentType(CONTENTCODE_CUSTOM_SHORTCUT);
        } else if(v == urlIconButton){
            switchContentType(CONTENTCODE_URL);
        } else if(v == telIconButton){
            switchContentType(CONTENTCODE_TEL);
        } else if(v == mailIconButton){
            switchContentType(CONTENTCODE_MAIL);
        } else if(v == smsIconButton){
            switchContentType(CONTENTCODE_SMS);
        } else if(v == appTypeRadio){
            Logger.logError("----アプリを選択");
            switchContentType(CONTENTCODE_APPLICATION);
        } else if(v == urlSetButton){
            // Each OK button checks its own input view first. An empty field shows an input-error
            // dialog, and a valid one hides the keyboard and calls openShortcutSettings with a
            // per-type code (102 URL, 103 tel, 104 mail, 105 SMS) and a matching fallback bitmap.
            if ( urlSetIconView.isAddressEmpty() ){
                showSingleButtonDialog(getString(R.string.dialog_title_input_error), getString(R.string.invalid_url), getString(R.string.default_dialog_ok), new MessageDialogFragment(null));
            } else{

				MyApplication.hideKeyboard(v);

                openShortcutSettings(102,
                        urlSetIconView.getName(), urlSetIconView.getAddress(),
                        iconBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_url),
                        "", "", iconId);
            }
        } else if(v == searchButton){
            String keyword = searchUrlInput.getText().toString();
            // An empty search term is rejected before building the search URL. Otherwise
            // SearchUrlActivity is opened, and its result comes back through
            // REQUESTCODE_SHORTCUT_DETAIL.
            if(TextUtils.isEmpty(keyword)){
                showSingleButtonDialog(getString(R.string.default_dialog_title), getString(R.string.invalid_url), "OK", new MessageDialogFragment(null));
            } else{
				MyApplication.hideKeyboard(v);
                String resultUrl = SearchUrls.buildSearchUrl(keyword);
                Intent shortcutDetail = new Intent(getActivity(), SearchUrlActivity.class);
                shortcutDetail.putExtra("key_url", resultUrl);
                startActivityForResult(shortcutDetail, REQUESTCODE_SHORTCUT_DETAIL);
            }
        } else if(v == telSetButton){
            if (telSetIconView.isNumberEmpty()) {
                showSingleButtonDialog(getString(R.string.dialog_title_input_error), getString(R.string.invalid_url), getString(R.string.default_dialog_ok), new MessageDialogFragment(null));
            } else {

				MyApplication.hideKeyboard(v);

                openShortcutSettings(103,
                        telSetIconView.getName(), telSetIconView.getNumber(),
                        iconBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.phone),
                        "", "", iconId);
            }
        } else if(v == mailSetButton){
            if (mailSetIconView.isAddressEmpty()) {
                showSingleButtonDialog(getString(R.string.dialog_title_input_error), getString(R.string.invalid_url), getString(R.string.default_dialog_ok), new MessageDialogFragment(null));
            } else {

				MyApplication.hideKeyboard(v);

                openShortcutSettings(104,
                        mailSetIconView.getName(), mailSetIconView.getAddress(),
                        iconBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_mail),
                        "", "", iconId);
            }
        } else if(v == smsSetButton){
            if (smsSetIconView.isAddressEmpty()) {
                showSingleButtonDialog(getString(R.string.dialog_title_input_error), getString(R.string.invalid_url), getString(R.string.default_dialog_ok), new MessageDialogFragment(null));
            } else {
				MyApplication.hideKeyboard(v);
                openShortcutSettings(105,
                        smsSetIconView.getName(), smsSetIconView.getAddress(),
                        iconBitmap, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_sms),
                        "", "", iconId);
            }
        }else if(v == myListHeaderRadio || v == myListTypeRadio){
            // The my-list tab needs a signed-in user. When isLogined is false, the app radio in
            // the shortcut layout is re-checked so the tab the user tapped does not stay selected.
            if (isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
                switchContentType(CONTENTCODE_MYLIST);
                // Refreshed on every tab entry, so the list reflects items changed elsewhere.
                updateMyListView();
            } else {
                appTypeRadio.setChecked(true);
            }
        } else if(v == myListButton || v == myListHeaderButton){ //マイリスト画面へ移動するボタン
            Intent intent = new Intent(getActivity(), MyListActivity.class);
            startActivityForResult(intent, REQUESTCODE_MYLIST);
        }
	}

	@Override
	public void onAppSelected(AppEntry app) {
		// App taps routed through the adapter use code 101. The label is sent as both icon name
		// and content name, and the app's own icon is loaded through getAppIcon.
		if (app != null) {
			openShortcutSettings(101,
					app.getLabel(), app.getLabel(),
					iconBitmap, getAppIcon(app.getPackageName(),app.getIconResource()),
					app.getClassName(),
					app.getPackageName(),
                    iconId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent == gridView) {
                // Position 0 is the header view added in onCreateView, so taps on it are ignored.
                if(position > 0){
                    AppEntry item = (AppEntry) gridView.getAdapter().getItem(position);
                    openShortcutSettings(101,
                            item.getLabel(), item.getLabel(),
                            iconBitmap,  getAppIcon(item.getPackageName(), item.getIconResource()),
                            item.getClassName(),
                            item.getPackageName(),
                            iconId);
                }
            } else if (parent == myListView) {
                // Position 1 maps to myListItems index 0. For example, a tap at position 3 opens
                // item 2 with that item's own stored shortcut type, name, address, icon, class and
                // package.
                if(position > 0){
                    // 先頭はヘッダビューなので1つずらす
                    int itemIndex = position-1;
                    openShortcutSettings(myListItems.get(itemIndex).getShortcutType(),
                            myListItems.get(itemIndex).getName(), myListItems.get(itemIndex).getAddress(),
                            iconBitmap, myListItems.get(itemIndex).getIcon(),
                            myListItems.get(itemIndex).getClassName(),
                            myListItems.get(itemIndex).getPackageName(),
                            iconId);
                }
            }
        } catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button cancels the whole host activity rather than popping this fragment,
			// so the caller receives RESULT_CANCELED.
			case android.R.id.home:
				Activity parent = getActivity();
				parent.setResult(Activity.RESULT_CANCELED);
				parent.finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

    private void updateMyListView(){
        // When the table does not exist, the empty-state layout is shown and nothing is loaded, so
        // myListItems and the adapter keep their previous values.
        if(!MyListDb.tableExists()) {
            emptyMyListLayout.setVisibility(View.VISIBLE);
            myListView.setVisibility(View.GONE);
            return;
        }

        myListItems = new ArrayList<>();
        if(myListItems.size() > 0){
            myListItems.clear();
        }
        // The list from MyListDb replaces myListItems. onItemClick reads items from this same
        // list.
        myListItems = MyListDb.loadItems();

        myListAdapter = new ItemListAdapter(getActivity(), myListItems);
        myListView.setAdapter(myListAdapter);
        myListAdapter.notifyDataSetChanged();

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives the list an explicit height: the row at position 0 is measured on its own, and the
        // row at position 1 sets the height of every later row. For example, with an adapter count
        // of 3, rows of 120 and 100 px and a 2 px divider: 120 + 100×2 + 2×2 = 324 px. It assumes
        // all rows after the first are the same height.
        if(myListAdapter.getCount() > 0){
            listViewParams.height = getListItemHeight(0) + (getListItemHeight(1) * (myListView.getAdapter().getCount()-1))
                    + (myListView.getDividerHeight() * (myListView.getAdapter().getCount()-1));
        }
        myListView.setLayoutParams(listViewParams);

		Logger.logError("mList.size():"+myListItems.size());
		// Visibility is decided by the item count, independent of the height set above.
		if(myListItems.size() <= 0){
			emptyMyListLayout.setVisibility(View.VISIBLE);
            myListView.setVisibility(View.GONE);
		} else{
			emptyMyListLayout.setVisibility(View.GONE);
            myListView.setVisibility(View.VISIBLE);
		}

    }

	/**
	 * Packs the choice into the arguments read by ShortcutCreateFragment and navigates with
	 * nextFragment. The bundle keys, including "key_icon_nane", must match what that fragment
	 * reads. className and packageName are empty strings for every non-app path.
	 */
	private void openShortcutSettings(int contentCode, String iconName, String contentName, Bitmap iconBitmap, Bitmap contentBitmap, String className, String packageName, long iconId) {

		ShortcutCreateFragment fragment = new ShortcutCreateFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key_content_code",contentCode);
		bundle.putString("key_icon_nane",iconName);
		bundle.putString("key_content_name",contentName);
		bundle.putParcelable("key_icon_bmp", iconBitmap);
		bundle.putParcelable("key_content_bmp", contentBitmap);
		bundle.putString("key_class_name", className);
		bundle.putString("key_package_name", packageName);
		bundle.putLong("key_icon_id", iconId);
		fragment.setArguments(bundle);

		nextFragment(fragment);
	}

    /**
     * The picker is wrapped in createChooser so the system shows a chooser when several apps can
     * handle the request. The tel view asks for a single phone-number row, and its result comes
     * back as REQUESTCODE_TEL.
     */
    private void setPhoneBookClickListeners(){
        if (telSetIconView != null) {
            telSetIconView.setPhoneBookClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					MyApplication.hideKeyboard(view);
                    Intent contactPickerIntent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    contactPickerIntent
                            .setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    startActivityForResult(Intent.createChooser(
                            contactPickerIntent, ""), REQUESTCODE_TEL);
                }
            });
        }

        if (mailSetIconView != null) {
            // The mail picker selects a whole contact. onActivityResult then looks up that
            // contact's address by name.
            mailSetIconView.setPhoneBookClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					MyApplication.hideKeyboard(view);
                    Intent contactPickerIntent = new Intent(
                            Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(Intent.createChooser(
                            contactPickerIntent, ""), REQUESTCODE_MAIL);
                }
            });
        }

        if (smsSetIconView != null) {
            smsSetIconView.setPhoneBookClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // SMS has two sources, so a confirm dialog asks first. The left button picks a
                    // contact and returns REQUESTCODE_SMS_CONTACT (mail address lookup). The right
                    // button picks a phone entry and returns REQUESTCODE_SMS.
                    showDoubleButtonDialog(getString(R.string.selecting_source_address),getString(R.string.default_dialog_cancel), getString(R.string.select_from_phone_number), getString(R.string.select_from_contact), new ConfirmDialogFragment(
                            new ConfirmDialogFragment.ButtonListener() {
                                @Override
                                public void onClickLeftButton() {
									MyApplication.hideKeyboard(view);
                                    Intent contactPickerIntent = new Intent(
                                            Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                    startActivityForResult(Intent.createChooser(
                                            contactPickerIntent, ""), REQUESTCODE_SMS_CONTACT);
                                }

                                @Override
                                public void onClickRightButton() {
									MyApplication.hideKeyboard(view);
                                    Intent contactPickerIntent = new Intent(
                                            Intent.ACTION_GET_CONTENT);
                                    contactPickerIntent
                                            .setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                    startActivityForResult(Intent.createChooser(
                                            contactPickerIntent, ""), REQUESTCODE_SMS);

                                }
                            }));
                }
            });
        }
    }

    /**
     * 指定したショートカットタイプに応じて、画面レイアウトを切り替えるメソッド
     * @param type ショートカットタイプ
     * */
    private void switchContentType(int type){
        // Every case sets both the visibility of the grid and the shortcut layout and the checked
        // radio, so calling it with any handled code leaves the screen consistent. Unknown codes
        // do nothing.
        switch (type) {
            case CONTENTCODE_CUSTOM_SHORTCUT:
                shortcutTypeLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                shortcutTypeRadio.setChecked(true);
                contentHeader.setVisibility(View.VISIBLE);

                // Recurses once into a subtype case, which never recurses again. With selectedType
                // still at 0, for example, the URL view is shown.
                if(selectedType == CONTENTCODE_URL || selectedType == CONTENTCODE_TEL ||
                   selectedType == CONTENTCODE_MAIL || selectedType == CONTENTCODE_SMS){
                    switchContentType(selectedType);
                } else{
                    switchContentType(CONTENTCODE_URL);
                }
                break;

            case CONTENTCODE_URL:
                selectedType = CONTENTCODE_URL;
                shortcutTypeRadio.setChecked(true);
                contentHeader.setVisibility(View.VISIBLE);
                shortcutTypeLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                urlIconButton.setImageResource(R.drawable.ic_ctg_url);
                telIconButton.setImageResource(R.drawable.ic_ctg_tel_off);
                mailIconButton.setImageResource(R.drawable.ic_ctg_mail_off);
                smsIconButton.setImageResource(R.drawable.ic_ctg_sms_off);
                // Clearing first matters because addView throws IllegalStateException for a view
                // that already has a parent. These reused views would otherwise stay attached from
                // the previous switch.
                if(contentContainer.getChildCount() > 0){
                    contentContainer.removeAllViews(); //子ViewをViewGroupから削除
                }
                contentContainer.addView(urlSetIconView); //URLセットアイコンView追加

                break;
            case CONTENTCODE_TEL: //携帯番号
                selectedType = CONTENTCODE_TEL;
                shortcutTypeRadio.setChecked(true);
                contentHeader.setVisibility(View.VISIBLE);
                shortcutTypeLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                // Only the active category icon uses its "on" drawable. The other three get their
                // "_off" variants, so exactly one looks selected.
                urlIconButton.setImageResource(R.drawable.ic_ctg_url_off);
                telIconButton.setImageResource(R.drawable.ic_ctg_tel);
                mailIconButton.setImageResource(R.drawable.ic_ctg_mail_off);
                smsIconButton.setImageResource(R.drawable.ic_ctg_sms_off);
                contentContainer.removeAllViews(); //子ViewをViewGroupから削除
                contentContainer.addView(telSetIconView);
                break;
            case CONTENTCODE_MAIL: //メール
                selectedType = CONTENTCODE_MAIL;
                shortcutTypeRadio.setChecked(true);
                contentHeader.setVisibility(View.VISIBLE);
                shortcutTypeLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                urlIconButton.setImageResource(R.drawable.ic_ctg_url_off);
                telIconButton.setImageResource(R.drawable.ic_ctg_tel_off);
                mailIconButton.setImageResource(R.drawable.ic_ctg_mail);
                smsIconButton.setImageResource(R.drawable.ic_ctg_sms_off);
                if(contentContainer.getChildCount() > 0){
                    contentContainer.removeAllViews(); //子ViewをViewGroupから削除
                }
                contentContainer.addView(mailSetIconView);
                break;
            case CONTENTCODE_SMS: //SMS
                selectedType = CONTENTCODE_SMS;
                shortcutTypeRadio.setChecked(true);
                contentHeader.setVisibility(View.VISIBLE);
                shortcutTypeLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                urlIconButton.setImageResource(R.drawable.ic_ctg_url_off);
                telIconButton.setImageResource(R.drawable.ic_ctg_tel_off);
                mailIconButton.setImageResource(R.drawable.ic_ctg_mail_off);
                smsIconButton.setImageResource(R.drawable.ic_ctg_sms);
                if(contentContainer.getChildCount() > 0){
                    contentContainer.removeAllViews(); //子ViewをViewGroupから削除
                }
                contentContainer.addView(smsSetIconView);
                break;
            // Does not change selectedType, so going back to the shortcut tab still restores the
            // last URL, tel, mail or SMS view. The type header is hidden because the list replaces
            // it.
            case CONTENTCODE_MYLIST: //マイリスト
                myListTypeRadio.setChecked(true);
                if(contentContainer.getChildCount() > 0){
                    contentContainer.removeAllViews(); //子ViewをViewGroupから削除
                }
                contentContainer.addView(myListLayout); //マイリストView追加
                contentHeader.setVisibility(View.GONE);
                shortcutTypeLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                break;
            case CONTENTCODE_APPLICATION: //アプリケーション
				// Empties the container so no input view stays attached while the grid is shown.
				// The header radio is re-checked because the user may arrive here from the
				// shortcut layout's own app radio.
				if(contentContainer.getChildCount() > 0){
					contentContainer.removeAllViews(); //子ViewをViewGroupから削除
				}
				((RadioButton) iconTypeGroup.findViewById(R.id.icon_type_radio_app)).setChecked(true);
                shortcutTypeLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

	/**
	 * Case-insensitive substring match on the label: "cam" keeps "Camera" and "Webcam". With
	 * nothing loaded yet, the keyword is ignored and a full reload is started instead, and it ends
	 * by calling this method again with an empty keyword.
	 */
	private void filterApps(String name) {
		if (allApps != null && allApps.size() != 0) {
			filteredApps.clear();
			filteredAppRows.clear();
			appAdapter.clear();
			for (AppEntry app : allApps) {
				if (app != null && app.getLabel().toLowerCase().contains(name.toLowerCase())) {
					filteredApps.add(app);
				}
			}
			// The rows are rebuilt from the newly filtered list on each call. The adapter is told
			// to redraw only after both lists are filled.
			filteredAppRows.addAll(groupIntoRows(filteredApps));
            appAdapter.notifyDataSetChanged();
		} else {
			if (appAdapter != null) {
				appAdapter.clear();
			}
			filteredApps.clear();
			filteredAppRows.clear();

			new LoadAppsTask(getActivity(), "").execute();
		}
	}

	/**
	 * Loads the app's icon resource through PackageManager using the resource id from the launcher
	 * entry, then converts the Drawable to a Bitmap for the next fragment.
	 */
	public Bitmap getAppIcon(String packageName, int resourceId) {
		PackageManager pManager = getActivity().getPackageManager();
		return (IntentUtil.drawableToBitmap(pManager.getDrawable(packageName, resourceId, null)));
	}

	/**
	 * Inner, non-static class: the background work reads relatedApps and tagArray, and
	 * onAppsLoaded writes allApps and the grid views of this fragment.
	 */
	class LoadAppsTask extends AsyncTask<Void, Void, List<AppEntry>> {

        private String labelFilter;
		private Context context;

		@Override
		protected void onPreExecute() {
		}

		public LoadAppsTask(Context context, String filter) {
            labelFilter = filter;
			this.context = context;
		}

		@Override
		protected List<AppEntry> doInBackground(Void... params) {
			return loadInstalledApps(params);
		}

		@Override
		protected void onPostExecute(List<AppEntry> result) {
			onAppsLoaded(result);
		}

		/**
		 * Runs on the background thread. The list passes through several stable sorts
		 * (Collections.sort keeps equal elements in order), so each later sort has higher
		 * priority. The final order is browsers first, then tag-matched apps, then related apps,
		 * then the server's preferred order, then alphabetical.
		 */
		protected List<AppEntry> loadInstalledApps(Void... params) {
			List<AppEntry> combined = new ArrayList<>();

			// A non-empty cached list is reused as-is, and labelFilter is not applied to it.
			// Copying it into combined keeps the sorts below from reordering the cache.
			if (MyApplication.getShortcutItems() != null && MyApplication.getShortcutItems().size() != 0) {
				combined.clear();
				combined.addAll(MyApplication.getShortcutItems());
			} else {
				try {
					Intent appIntent = new Intent();
					appIntent.setAction(Intent.ACTION_MAIN);
					appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

					PackageManager pm = context.getPackageManager();
					// Lists every activity that appears in the launcher, so one package can
					// contribute several entries.
					List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(appIntent, 0);
					combined.clear();
					for (ResolveInfo app : pkgAppsList) {
						// Loads the label and keeps only entries whose lowercased label contains
						// the lowercased filter. The filter is empty on every call shown here.
						if (app != null && app.loadLabel(pm).toString().toLowerCase().contains(labelFilter.toLowerCase())) {
							String label = app.loadLabel(pm).toString();
							String packageName = app.activityInfo.packageName;
							String className = app.activityInfo.name;
							int iconRes = app.getIconResource();

							if (label != null && packageName != null && className != null) {
								AppEntry app2 = new AppEntry();
								app2.setLabel(label);
								app2.setPackageName(packageName);
								app2.setClassName(className);
								app2.setIconResource(iconRes);
								combined.add(app2);
                                Logger.logError("----["+label+"]class name:"+className);
                                Logger.logError("----["+label+"]package name:"+packageName);
							}
						}
					}
					// Alphabetical by String.compareTo, which is case-sensitive: "Zebra" sorts
					// before "apple".
					Collections.sort(combined, new Comparator<AppEntry>() {
						@Override
						public int compare(AppEntry lhs, AppEntry rhs) {
							return lhs.getLabel().compareTo(rhs.getLabel());
						}
					});

					String result = ApiClient2.getApplyAndroid();
					if (JsonUtil.isStatusOk(result)) {
						ApplyAndroid apply = new Gson().fromJson(result, ApplyAndroid.class);
						if (apply != null && apply.packageNameList != null) {
							// sortByPreferredPackages empties the list it is given into its
							// result, so combined must be reassigned to the returned list.
							combined = sortByPreferredPackages(combined, apply.packageNameList);
						}
					} else {
                        Logger.logError("----パッケージ名一覧取得失敗してるよ　result:" + result);
					}

					// A new list is cached, so later sorts of combined on this call do not reorder
					// the cached order. Any exception above is swallowed, leaving combined as far
					// as it got and the cache unset.
					MyApplication.setShortcutItems(new ArrayList<>(combined));

				} catch (Exception e) {
				}
			}

			// Returns right minus left, so an app in relatedApps (1) sorts before one outside it
			// (0). Two apps in the same group compare equal and keep their previous order.
			if (relatedApps != null) {

				Collections.sort(combined, new Comparator<AppEntry>() {
					@Override
					public int compare(AppEntry lhs, AppEntry rhs) {
						int left = Arrays.asList(relatedApps).contains(lhs.getPackageName()) ? 1 : 0;
						int right = Arrays.asList(relatedApps).contains(rhs.getPackageName()) ? 1 : 0;

						return (right-left);
					}
				});
			}

			if (tagArray != null) {

				// The server content list is used only to find which of the given tags name a
				// known content app. Those lowercased tags are then compared with lowercased app
				// labels.
				String jsonString = ApiClient2.getApplicationContent();
				if (JsonUtil.isStatusOk(jsonString)) {
					String result = JsonUtil.getResult(jsonString);
					ContentAppList contentAppList = new Gson().fromJson(result, ContentAppList.class);
					final List<String> tagList = new ArrayList<>();
					if (contentAppList != null && contentAppList.list != null) {
						for (ContentApp cApp : contentAppList.list) {
							for (String tag : tagArray) {
								if (cApp.name.toLowerCase(Locale.getDefault()).equals(tag.toLowerCase(Locale.getDefault()))) {
									tagList.add(tag.toLowerCase(Locale.getDefault()));
								}
							}
						}
					}

					Collections.sort(combined, new Comparator<AppEntry>() {
						@Override
						public int compare(AppEntry lhs, AppEntry rhs) {
							int left = tagList.contains(lhs.getLabel().toLowerCase(Locale.getDefault())) ? 1 : 0;
							int right = tagList.contains(rhs.getLabel().toLowerCase(Locale.getDefault())) ? 1 : 0;

							return (right-left);
						}
					});
				}
			}


			// Last and so strongest rule: any package in BROWSER_PACKAGE_NAMES ends up at the top,
			// keeping the order set by the earlier passes among themselves.
			Collections.sort(combined, new Comparator<AppEntry>() {
				@Override
				public int compare(AppEntry lhs, AppEntry rhs) {
					int left = Arrays.asList(BROWSER_PACKAGE_NAMES).contains(lhs.getPackageName()) ? 1 : 0;
					int right = Arrays.asList(BROWSER_PACKAGE_NAMES).contains(rhs.getPackageName()) ? 1 : 0;

					return (right-left);
				}
			});

			return combined;
		}

		protected void onAppsLoaded(final List<AppEntry> result) {
			super.onPostExecute(result);

			// The task can finish after the fragment has been detached, so views and lists are
			// touched only while it is still added.
			if (isAdded()) {
				allApps.clear();
				allApps.addAll(result);

				// Shows the full list without any keyword. A keyword typed while loading is not
				// re-applied.
				filterApps("");
				try {
					// Removes the loading footer once. On later reloads no footer is left to
					// remove.
					if (gridView.getFooterViewsCount() >= 1) {
						gridView.removeFooterView(footerView);
					}
				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * Splits the list into rows of four by ceiling division. For example, 10 apps give 10/4 = 2
	 * plus 1 for the remainder, so 3 rows of 4, 4 and 2. An empty list gives no rows.
	 */
	private List<List<AppEntry>> groupIntoRows(List<AppEntry> apps){
		int count = 4;
		int rowCount = apps.size() / count + (apps.size() % count == 0 ? 0 : 1);

		List<List<AppEntry>> rows = new ArrayList<>();
		for(int i = 0; i < rowCount; i++){
			List<AppEntry> rowList = new ArrayList<>();
			for(int j = 0; j < count && (j + i * count) < apps.size(); j++){
				rowList.add(apps.get(j + i * count));
			}
			rows.add(rowList);
		}
		return rows;
	}

	/**
	 * Builds a new order with entries from original: for each preferred package in turn, every
	 * matching entry is moved out of original and appended, then the leftovers follow in their old
	 * order. Example: preferred [b, a] and original [a, b, c] give [b, a, c]. Original is emptied
	 * of the matches as a side effect.
	 */
	private List<AppEntry> sortByPreferredPackages(List<AppEntry> original, List<String> preferred) {
		List<AppEntry> items = new ArrayList<>();

		for (int i = 0; i < preferred.size(); i++) {
			for (int j = 0; j < original.size(); j++) {
				if (preferred.get(i).equals(original.get(j).getPackageName())) {
					Logger.logError("-----よく設定されているアプリランキングから抜粋：" + original.get(j).getLabel() + "(" + original.get(j).getPackageName() + ")");
					items.add(original.get(j));
					original.remove(j);
					// Steps back after remove so the element that slid into slot j is checked too.
					// Without it, two adjacent entries of the same package would skip the second.
					j--;
				}
			}
		}
		items.addAll(original);
		return items;
	}
    /**
     * 指定したListViewのリストアイテム1つの高さを求めるメソッド
     * @param position ListViewの何番目のアイテムの高さを取得するか
     * @return レイアウトの高さ（Px）
     * */
	private int getListItemHeight(int position){
        // Passing null as convertView makes the adapter build a fresh row each call. Measuring
        // with UNSPECIFIED in both directions yields the row's natural height, with no limit from
        // its parent.
        View mView = myListView.getAdapter().getView(position, null, myListView);
        mView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		return mView.getMeasuredHeight();
	}



}
