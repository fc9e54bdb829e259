/*
 * Lets the user choose what a new home-screen shortcut should open: an installed launcher app, a
 * web address, a phone number, a mail address or an SMS recipient. The choice is handed to
 * ShortcutEditFragment. onCreateView builds an app list with a search header and an options area
 * whose tabs swap in one of four reusable form views. It then starts AppLoadTask, which fills a
 * process-wide app cache in MyApplication off the main thread and shows it through filterApps.
 * Contact pickers and the web search screen report back through onActivityResult under request
 * codes 1001 to 1004 and 1. Each accepted choice ends in nextFragment with a kind code (101 app,
 * 102 URL, 103 phone, 104 mail, 105 SMS), using newEditInstance with dbId instead of newInstance
 * when the edit flag was given.
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.search2.SearchUrls;
import jp.obtenor.app.cocoppa.shortcut.AppEntry;
import jp.obtenor.app.cocoppa.shortcut.AppItemAdapter;
import jp.obtenor.app.cocoppa.shortcut.HelpActivity;
import jp.obtenor.app.cocoppa.shortcut.SearchUrlActivity;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardMailView;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardSmsView;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardTelView;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardUrlView;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class ShortcutCreateFragment extends BaseNavigationFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton headerHelpButton;
	private View rootView;
	private LinearLayout contentContainer;
	private LinearLayout optionsPanel;
	private View optionsPanelMask;
	private ListView appList;
	private AppItemAdapter appAdapter;
	private ClearableEditText searchEdit;
	private View searchHeader;
	private View footerView;
	/**
	 * Backing list handed to appAdapter; filterApps refills it from the cached app list, so it
	 * holds only the entries matching the last search.
	 */
	private List<AppEntry> items;
	
	private ImageButton panelHelpButton;
	// URL設定
	private SetIconStandardUrlView urlView;
	private Button urlOkButton;
	private Button urlSearchButton;
	private ClearableEditText urlSearchInput;
	// 電話設定
	private SetIconStandardTelView telView;
	private Button telButton;
	// メール設定
	private SetIconStandardMailView mailView;
	private Button mailButton;
	// SMS設定
	private SetIconStandardSmsView smsView;
	private Button smsButton;
	
	private LinearLayout listTab;
	
	private LinearLayout urlTab;
	private LinearLayout telTab;
	private LinearLayout mailTab;
	private LinearLayout smsTab;
	
	private LinearLayout headerUrlTab;
	private LinearLayout headerTelTab;
	private LinearLayout headerMailTab;
	private LinearLayout headerSmsTab;
	
	private ImageView urlIcon;
	private ImageView telIcon;
	private ImageView mailIcon;
	private ImageView smsIcon;
	
	/**
	 * Set from the fragment arguments in onCreate; when true, every shortcut is passed on through
	 * newEditInstance together with dbId instead of newInstance.
	 */
	private boolean editMode = false;
	
	/**
	 * Only read when editMode is true; stays 0 when the fragment has no arguments.
	 */
	private int dbId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments both fields keep their defaults, so the screen goes down the
		// newInstance path.
		Bundle args = getArguments();
		
		if (args != null) {
			
			dbId = args.getInt("key_db_id");
			editMode = args.getBoolean("key_edit_flg");
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.createShortcut_Header), true);
		
		rootView = inflater.inflate(R.layout.shortcut_app_grid, container, false);
		appList = (ListView) rootView.findViewById(R.id.appGrid);
		contentContainer = (LinearLayout) rootView.findViewById(R.id.middlePanel);
		searchHeader = inflater.inflate(R.layout.mylist_header_search_apps, null);
		
		LinearLayout pleaseWaitFooter = (LinearLayout)inflater.inflate(R.layout.mylist_footer_please_wait_app,null);
			
        // Header and footers are added before setAdapter because older platform versions reject
        // addHeaderView once an adapter is set; the search header also takes list position 0,
        // which onItemClick skips.
        appList.addHeaderView(searchHeader);
        footerView = pleaseWaitFooter;
        // The please-wait footer is kept in footerView so onAppsLoaded can remove just that one;
        // the empty footer below stays, which is why that method looks for at least two footers.
        appList.addFooterView(footerView);
        
        appList.addFooterView(inflater.inflate(R.layout.mylist_empty_footer,null));
        
		items = new ArrayList<AppEntry>();
		appAdapter = new AppItemAdapter(getActivity(), items);
		
		appList.setAdapter(appAdapter);
		appList.setOnItemClickListener(this);
		
		searchEdit = (ClearableEditText)searchHeader.findViewById(R.id.search_apps_edittext);
		
		// Searching happens only on the keyboard action, not while typing; the keyboard is hidden
		// first, and a failure to hide it is logged without stopping the filter.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                //hideKeyboard
                try {
            		MyApplication.hideKeyboard(v);
            	} catch (Exception e) {
            		Logger.logWarning(e);
            	}
            	
            	String query = searchEdit.getText().toString();
            	
                filterApps(query);
                
                return true;
            }
        });

		headerHelpButton = (ImageButton)searchHeader.findViewById(R.id.btn_help);
		headerHelpButton.setOnClickListener(this);
		
		// The list tab icon in the search header is shown in its off state; in this header only
		// the URL, phone, mail and SMS tabs and the help button get listeners.
		ImageView listIcon = (ImageView)searchHeader.findViewById(R.id.icon_app_list);
		listIcon.setImageResource(R.drawable.icon_menu_app_off);
		
		// Each form view is built once here and kept, so text typed into a form survives switching
		// tabs; showPanel only moves these same instances in and out of optionsPanel.
		urlView = new SetIconStandardUrlView(getActivity(), null);
		urlOkButton = (Button)urlView.findViewById(R.id.btn_url_ok);
		urlOkButton.setOnClickListener(this);
		urlSearchButton = (Button)urlView.findViewById(R.id.btn_search);
		urlSearchButton.setOnClickListener(this);
		urlSearchInput = (ClearableEditText)urlView.findViewById(R.id.search_bar_input);
		
		telView = new SetIconStandardTelView(getActivity(), null);
		telButton = (Button)telView.findViewById(R.id.btn_tel_ok);
		telButton.setOnClickListener(this);
		
		mailView = new SetIconStandardMailView(getActivity(), null);
		mailButton = (Button)mailView.findViewById(R.id.btn_mail_ok);
		mailButton.setOnClickListener(this);
		
		smsView = new SetIconStandardSmsView(getActivity(), null);
		smsButton = (Button)smsView.findViewById(R.id.btn_sms_ok);
		smsButton.setOnClickListener(this);
		
		optionsPanel = (LinearLayout) contentContainer.findViewById(R.id.optionsPanel);
		optionsPanelMask = contentContainer.findViewById(R.id.optionsPanelMask);
		
		panelHelpButton = (ImageButton)contentContainer.findViewById(R.id.btn_help);
		panelHelpButton.setOnClickListener(this);
		
		listTab = (LinearLayout)contentContainer.findViewById(R.id.app_btn);
		listTab.setOnClickListener(this);
		
		urlTab = (LinearLayout)contentContainer.findViewById(R.id.url_btn);
		urlTab.setOnClickListener(this);
		urlIcon = (ImageView)contentContainer.findViewById(R.id.url_icon);
		telTab = (LinearLayout)contentContainer.findViewById(R.id.tel_btn);
		telTab.setOnClickListener(this);
		telIcon = (ImageView)contentContainer.findViewById(R.id.tel_icon);
		mailTab = (LinearLayout)contentContainer.findViewById(R.id.mail_btn);
		mailTab.setOnClickListener(this);
		mailIcon = (ImageView)contentContainer.findViewById(R.id.mail_icon);
		smsTab = (LinearLayout)contentContainer.findViewById(R.id.sms_btn);
		smsTab.setOnClickListener(this);
		smsIcon = (ImageView)contentContainer.findViewById(R.id.sms_icon);
		
		// The search header repeats the URL, phone, mail and SMS tabs under the same ids as the
		// options area, so both sets are wired and onClick treats each pair alike.
		headerUrlTab = (LinearLayout)searchHeader.findViewById(R.id.url_btn);
		headerUrlTab.setOnClickListener(this);
		headerTelTab = (LinearLayout)searchHeader.findViewById(R.id.tel_btn);
		headerTelTab.setOnClickListener(this);
		headerMailTab = (LinearLayout)searchHeader.findViewById(R.id.mail_btn);
		headerMailTab.setOnClickListener(this);
		headerSmsTab = (LinearLayout)searchHeader.findViewById(R.id.sms_btn);
		headerSmsTab.setOnClickListener(this);
		
		// Loads with an empty query, so every launcher app is kept; rows appear once onAppsLoaded
		// runs on the main thread.
		new AppLoadTask(getActivity(), "").execute();
		
		// The picker listeners are set on the form views, so this must run after those views are
		// created above.
		setPhoneBookListeners();
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Code 1001 comes from the phone form's picker; the picked URI is resolved to a name and
		// number, and if none comes back an error dialog says there is no phone number.
		if (requestCode == 1001) {
			// TEL
			if (intent != null) {
				
				Uri result = intent.getData();
				
				Pair<String, String> info = AppUtils.getContactNameAndPhone(getActivity().getContentResolver(), result);
				
				if (info != null) {
					telView.setData(info.first, info.second);
				} else {
					// ダイアログを表示
					showSingleButtonDialog(getString(R.string.error_dialog_title), getString(R.string.noPhoneNumber_Message), getString(R.string.ok_button_text), new MessageDialogFragment(null));
				}
			}
		} else if (requestCode == 1002) {
			// MAIL
			if (intent != null) {
				
				Uri result = intent.getData();
				
				// For 1002 the contact name is read first and the e-mail address is then looked up
				// by that name; the form is filled only when both are non-empty, otherwise nothing
				// happens.
				String contactName = AppUtils.getContactName(getActivity().getContentResolver(), result);
				String contactEmail = AppUtils.getContactEmail(getActivity().getContentResolver(), contactName, false);
				
				if (!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(contactEmail)) {
					mailView.setData(contactName, contactEmail);
				}
				
			}
		} else if (requestCode == 1003) {
			// SMS(電話番号)
			if (intent != null) {

				Uri result = intent.getData();

				// The SMS phone pick (1003) works like 1001 but leaves the form unchanged, with no
				// dialog, when no number is found.
				Pair<String, String> info = AppUtils.getContactNameAndPhone(getActivity().getContentResolver(), result);

				if (info != null) {
					smsView.setData(info.first, info.second);
				}
			}
		} else if (requestCode == 1004) {
			// SMS(メールアドレス)
			if (intent != null) {
				
				Uri result = intent.getData();
				
				// 1004 fills the SMS form with a name and e-mail address the same way 1002 fills
				// the mail form.
				String contactName = AppUtils.getContactName(getActivity().getContentResolver(), result);
				String contactEmail = AppUtils.getContactEmail(getActivity().getContentResolver(), contactName, false);
				
				if (!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(contactEmail)) {
					smsView.setData(contactName, contactEmail);
				}
				
			}
		} else if (requestCode == 1) {
			
			// Code 1 is the web search screen; on RESULT_OK its extras carry the page title and
			// URL, which become a URL shortcut (kind 102) with the default URL icon, while any
			// other result does nothing.
			if (resultCode == Activity.RESULT_OK) {
				
				Bundle b = intent.getExtras();
				String name = b.getString("key_title");
				String url = b.getString("key_url");
				
				if (editMode) {
					nextFragment(ShortcutEditFragment.newEditInstance(name, url, "NULL", "NULL", 102, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_url), true, dbId));
				} else {
					nextFragment(ShortcutEditFragment.newInstance(name, url, "NULL", "NULL", 102, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_url)));
				}
			}
			
		}
	}

	/**
	 * 整合性チェックとボタンタップ処理
	 */
	@Override
	public void onClick(View v) {
		Intent i = null;
		
		// Both help buttons, one in the list header and one in the options area, open the same
		// help screen.
		if (v == headerHelpButton || v == panelHelpButton) {
			//ヘルプ表示
			i = new Intent(getActivity(), HelpActivity.class);
			startActivity(i);
		} else if (v == listTab) {
			// Tabs map to panel codes: 3333 app list, 4444 URL, 5555 phone, 6666 mail, 7777 SMS.
			showPanel(3333);
		} else if (v == urlTab || v == headerUrlTab) {
			showPanel(4444);
		} else if (v == telTab || v == headerTelTab) {
			showPanel(5555);
		} else if (v == mailTab || v == headerMailTab) {
			showPanel(6666);
		} else if (v == smsTab || v == headerSmsTab) {
			showPanel(7777);
		} else if (v == urlSearchButton) {
			// Webサイトの検索
			String query = urlSearchInput.getText().toString();
			
			// An empty query stops here with a dialog; otherwise the query is turned into a search
			// URL and SearchUrlActivity is started for result code 1, which onActivityResult
			// finishes.
			if (TextUtils.isEmpty(query)) {
				showSingleButtonDialog(getString(R.string.error_dialog_title), getString(R.string.validateWebSearch), "OK", new MessageDialogFragment(null));
			} else {
				MyApplication.hideKeyboard(v);
				String url = SearchUrls.buildSearchUrl(query);
				Intent intent = new Intent(getActivity(), SearchUrlActivity.class);
				intent.putExtra("key_url", url);
				startActivityForResult(intent, 1);
			}
		} else if (v == urlOkButton) {
			// URLチェック
			if (urlView.isAddressEmpty()) {
				showSingleButtonDialog(getString(R.string.noUrlError_Title), getString(R.string.validateWebSearch), getString(R.string.ok_button_text), new MessageDialogFragment(null));
			} else {
				String title = urlView.getName();
				String url = urlView.getAddress();
				
				// The text "NULL" goes in the slots a kind does not fill: package and class for
				// URL, phone, mail and SMS shortcuts, and the URL slot for apps.
				if (editMode) {
					nextFragment(ShortcutEditFragment.newEditInstance(title, url, "NULL", "NULL", 102, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_url), true, dbId));
				} else {
					nextFragment(ShortcutEditFragment.newInstance(title, url, "NULL", "NULL", 102, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_url)));
				}
				
			}
		} else if (v == telButton) {
			// 電話のチェック
			if (telView.isNumberEmpty()) {
				showSingleButtonDialog(getString(R.string.noUrlError_Title), getString(R.string.validateWebSearch), getString(R.string.ok_button_text), new MessageDialogFragment(null));
			} else {
				String phoneName = telView.getName();
				String phoneNumber = telView.getNumber();
				
				if (editMode) {
					nextFragment(ShortcutEditFragment.newEditInstance(phoneName, phoneNumber, "NULL", "NULL", 103, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_phone), true, dbId));
				} else {
					nextFragment(ShortcutEditFragment.newInstance(phoneName, phoneNumber, "NULL", "NULL", 103, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_phone)));
				}
				
			}
		} else if (v == mailButton) {
			// メールのチェック
			if (mailView.isAddressEmpty()) {
				showSingleButtonDialog(getString(R.string.noUrlError_Title), getString(R.string.validateWebSearch), getString(R.string.ok_button_text), new MessageDialogFragment(null));
			} else {
				String mailName = mailView.getName();
				String mailAddress = mailView.getAddress();
				
				if (editMode) {
					nextFragment(ShortcutEditFragment.newEditInstance(mailName, mailAddress, "NULL", "NULL", 104, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_mail), true, dbId));
				} else {
					nextFragment(ShortcutEditFragment.newInstance(mailName, mailAddress, "NULL", "NULL", 104, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_mail)));
				}
				
			}
		} else if (v == smsButton) {
			// SMSのチェック
			if (smsView.isAddressEmpty()) {
				showSingleButtonDialog(getString(R.string.noUrlError_Title), getString(R.string.validateWebSearch), getString(R.string.ok_button_text), new MessageDialogFragment(null));
			} else {
				String smsName = smsView.getName();
				// The SMS form's address is passed as the shortcut value; it can hold a number
				// from picker 1003 or an e-mail address from picker 1004.
				String smsNumber = smsView.getAddress();
				
				if (editMode) {
					nextFragment(ShortcutEditFragment.newEditInstance(smsName, smsNumber, "NULL", "NULL", 105, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_sms), true, dbId));
				} else {
					nextFragment(ShortcutEditFragment.newInstance(smsName, smsNumber, "NULL", "NULL", 105, BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_sms)));
				}
				
			}
		}
	}
	
	/**
	 * リストの要素をタップ
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			// Position 0 is the search header, so only later rows are taken; getItem on the list's
			// own adapter counts that header, so the position maps straight to an entry.
			if (position > 0) {
				// A footer row yields no entry and throws below; that, like any failure reading
				// the icon, is caught by the empty handler, so the click has no effect.
				AppEntry appEntry = (AppEntry)appList.getAdapter().getItem(position);
				
				// The icon is read from the app's own resources using the resource id stored when
				// the list was loaded.
				Bitmap bmp = getAppIcon(appEntry.getPackageName(), appEntry.getIconResource());
				if (editMode) {
					nextFragment(ShortcutEditFragment.newEditInstance(appEntry.getLabel(), "NULL", appEntry.getPackageName(), appEntry.getClassName(), 101, bmp, true, dbId));
				} else {
					nextFragment(ShortcutEditFragment.newInstance(appEntry.getLabel(), "NULL", appEntry.getPackageName(), appEntry.getClassName(), 101, bmp));
				}
				
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * 各種フォームのアドレス帳リスナーをセット
	 */
	private void setPhoneBookListeners() {
		
		// TEL
		telView.setPhoneBookClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MyApplication.hideKeyboard(v);
				
				// The phone picker asks for a phone data row, so the returned URI points at a
				// single number that getContactNameAndPhone can read.
				Intent contactPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				startActivityForResult(Intent.createChooser(contactPickerIntent, ""), 1001);
			}
		});
		
		// MAIL
		mailView.setPhoneBookClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyApplication.hideKeyboard(v);
				
				// The mail picker returns a whole contact instead, which is why result 1002 has to
				// look up the address by name.
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(Intent.createChooser(contactPickerIntent, ""), 1002);
			}
		});
		
		// SMS
		smsView.setPhoneBookClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// The SMS form first asks how to pick: the right button opens the phone picker
				// (1003), the left one the contact picker used for an e-mail address (1004).
				showDoubleButtonDialog(getString(R.string.noSmsError_Title), getString(R.string.noSmsError_Message), getString(R.string.letterError_send) , getString(R.string.letterError_tel), new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
					
					@Override
					public void onClickRightButton() {
						
						MyApplication.hideKeyboard(v);
						
						Intent contactPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
						contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						startActivityForResult(Intent.createChooser(contactPickerIntent, ""), 1003);
						
					}
					
					@Override
					public void onClickLeftButton() {
						
						MyApplication.hideKeyboard(v);
						
						Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(Intent.createChooser(contactPickerIntent, ""), 1004);
						
					}
				}));
			}
		});
		
	}
	
	/**
	 * パネルの切り替え
	 * @param panelCode
	 */
	private void showPanel(int panelCode) {
		
		// Each form code shows the options area, hides the app list, highlights only its own tab
		// icon and leaves its own form view alone in optionsPanel; 3333 empties the panel and
		// returns to the list.
		switch (panelCode) {
		case 3333:
			
			// A view can have only one parent, so the previous form must be removed before another
			// is added, and removal frees that form to be added again later.
			if (optionsPanel.getChildCount() > 0) {
				optionsPanel.removeAllViews();
			}
			
			contentContainer.setVisibility(View.GONE);
			appList.setVisibility(View.VISIBLE);
			break;
		case 4444:
			
			optionsPanelMask.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.VISIBLE);
			appList.setVisibility(View.GONE);
			
			// Iconを変える
			urlIcon.setImageResource(R.drawable.tab_highlight_url);
			telIcon.setImageResource(R.drawable.icon_phone);
			mailIcon.setImageResource(R.drawable.icon_mail);
			smsIcon.setImageResource(R.drawable.icon_sms);
			
			
			if (optionsPanel.getChildCount() > 0) {
				optionsPanel.removeAllViews();
			}
			
			optionsPanel.addView(urlView);
			break;
		case 5555:
			optionsPanelMask.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.VISIBLE);
			appList.setVisibility(View.GONE);
			
			// Iconを変える
			urlIcon.setImageResource(R.drawable.icon_url);
			telIcon.setImageResource(R.drawable.tab_highlight_phone);
			mailIcon.setImageResource(R.drawable.icon_mail);
			smsIcon.setImageResource(R.drawable.icon_sms);
			
			
			// Cleared without the child-count check used by the other cases; removeAllViews on an
			// empty panel ends in the same state.
			optionsPanel.removeAllViews();
			optionsPanel.addView(telView);
			
			break;
		case 6666:
			
			optionsPanelMask.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.VISIBLE);
			appList.setVisibility(View.GONE);
			
			// Iconを変える
			urlIcon.setImageResource(R.drawable.icon_url);
			telIcon.setImageResource(R.drawable.icon_phone);
			mailIcon.setImageResource(R.drawable.tab_highlight_mail);
			smsIcon.setImageResource(R.drawable.icon_sms);
			
			
			if (optionsPanel.getChildCount() > 0) {
				optionsPanel.removeAllViews();
			}
			
			optionsPanel.addView(mailView);
			
			break;
			
		case 7777:
			
			optionsPanelMask.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.VISIBLE);
			appList.setVisibility(View.GONE);
			
			// Iconを変える
			urlIcon.setImageResource(R.drawable.icon_url);
			telIcon.setImageResource(R.drawable.icon_phone);
			mailIcon.setImageResource(R.drawable.icon_mail);
			smsIcon.setImageResource(R.drawable.tab_highlight_sms);
			
			
			if (optionsPanel.getChildCount() > 0) {
				optionsPanel.removeAllViews();
			}
			
			optionsPanel.addView(smsView);
			
			
			break;
			
		default:
			break;
		}
		
	}
	
	
	
	private void filterApps(String query) {
	    // The search reads the cache MyApplication holds, not the adapter, so both narrowing and
	    // widening a query start from the full list.
	    List<AppEntry> allEntries = MyApplication.getShortcutItems();

	    //clear current list
	    if (allEntries != null && allEntries.size() !=0) {
	        
	    	items.clear();
	        appAdapter.clear();
	        for (AppEntry entry: allEntries) {
	        	if (entry != null) {
	        		// Matching is a case-insensitive substring test: "ma" keeps "Maps" and
	        		// "Gmail", and the empty string keeps every entry.
	        		if (entry.getLabel().toLowerCase().contains(query.toLowerCase())) {
	        			items.add(entry);
	        		}
	        	}
	        }
	        
	        appAdapter.notifyDataSetChanged();
	        
	    } else {
	    	
	    	// With no cached apps the list is emptied and a new load started; its onAppsLoaded
	    	// calls back into this method with an empty query.
	    	if (appAdapter != null)
	    		appAdapter.clear();
	    	
	        items.clear();
	        new AppLoadTask(getActivity(), "").execute();
	        
	    }
	    

	}
	
	public Bitmap getAppIcon(String packageName, int iconResource) {
		
		PackageManager pm = getActivity().getPackageManager();
		
		// pm.getDrawable returns null when the resource is not found. That throws, and
		// onItemClick catches the exception. A drawable that is not a BitmapDrawable is drawn
		// onto a new bitmap.
		Drawable icon = pm.getDrawable(packageName, iconResource, null);
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable)icon).getBitmap();
		}
		// The new bitmap takes the drawable's own size, e.g. a 144 by 144 icon yields a 144 by 144
		// ARGB bitmap, and setBounds makes the drawable fill all of it.
		Bitmap bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		
		return bmp;
	}
	
	/**
	 * Loads the launcher app list in the background and, back on the main thread, shows it through
	 * filterApps; as an inner class it reaches the fragment's list and adapter directly. The query
	 * narrows labels while loading, and both callers here pass an empty one.
	 */
	class AppLoadTask extends AsyncTask<Void, Void, List<AppEntry>> {
		private Context context;
		private String query;
		
		public AppLoadTask(Context context,String query)
		{
			this.query = query;
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {}

		@Override
		protected List<AppEntry> doInBackground(Void... voids) {
			return loadApps(voids);
		}

		@Override
		protected void onPostExecute(List<AppEntry> items) {
			// The loaded list is not used directly: onAppsLoaded reads the same data back from the
			// MyApplication cache through filterApps.
			onAppsLoaded(items);
		}
		
		/**
		 * アプリリストの取得
		 */
		protected List<AppEntry> loadApps(Void... voids) {
			
			List<AppEntry> itemList;
			
			// The package manager is queried only when the cache is missing or empty; after one
			// successful load every later task returns the cached list at once.
			if (MyApplication.getShortcutItems() == null || MyApplication.getShortcutItems().size() <= 0) {
				
				itemList = new ArrayList<AppEntry>();
				
				try {
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					PackageManager pm = context.getPackageManager();
					// Lists every activity shown in the launcher, so an app with several launcher
					// activities gives several entries, each with its own class name.
					List<ResolveInfo> availables = pm.queryIntentActivities(intent, 0);
					for (ResolveInfo resolveInfo : availables) {
						
						// Entries whose label lacks the query, compared case-insensitively, are
						// skipped, as are null results and entries missing a name, package or
						// class.
						if (resolveInfo != null && resolveInfo.loadLabel(pm).toString().toLowerCase().contains(query.toLowerCase())) {
							
							String name = resolveInfo.loadLabel(pm).toString();
							String packageName = resolveInfo.activityInfo.packageName;
							String className = resolveInfo.activityInfo.name;
							int iconResource = resolveInfo.getIconResource();
							
							if (name != null && packageName != null && className != null) {
								
								AppEntry item = new AppEntry();
								item.setLabel(name);
								item.setPackageName(packageName);
								item.setClassName(className);
								item.setIconResource(iconResource);
								
								itemList.add(item);
							}
						}
					}
					
					// 並び替え
					Collections.sort(itemList, new Comparator<AppEntry>() {
						
						@Override
						public int compare(AppEntry lhs, AppEntry rhs) {
							return compareEntries(lhs, rhs);
						}
						
						public int compareEntries(AppEntry a, AppEntry b) {
							return a.getLabel().compareTo(b.getLabel());
						}
					});
					
					// The cache is written only after the full load and sort; if anything throws,
					// the exception is swallowed and whatever was collected is returned without
					// being cached, so the next task queries again.
					MyApplication.setShortcutItems(itemList);
				} catch(Exception e) {
				}
				
			} else {
				itemList = MyApplication.getShortcutItems();
			}
			
			return itemList;
		}

		/**
		 * アプリリストの表示
		 */
		protected void onAppsLoaded(List<AppEntry> appEntries) {
			// AsyncTask's own onPostExecute does nothing by default, so this call does not change
			// the result.
			super.onPostExecute(appEntries);
			
			// Shows the full cached list through the same path the search uses.
			filterApps("");
			
			try {
				// Two footers means the please-wait footer is still attached; removing it leaves
				// one, so a later load skips this removal.
				if (appList.getFooterViewsCount() >= 2)
					appList.removeFooterView(footerView);
			} catch (Exception e) {}
		}
	}
	
}
