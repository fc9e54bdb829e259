/*
 * Lets the user choose what a gesture will launch, and saves that choice with ThemerPrefs. The
 * gesture is identified by an id passed in the launch bundle. Three tabs switch between panels: a
 * list of built-in actions read from a content provider, a grid of installed apps grouped by first
 * letter with an alphabet index bar, and shortcut sources such as contacts, phone, mail, messaging
 * apps, bookmarks, maps and any shortcut-creating activity. Most pickers end by filling
 * selectedItem and the preview area, and OK turns selectedItem into a LaunchEntry and returns its
 * intent. The app list comes from the application's launcher observer, and messageHandler regroups
 * it on the main thread.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.AppComparators;
import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.LauncherContract;
import jp.obtenor.app.cocoppa.home.PagedViewIcon;
import jp.obtenor.app.cocoppa.home.ShortcutInfo2;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.DensityUtil;
import jp.obtenor.app.cocoppa.home.dialog.AppChooserDialog;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.dialog.ContactShortcutDialog;
import jp.obtenor.app.cocoppa.home.dialog.DialogItem;
import jp.obtenor.app.cocoppa.home.dialog.DialogItemAdapter;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.session.UsageTracker;
import jp.obtenor.app.cocoppa.home.themestore.ConfirmDialog2;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.ui.GridViewWithHeaderAndFooter;
import jp.obtenor.app.cocoppa.home.ui.quickscroll.IndexScroll;
import jp.obtenor.app.cocoppa.home.ui.quickscroll.SectionAdapter;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardUrlView;

/**
 * Listens for clicks on tabs, options and buttons, for row clicks in the built-in action list, and
 * for app-list changes from the launcher observer.
 */
public class GestureLinkActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Observer {

	
	
	private static final String TAG = GestureLinkActivity.class.getSimpleName();
	private Bundle savedState;

	/**
	 * Key under which ThemerPrefs reads and writes the gesture action. -1 means no id arrived, and
	 * onCreate then finishes at once.
	 */
	private int selectedId = -1;
	private String gestureName;
	/**
	 * Drawable shown as the gesture preview, read from the bundle key key_activity_name.
	 */
	private int iconResId;
	private ClickableImageView iconPreview;
	private ImageView previewImage;
	private TextView labelView;
	private ListView listView;

	private ActionListAdapter actionAdapter;

	
	/**
	 * Replaced by loadThemerActions each time an ActionListAdapter is built. A list position
	 * equals the adapter row position.
	 */
	protected List<ActionItem> themerActions;

	private LayoutInflater inflater;
	
	private int iconSize;
	private int textColor;


	private RelativeLayout headerLayout;
	
	//sideTab
	private LinearLayout tabThemer;
	private LinearLayout tabPages;
	private LinearLayout tabShortcuts;
	private LinearLayout pagesPanel;
	private LinearLayout shortcutsPanel;
	private LinearLayout themerPanel;
	
	private LinearLayout contactOption;
	private LinearLayout phoneOption;
	private LinearLayout mailOption;
	private LinearLayout recommendedOption;
	private LinearLayout chromeOption;
	private LinearLayout mapOption;
	private LinearLayout allAppsOption;
	//Icon mode
	private RelativeLayout gridContainer;
	private GridViewWithHeaderAndFooter gridView;
	protected AppGridAdapter gridAdapter;
	/**
	 * Created lazily by rebuildAlphaIndex, with one TextView child per entry of groupNames in the
	 * same order, so child index i is group index i.
	 */
	private LinearLayout alphaIndexBar;
	private IndexScroll quickScroll;
	/**
	 * Flat cell list built by fillGrid from captions, fillers and apps, in groupNames order.
	 */
	private ArrayList<GridItem> gridItems;
	/**
	 * Snapshot of the launcher's items and the source that rebuildGroups groups.
	 */
	private ArrayList<AppInfo> allApps;
	/**
	 * Compared by size with allApps in onResume to decide whether a regroup is needed.
	 */
	private ArrayList<AppInfo> sortedApps;
	private ArrayList<AppInfo> pendingApps;
	
	//create shortcut
	private AppInfo selectedItem;
	private LinearLayout emptyLayout ;
	private Button okButton;
	private Button cancelButton;
	private ProgressBar progressBar;
	private RelativeLayout contentLayout;
	private Releasable releasable;
  
	

	/**
	 * updateTabs treats any value other than 1 or 2 as the themer tab.
	 */
	private int tabMode = 0;//0:theme 1:pages 2:shortcuts
	/**
	 * addToGroup binary-searches each group with this comparator, so it must not change while
	 * groups are being built.
	 */
	private Comparator<AppInfo> comparator = AppComparators.ALPHABETICAL;
	/**
	 * Orders the most recently used app first: a larger last-used time compares as smaller. For
	 * example, times 500 and 300 give -1, so the app used at 500 sorts first. If either package
	 * name is empty, the pair compares equal.
	 */
	public Comparator<AppInfo> sortByUsageComparator = new Comparator<AppInfo>(){
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			int i = 0;
			if ( !TextUtils.isEmpty(lhs.getPackageName()) && !TextUtils.isEmpty(rhs.getPackageName())) {
				long m = UsageTracker.getInstance(GestureLinkActivity.this).getLastUsedTime(lhs.getPackageName(), lhs.getTitle().toString());
				long n = UsageTracker.getInstance(GestureLinkActivity.this).getLastUsedTime(rhs.getPackageName(), rhs.getTitle().toString());

				if (m < n) {
					i = 1;
				} else if (m > n) {
					i = -1;
				}
			}
			return i;
		}
	};
	private String selectedLabel ="";
	private ArrayList<AppInfo> selectedItems = new ArrayList<AppInfo>();
	private String selectedClassName = "";
	private boolean hasPendingResult = false;
	private ArrayList<String> pendingNames = new ArrayList<String>();
	private String lastTag = "";
	/**
	 * Set just before this screen starts a shortcut-creation activity, so that the onPause it
	 * causes does not finish the screen. Cleared in onResume and when result 1988 arrives.
	 */
	private boolean isLaunchingActivity = false;
	/**
	 * Maps a group key, an uppercase A–Z letter or "#", to its group. groupNames holds the same
	 * keys and is sorted after each rebuild.
	 */
	private HashMap<String, AlphaGroup> alphaGroups= new HashMap<String, AlphaGroup>();
	private ArrayList<String> groupNames= new ArrayList<String>();
	/**
	 * items stays in comparator order. position is the index of the group's caption in gridItems;
	 * fillGrid sets it and the quick scroller reads it.
	 */
	private class AlphaGroup{
		ArrayList<AppInfo> items;
		String letter;
		int position;
	}
	/**
	 * Set when a new group key appears, so the index bar is rebuilt on the next message 0 or 100.
	 */
	private boolean needsIndexRebuild; 
	
	/**
	 * Every activity that answers ACTION_CREATE_SHORTCUT, loaded on the first visit to the
	 * shortcuts tab. The map, recommended and all lists are derived from it.
	 */
	private List<ResolveInfo> resolvedActivities;
	private List<ResolveInfo> mapActivities;
	private List<ResolveInfo> recommendedActivities;
	/**
	 * First visible grid position, restored after fillGrid swaps the adapter.
	 */
	private int scrollPosition = 0;
	private List<ResolveInfo> allActivities;
	/**
	 * Built on the main thread together with the activity, so the runnables posted to it run
	 * there.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Package name of the stored gesture action. refreshSelection compares it with action display
	 * names to check a row.
	 */
	String currentPackage = "";

	/**
	 * viewType 0 is an app cell, 1 a group caption and 2 a filler cell. Only 0 binds an icon.
	 */
	private class GridItem{
		public AppInfo item;
		public int viewType;
	}
	/**
	 * Receives the results of ContactShortcutDialog. Each callback shows the chosen name in place
	 * of the icon preview and replaces selectedItem, which OK then saves.
	 */
	public ContactShortcutDialog.ShortcutListener shortcutCallback = new ContactShortcutDialog.ShortcutListener() {
		
		@Override
		public void onTelShortcut(Intent intent) {
			Bitmap mLastIcon = (Bitmap) intent.getParcelableExtra("android.intent.extra.shortcut.ICON");
			// When createShortcutInfo returns null, the current selection is left unchanged.
			ShortcutInfo2 c = ((MyApplication)getApplication()).getHomeEventReceiver().createShortcutInfo(GestureLinkActivity.this, intent, null);
			if (c != null) {
				c.intent.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				c.intent.putExtra("android.intent.extra.shortcut.NAME", intent.getStringExtra("android.intent.extra.shortcut.NAME"));
				c.intent.putExtra("android.intent.extra.shortcut.ICON", (Bitmap)intent.getParcelableExtra("android.intent.extra.shortcut.ICON"));
				previewImage.setVisibility(View.GONE);
				labelView.setVisibility(View.VISIBLE);
				labelView.setText(intent.getStringExtra("android.intent.extra.shortcut.NAME"));
				selectedItem = new AppInfo();
				selectedItem.intent = intent;
				selectedItem.title = intent.getStringExtra("android.intent.extra.shortcut.NAME");
				
			}
		}

		@Override
		public void onMailShortcut(Intent intent) {
			ShortcutInfo2 c = ((MyApplication)getApplication()).getHomeEventReceiver().createShortcutInfo(GestureLinkActivity.this, intent, null);
			Bitmap mLastIcon = (Bitmap) intent.getParcelableExtra("android.intent.extra.shortcut.ICON");
			if (c != null) {
				c.intent.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				c.intent.putExtra("android.intent.extra.shortcut.NAME", intent.getStringExtra("android.intent.extra.shortcut.NAME"));
				c.intent.putExtra("android.intent.extra.shortcut.ICON", (Bitmap)intent.getParcelableExtra("android.intent.extra.shortcut.ICON"));

				previewImage.setVisibility(View.GONE);
				labelView.setVisibility(View.VISIBLE);
				labelView.setText(intent.getStringExtra("android.intent.extra.shortcut.NAME"));
				
				selectedItem = new AppInfo();
				selectedItem.intent = intent;
				selectedItem.title = intent.getStringExtra("android.intent.extra.shortcut.NAME");
			}
		}

		@Override
		public void onContactShortcut(Intent intent) {
			// Wraps the dialog's shortcut in an intent aimed at the launcher component, so the
			// selection stores the wrapper and not the contact intent itself.
			Intent shortcutIntent = buildShortcutIntent(intent);

			if (intent != null) {
				shortcutIntent.getStringExtra("HOTSPOT_APP_NAME");
				// The name comes from the wrapper's extra, which buildShortcutIntent copies from
				// EXTRA_SHORTCUT_NAME.
				String name = shortcutIntent.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");

				previewImage.setVisibility(View.GONE);
				labelView.setVisibility(View.VISIBLE);
				labelView.setText(name);
				
				selectedItem = new AppInfo();
				selectedItem.intent = shortcutIntent;
				selectedItem.title = name;
			}
		}
	};
	
	/**
	 * Handles three codes on the main thread. Code 0 refreshes the grid and first rebuilds the
	 * index bar if a group was added. Code 3 highlights index letters arg1 to arg2 and is sent
	 * from the scroll listener's worker threads. Code 100 regroups allApps after the app list
	 * changes.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if(needsIndexRebuild){
					rebuildAlphaIndex();
					needsIndexRebuild = false;
				}
				gridAdapter.notifyDataSetChanged();

			} else if(msg.what==3){				
				highlightIndexRange(msg.arg1, msg.arg2);
				
			} else if(msg.what==100){
				rebuildGroups();
				// gridContainer stays null when onCreate returned early, so the index bar is
				// rebuilt only once the grid views exist.
				if(needsIndexRebuild && gridContainer != null){
					rebuildAlphaIndex();
					needsIndexRebuild = false;
				}
			}
		}
	};


	/**
	 * One row of the built-in action list. title, displayName and the intent URI come from the
	 * provider. displayName is both shown and matched against the stored package name.
	 */
	private static class ActionItem
	{
		String title;
		Intent intent;
		String displayName;
		
		private ActionItem(String title,String displayName, Intent intent)
		{
			this.title = title;
			this.intent = intent;
			this.displayName = displayName;
		}
	}
	
	/**
	 * Run once from onDestroy if a holder has been set.
	 */
	public interface Releasable {
		public  void release();
	}

	/**
	 * Every value travels in a Bundle under the extra "data", which onCreate reads back with the
	 * same keys. An id of -1 makes onCreate finish at once. res is the drawable shown as the
	 * gesture preview.
	 */
	public static Intent createIntent(Activity context, int id, String name, int res) {
		Intent intent = new Intent(context, GestureLinkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("key_id", id);
		bundle.putString("key_gesture_name", name);
		bundle.putInt("key_activity_name", res);
		intent.putExtra("data", bundle);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panel_gesture_navigation2);
		
		AppLog.debug(TAG,"onCreate");

		//Icon mode
		allApps = new ArrayList<AppInfo>();
		sortedApps = new ArrayList<AppInfo>();
		pendingApps = new ArrayList<AppInfo>();
		// Seeds the app list from the observer's last items. If this throws, the lists stay empty
		// and update() fills them later on type 0.
		try{
			allApps.addAll(((MyApplication)getApplication()).getLauncherObserver().getLastItems());
			sortedApps.addAll(allApps);
		}catch(Exception e){
			
		}
		
		// Mode 0 selects the alphabetical comparator. It must be set before rebuildGroups, which
		// binary-searches with it.
		setSortMode(0);				
		// Groups and grid cells are built before the views are looked up. fillGrid only posts its
		// adapter swap to uiHandler, so the swap runs after onCreate has set gridView. The
		// launcher observer registration that follows is undone in onDestroy.
		rebuildGroups();
		fillGrid(true);		

		((MyApplication)getApplication()).getLauncherObserver().addObserver(this);
	
		savedState = savedInstanceState;
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//色指定
		textColor = getResources().getColor(jp.obtenor.app.ccplcommon.R.color.float_menu_text);

		// The gesture preview image does not react to touches here.
		iconPreview = (ClickableImageView)findViewById(R.id.imgPreview);
		iconPreview.setOnTouchListener(null);
		previewImage = (ImageView)findViewById(R.id.appImage);
		
		labelView = (TextView)findViewById(R.id.appLabel);
		
		
		headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
		emptyLayout = (LinearLayout) findViewById(R.id.empty);
		pagesPanel = (LinearLayout) findViewById(R.id.pagesPanel);
		shortcutsPanel = (LinearLayout) findViewById(R.id.shortcutsPanel);
		themerPanel = (LinearLayout) findViewById(R.id.themerPanel);
		
		
		tabPages = (LinearLayout) findViewById(R.id.tabPages);
		tabPages.setOnClickListener(this);
		tabShortcuts = (LinearLayout) findViewById(R.id.tabShortcuts);
		tabShortcuts.setOnClickListener(this);
		tabThemer = (LinearLayout) findViewById(R.id.tabThemer);
		tabThemer.setVisibility(View.VISIBLE);
		tabThemer.setOnClickListener(this);
		
		contactOption = (LinearLayout) findViewById(R.id.contactOption);
		contactOption.setOnClickListener(this);
		phoneOption = (LinearLayout) findViewById(R.id.phoneOption);
		phoneOption.setOnClickListener(this);
		mailOption = (LinearLayout) findViewById(R.id.mailOption);
		mailOption.setOnClickListener(this);
		recommendedOption = (LinearLayout) findViewById(R.id.recommendedOption);
		recommendedOption.setOnClickListener(this);
		chromeOption = (LinearLayout) findViewById(R.id.chromeOption);
		chromeOption.setOnClickListener(this);
		mapOption = (LinearLayout) findViewById(R.id.mapOption);
		mapOption.setOnClickListener(this);
		allAppsOption = (LinearLayout) findViewById(R.id.allAppsOption);
		allAppsOption.setOnClickListener(this);

		cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		okButton = (Button)findViewById(R.id.okButton);
		okButton.setOnClickListener(this);

		progressBar = (ProgressBar)findViewById(R.id.previewProgress);
		contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);

		AppLog.debug(TAG, "1");
		
		// Without the data bundle no gesture state is read, selectedId stays -1, and the tabs keep
		// their layout defaults.
		Bundle bundle = getIntent().getBundleExtra("data"); 
		if (bundle != null) {
			selectedId = bundle.getInt("key_id", -1);
			gestureName = bundle.getString("key_gesture_name", "");
			iconResId = bundle.getInt("key_activity_name", 0);
			IntentUtil.LaunchEntry action = ThemerPrefs.getGestureAction(selectedId);

			// An id of -1, passed or defaulted, ends the activity before the grid and the action
			// list are set up, so gridView and listView stay null.
			if (selectedId == -1) {
				finish();
				return;
			}

			iconPreview.setImageResource(iconResId);

			// Stays true when nothing is stored, so the label view is shown, and it stays empty
			// unless an action exists.
			boolean isDefaultShortcut = true;
			if(action != null && action.intent != null){
				ResolveInfo resolveInfo = getPackageManager().resolveActivity(action.intent,0);
				// An action that resolves into this app's own package, or no longer resolves, shows
				// only its label. Other apps show their icon, and a missing icon disables OK until
				// an app is tapped in the grid.
				if (resolveInfo == null || resolveInfo.activityInfo.packageName.equals("jp.obtenor.app.cocoppa")) {
					isDefaultShortcut = true;
				}else {
					isDefaultShortcut = false;
					Drawable icon = resolveInfo.loadIcon(getPackageManager());
					if (icon != null) {
						previewImage.setImageDrawable(icon);
					}else {
						previewImage.setImageResource(R.drawable.ic_default);
						okButton.setEnabled(false);
					}
				}
			}
			if (isDefaultShortcut) {
				previewImage.setVisibility(View.GONE);
				labelView.setVisibility(View.VISIBLE);
				if (action != null) {
					labelView.setText(action.label);					
				}
			}
			// The themer tab is the first panel shown.
			tabMode = 0;
			updateTabs();
		}
		

		//Icon mode
		gridContainer = (RelativeLayout)findViewById(R.id.container);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.list);

		gridAdapter = new AppGridAdapter();
		
		quickScroll = (IndexScroll) findViewById(R.id.quickscroll);
		gridView.setAdapter(gridAdapter);
		
		// Builds the index bar now that gridContainer, gridView and quickScroll exist.
		rebuildAlphaIndex();
			
		// Tracks which group letters are on screen and highlights them in the index bar. The
		// lookup runs on a short-lived thread and reports back to messageHandler with message 3.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			long lastScrollTime;
			private char firstChar=' ';
			private char lastChar=' ' ;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Every state except fling, idle and touch scroll included, recalculates with the
				// final visible range and saves the first visible position for fillGrid.
				if(scrollState != SCROLL_STATE_FLING){
					
					AppLog.debug(TAG, "onScrollStateChanged to idle");
					final int firstVisible = view.getFirstVisiblePosition();
					final int lastVisible = view.getLastVisiblePosition();

					
						new Thread(new Runnable(){
							public void run(){							
								highlightLetters(firstVisible, lastVisible - firstVisible);
							}
						}).start();
						
					try{
						scrollPosition = gridView.getFirstVisiblePosition();
					}catch(Exception ex){ex.printStackTrace();}
				}
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int totalVisibleItems, final int totalItems) {
								   
				try{
					// Throttled: a recalculation starts only when 200 ms have passed since
					// lastScrollTime. lastScrollTime moves only when highlightLetters finds
					// changed letters and sends a message.
					if(System.currentTimeMillis() - lastScrollTime >= 200){
						new Thread(new Runnable(){
							public void run(){							
								highlightLetters(firstVisibleItem, totalVisibleItems);
								
							}
						}).start();
						if(totalItems != 0 && totalItems == firstVisibleItem + totalVisibleItems && (firstVisibleItem % 5 == 0) && firstVisibleItem > 5){
							
						}
					}		
					
				}catch(Exception e){e.printStackTrace();}
			}
			
			// Takes the uppercase first character of the first and last visible cells. Captions
			// and fillers carry their group key as title, so they match their own group. Message 3
			// is sent only when either character changed. In the loop, lastHvNum receives the
			// index of the first visible letter and firstHvNum that of the last. For example,
			// visible B to D with groups [#, A, B, C, D] sends arg1=2 and arg2=4. A character that
			// matches no key, such as a digit, keeps index 0, which is where "#" sorts because '#'
			// comes before 'A'.
			private void highlightLetters(int firstVisibleItem, int totalVisibleItems){
				if(alphaIndexBar != null && gridItems != null && firstVisibleItem >= 0 && firstVisibleItem < gridItems.size()){
									
					char firstVisChar = ' ';
					  String appTitle = gridItems.get(firstVisibleItem).item.getTitle().toString();
					  if (appTitle != null && !appTitle.isEmpty()) {
						  firstVisChar = appTitle.toUpperCase().charAt(0);
					  }
					  int lastVisibleItem = firstVisibleItem + totalVisibleItems -1;
					  char lastVisChar = ' ';
					  if( lastVisibleItem >=0 && lastVisibleItem < gridItems.size()){
						  String lastAppTitle = gridItems.get(lastVisibleItem).item.getTitle().toString();
						  if (lastAppTitle != null && !lastAppTitle.isEmpty()) {
							  lastVisChar = lastAppTitle.toUpperCase().charAt(0);
						  }
				          						  
						  if (firstChar != firstVisChar || lastChar != lastVisChar) {
				            firstChar = firstVisChar;
				            lastChar = lastVisChar;
				            
				            int firstHvNum=0;
							int lastHvNum=0;	
							
							for (int f=0; f<groupNames.size(); f++){
								if(groupNames.get(f).charAt(0) == firstChar){	
									lastHvNum = f;
								}	
								
								if(groupNames.get(f).charAt(0) == lastChar){
									firstHvNum = f;
								}													
								
							}					
							lastScrollTime = System.currentTimeMillis();
							AppLog.debug(TAG, "firstChar="+firstChar+";  lastChar="+lastChar);
							Message msg = new Message();
							msg.what = 3;
							msg.arg1 = lastHvNum;
							msg.arg2 = firstHvNum;	
							messageHandler.sendMessage(msg);								
											

				          }							
					  }								
					}					
			}

		});
		
		listView = (ListView) findViewById(R.id.themerlist);
		listView.setOnItemClickListener(this);
		listView.setEnabled(true);
		
	}
	
	/**
	 * Clears and regroups every app in allApps, sorts the keys so that "#" comes before A–Z, then
	 * rebuilds the grid cells and posts an adapter swap. It is synchronized on the activity
	 * together with rebuildAlphaIndex, so the two never interleave across threads.
	 */
	private synchronized void rebuildGroups(){
		if(allApps != null){
		alphaGroups.clear();
		groupNames.clear();
		for(int k = 0; k< allApps.size(); k++){
			addToGroup(allApps.get(k));
		}
		Collections.sort(groupNames);			
				
		fillGrid(true);				
		}
	}
	/**
	 * Blank AppInfo flagged as a placeholder, used for caption and filler cells. Callers set its
	 * title to the group key.
	 */
	private AppInfo createPlaceholder(){
		AppInfo item = new AppInfo();
		item.isPlaceholder =true;
		return item;
	}

	// Rows have five cells: the first holds the group caption or a filler, the rest hold apps
	private void fillGrid(boolean doNotify){
		AppLog.debug(TAG, "fillinFakeAppWraps");
		if(alphaGroups != null){
			if(gridItems == null)
				gridItems = new ArrayList<GridItem>();		
				
			gridItems.clear();
			
			
			// Groups with no items are skipped, so they get neither a caption nor a position.
			for(int i = 0; i< groupNames.size(); i++ ){
				AlphaGroup group = alphaGroups.get(groupNames.get(i));
				ArrayList<AppInfo>groupItems = group.items;
				if(groupItems == null || groupItems.isEmpty())
					continue;
				
				GridItem caption = new GridItem();
				caption.viewType = 1;
				caption.item = createPlaceholder();
				caption.item.title =groupNames.get(i);
				gridItems.add(caption);	
				
				// Records where the caption lands. getSectionPosition returns it to the quick
				// scroller.
				group.position = gridItems.size()-1;
				
				// counter is the number of cells added for this group, caption included. Whenever
				// it is a multiple of 5 the next cell opens a new row, so a filler takes the row's
				// first column. For example, 6 apps give the caption plus 4 apps, then a filler
				// plus 2 apps, then 2 padding fillers: 10 cells in two rows.
				int counter =1;
				for(AppInfo item : groupItems){
					
					if(counter%5==0){
						GridItem wrapApp = new GridItem();
						wrapApp.item = createPlaceholder();
						wrapApp.item.title =groupNames.get(i);
						wrapApp.viewType = 2;
						gridItems.add(wrapApp);	
						counter++;
					}
					
					GridItem actualItem = new GridItem();
					actualItem.item = item;
					actualItem.viewType = 0;
					gridItems.add(actualItem);
					counter++;
				}
				
				// Pads the last row so the next group's caption starts a new row. With exactly 4
				// apps, counter is already 5 and nothing is added.
				while(counter%5!=0){
					GridItem wrapApp = new GridItem();
					wrapApp.item = createPlaceholder();
					wrapApp.item.title =groupNames.get(i);
					wrapApp.viewType = 2;
					gridItems.add(wrapApp);	
					counter++;
				}
				
			}
			
			// Runs later on the main thread and is skipped while gridItems is empty. The adapter
			// is replaced rather than only notified, which resets the grid, so scrollPosition is
			// restored with setSelection.
			if(doNotify)
			uiHandler.post(new Runnable(){
				public void run(){
					if(gridAdapter != null && gridItems != null && gridItems.size() > 0)
					try{
						
						gridView.setAdapter(null);
						gridAdapter = new AppGridAdapter();						
						gridView.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged();
						gridView.invalidate();
						gridView.setSelection(scrollPosition);
					}catch(Exception e){e.printStackTrace();}
				}
			});			
			
		}
	}
	
	/**
	 * Files an app under the uppercase first character of its title when that character is A–Z,
	 * and otherwise under "#". For example, "zoom" goes to Z, while a title starting with a digit,
	 * an accented letter, or a null or empty title goes to "#". Within an existing group the app
	 * is inserted at its binary-search insertion point, keeping comparator order. An app the
	 * comparator finds equal to an existing entry is not added. Returns true only when a new group
	 * was created, which also flags the index bar for rebuild.
	 */
	private boolean addToGroup(AppInfo item){
		ArrayList<AppInfo>list = null;
		AlphaGroup group = null;
		int position;
		
		String letter = "";
		if(item.getTitle() != null){
			String title = item.getTitle().toString();
			if(!title.isEmpty())
				letter = title.substring(0, 1);
		}else {
			return addToDigitGroup(item);
		}
		if(letter.isEmpty()){
			return addToDigitGroup(item);
		}
		letter = letter.toUpperCase();
		char firstLetter = letter.charAt(0);
		
		if(firstLetter > 'Z' || firstLetter < 'A'){
			return addToDigitGroup(item);
		}else{	
		if(alphaGroups.keySet().contains(letter)){
			group = alphaGroups.get(letter);
			list = group.items;			
			position = Collections.binarySearch(list, item, comparator);
			if (position < 0) {
				list.add(-(position + 1), item);
			}
			return false;
		}else{
			list = new ArrayList<AppInfo>();
			list.add(item);
			group = new AlphaGroup();
			group.letter = letter;
			group.items = list;
			
			alphaGroups.put(letter, group);
			groupNames.add(letter);
			needsIndexRebuild =true;
			return true;
		}
		}
	}
	
	/*
	 * Adds an app whose title does not start with a letter to the "#" group
	 */
	private boolean addToDigitGroup(AppInfo item){
		ArrayList<AppInfo>list = null;
		AlphaGroup group = null;
		int position;
		
		AppLog.debug(TAG, "addAppto1stAlphabeticGroup with title = ["+item.getTitle());

		// Same insert-or-create rule as addToGroup, under the fixed key "#".
		if(alphaGroups.keySet().contains("#")){
				group = alphaGroups.get("#");
				list = group.items;			
				position = Collections.binarySearch(list, item, comparator);
				if (position < 0) {
					list.add(-(position + 1), item);
				}
			return false;
		}else{
			list = new ArrayList<AppInfo>();
			list.add(item);
			group = new AlphaGroup();
			group.items = list;
			group.letter ="#";
			alphaGroups.put("#", group);
			groupNames.add("#");
			needsIndexRebuild = true;			

			return true;
		}		
	}
	
	
	/**
	 * Clears isLaunchingActivity, because any activity this screen started has ended by the time
	 * it resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isLaunchingActivity = false;
		
		// With apps present, a worker thread compares only the sizes of sortedApps and allApps. If
		// they differ, sortedApps is pointed at allApps itself and message 100 regroups on the
		// main thread.
		if(allApps != null && !allApps.isEmpty()){
			new Thread(new Runnable(){
				public void run(){
					if(allApps != null && !allApps.isEmpty()){
						if(sortedApps == null || (sortedApps != null && sortedApps.size() != allApps.size())){
							
							sortedApps = allApps;
							
							messageHandler.sendEmptyMessage(100);
						}
					}					
					
				}
			}).start();		
		}else{
			// With no apps yet, starts the home receiver's loader when it reports that a load is
			// required.
			if(((MyApplication)getApplication()).getHomeEventReceiver().isLoadRequired()){
				((MyApplication)getApplication()).getHomeEventReceiver().startLoader(true);
			}
			if(allApps != null && !allApps.isEmpty())
				gridAdapter.notifyDataSetChanged();
			
		}
		
		if(gridAdapter != null)
		gridAdapter.notifyDataSetChanged();
		
		// Rebuilds the action list on every resume, which reloads it from the provider.
		refreshSelection();
	}

	/**
	 * Creates a fresh ActionListAdapter, which reloads themerActions, and checks the first row
	 * whose displayName equals the stored action's package name. When nothing is stored,
	 * currentPackage keeps its previous value.
	 */
	private void refreshSelection() {
		IntentUtil.LaunchEntry action = ThemerPrefs.getGestureAction(selectedId);
		if (action != null && action.intent != null) {
			PackageManager pm = getPackageManager();
			pm.resolveActivity(action.intent, 0);
			currentPackage = action.packageName ;
		}
		actionAdapter = new ActionListAdapter();
		listView.setAdapter(actionAdapter);
		for(int i = 0; i< themerActions.size(); i++){
			if(currentPackage.equals(themerActions.get(i).displayName)){
				actionAdapter.setSelectedIndex(i);
				
				break;
			}
		}
		actionAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Reads every provider row and parses its URI column as an intent URI. Only rows whose
	 * themer-action extra is one of six listed types are kept. The list is replaced on each call,
	 * not appended to. A URISyntaxException ends the read at that row, and the rows kept before it
	 * remain.
	 */
	protected void loadThemerActions() {
		themerActions = new ArrayList<ActionItem>();
		try {
			Cursor cursor = getContentResolver().query(Uri.parse("content://jp.obtenor.app.cocoppa.home.actions/"), null, null, null, null);
			if (cursor != null) {
				// moveToFirst followed by a counted loop of moveToNext visits each row once.
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); ++i) {
					String title = cursor.getString(cursor.getColumnIndex("TITLE"));
					String displayName = cursor.getString(cursor.getColumnIndex("DISPLAYNAME"));
					Intent intent = Intent.parseUri(cursor.getString(cursor.getColumnIndex("URI")), Intent.URI_INTENT_SCHEME);
					
					if (intent != null){
						ActionItem actionItem = new ActionItem(title, displayName,intent);
						    if (actionItem.intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION").equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_COCOPPA_TOP")
								|| actionItem.intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION").equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_DRAWER")
								|| actionItem.intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION").equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU")
								|| actionItem.intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION").equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_THEMER_SETTINGS")
								|| actionItem.intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION").equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_SYSTEM_SETTINGS")
								|| actionItem.intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION").equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_EXPAND_NOTIFICATION_BAR")) {
								themerActions.add(actionItem);
							}
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The screen is transient: it finishes whenever it leaves the foreground, unless it is waiting
	 * for a shortcut-creation activity it started.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!isLaunchingActivity) {
			finish();
		}
	}

	/**
	 * Removing the observer stops update() from reaching this activity after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.debug(TAG, "onDestroy with " + this);
		((MyApplication)getApplication()).getLauncherObserver().deleteObserver(this);
		if (releasable != null) {
			releasable.release();
		}
	}
	/**
	 * Handles results for request code 1988, sent by showActivityPicker and the browser branch of
	 * showBookmarkPicker. On success the shortcut name is shown, and selectedItem takes the inner
	 * EXTRA_SHORTCUT_INTENT, so OK stores that intent rather than the result itself. If
	 * createShortcutInfo returns null, the method returns without calling super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (resultCode == RESULT_OK && intent != null) {
			switch(requestCode) {
			case 1988:
				isLaunchingActivity = false;
				ShortcutInfo2 c = ((MyApplication)getApplication()).getHomeEventReceiver().createShortcutInfo(this, intent, null);
				if (c != null) {
					c.intent.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					// When the result carries no icon, a bundled drawable is decoded instead.
					Bitmap p = (Bitmap) (intent.getParcelableExtra("android.intent.extra.shortcut.ICON"));
					if (p == null) {
						p = BitmapFactory.decodeResource(getResources(),
								R.drawable.shortcut_icon_bg_apps);
					}
					c.intent.putExtra("android.intent.extra.shortcut.ICON", p);
					c.intent.putExtra("android.intent.extra.shortcut.NAME",intent.getStringExtra("android.intent.extra.shortcut.NAME"));
					previewImage.setVisibility(View.GONE);
					labelView.setVisibility(View.VISIBLE);
					labelView.setText(intent.getStringExtra("android.intent.extra.shortcut.NAME"));
					selectedItem = new AppInfo();
					selectedItem.intent = (Intent)intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
					selectedItem.title = intent.getStringExtra("android.intent.extra.shortcut.NAME");
					break;
				}	
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * Marks the row, shows the action's display name in place of an icon, and makes the action the
	 * pending selection.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		actionAdapter.setSelectedIndex(position);
		actionAdapter.notifyDataSetChanged();
		ActionItem actionItem = themerActions.get(position);
		previewImage.setVisibility(View.GONE);
		labelView.setVisibility(View.VISIBLE);
		labelView.setText(actionItem.displayName);
		selectedItem = new AppInfo();
		selectedItem.intent = actionItem.intent;
		selectedItem.title = actionItem.displayName;
	}
	
	/**
	 * Queries all contacts and collects those whose HAS_PHONE_NUMBER value, projection index 2, is
	 * positive. Returns true when none are found.
	 */
	private boolean hasNoContacts(){
		ArrayList<Long> allContactsIds = new ArrayList<Long>();
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] {
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				Contacts.HAS_PHONE_NUMBER,
				Contacts.PHOTO_URI
		};

		Cursor people = cr.query(Contacts.CONTENT_URI, projection, null, null, null);
		people.moveToFirst();
		for (int p = 0; p < people.getCount(); p++) {
			if(people.getInt(2)>0){
				long id = people.getLong(0);
				people.getString(1);
				allContactsIds.add(id);
			}			

			people.moveToNext();
		}
		people.close();
		
		return allContactsIds.isEmpty();
	};
	/**
	 * One dispatcher for every view registered in onCreate, matched by identity.
	 */
	public void onClick(View v) {
		
		if (v == tabThemer) {
			tabMode = 0;
			updateTabs();	
		}else if (v == tabPages) {
			tabMode = 1;
			updateTabs();	
		}else if (v == tabShortcuts) {
			tabMode = 2;
			updateTabs();
			// Shortcut sources are queried from PackageManager on the first visit to this tab.
			// Later visits reuse the lists unless no shortcut activity was found.
			if(resolvedActivities == null || resolvedActivities.size()==0)
				loadShortcutActivities();
		}else if (v == contactOption) {
			ContactShortcutDialog.showShortcutDialog(GestureLinkActivity.this, getString(R.string.shortcut_setup_option_contact),
					"contact", 0.15f, 0.35f, shortcutCallback);
			
		}else if (v == phoneOption) {
			
			// A phone shortcut needs at least one contact with a phone number. Otherwise a notice
			// whose buttons do nothing is shown.
			if(hasNoContacts()){
				ConfirmDialog2.newInstance(getString(R.string.shortcut_setup_notice),
						getString(R.string.shortcuts_no_contact), false, true, new ConfirmDialog2.ConfirmDialogListener() {
							public void onLeftClick() {
							};
							public void onCenterClick() {
							};
							public void onRightClick() {
							};
						}).show(getFragmentManager(), "NoCorrespondant");
			}else
			ContactShortcutDialog.showShortcutDialog(GestureLinkActivity.this, getString(R.string.shortcut_setup_option_phone),
					"tel", 0.40f, 0.35f, shortcutCallback);
			
		}
		else if (v == mailOption) {
			ContactShortcutDialog.showShortcutDialog(GestureLinkActivity.this, getString(R.string.shortcut_setup_option_mail),
					"mail", 0.70f, 0.35f, shortcutCallback);
			
		}
		else if (v == recommendedOption) {
			// recommendedActivities, mapActivities and allActivities are assigned only in
			// loadShortcutActivities.
			if(recommendedActivities.isEmpty()){
				ConfirmDialog2.newInstance(getString(R.string.shortcut_setup_notice),
						getString(R.string.shortcuts_no_contact), false, true, new ConfirmDialog2.ConfirmDialogListener() {
							public void onLeftClick() {
							};
							public void onCenterClick() {
							};
							public void onRightClick() {
							};
						}).show(getFragmentManager(), "NoCorrespondant");
			}else
			showActivityPicker(recommendedActivities, 0.95f, 0.35f);
			
		}
		else if (v == chromeOption) {
			showBookmarkPicker();
			
		}
		else if (v == mapOption) {
			showActivityPicker(mapActivities, 0.4f, 0.70f);
			
		}
		else if (v == allAppsOption) {
			showActivityPicker(allActivities, 0.7f, 0.60f);
			
		}else if (v == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();
		}else if (v == okButton) {
			((MyApplication)getApplication()).setSettingsChanged(true);
			// Saves the pending selection under selectedId and returns its intent, with the title
			// under HOTSPOT_APP_NAME and the icon under the shortcut-icon extra. The
			// settings-changed flag is set even when nothing was chosen and the result is
			// RESULT_CANCELED.
			if(selectedItem != null){
				// Both name fields of the LaunchEntry take the title.
				IntentUtil.LaunchEntry le = new IntentUtil.LaunchEntry(selectedItem.title.toString(), selectedItem.title.toString(), selectedItem.intent);
				ThemerPrefs.setGestureAction(selectedId, le);
				Intent intent = selectedItem.intent;		
				intent.putExtra("HOTSPOT_APP_NAME", selectedItem.getTitle());
				intent.putExtra("android.intent.extra.shortcut.ICON", selectedItem.getIcon());				
				setResult(RESULT_OK, intent);
			}
			else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
	
	@Override
	public void update(Observable observable, final Object data) {
		// data must be an Integer type code. Only type 0 is handled, and only while allApps is
		// still empty; the copy and the sort run on the main thread.
		int type = (Integer)data;
		((MyApplication.ListObserver) observable).getItems();
		AppLog.debug(TAG, "[setupIconDialog]update with type=" + type);
		if (type == 0) {
			
			messageHandler.post(new Runnable(){
				public void run(){
					if(allApps == null || allApps.isEmpty()){
						
						allApps = new ArrayList<AppInfo>();
						allApps.addAll(((MyApplication)getApplication()).getLauncherObserver().getItems());						
						
						sortedApps = new ArrayList<AppInfo>();
						sortedApps.addAll(allApps);
						//sort
						Collections.sort(sortedApps, comparator);
						
						messageHandler.sendEmptyMessage(100);
					}
					
				}
			});				
		}
	}
	/**
	 * Wraps a shortcut result in an intent for the launcher activity. The original
	 * EXTRA_SHORTCUT_INTENT travels as a URI string extra, and the name is copied into both
	 * HOTSPOT extras.
	 */
	private Intent buildShortcutIntent(Intent raw) {
		Intent intent = (Intent) raw.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = raw.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		Intent shortcutIntent = new Intent();
		// The current time in milliseconds is appended to the action, so wrappers made at
		// different milliseconds have distinct actions.
		shortcutIntent.setAction("jp.obtenor.app.cocoppa.home.ACTION_SHORTCUT" + System.currentTimeMillis());	
		shortcutIntent.setComponent(new ComponentName("jp.obtenor.app.cocoppa",
				"jp.obtenor.app.cocoppa.home.Launcher"));
		shortcutIntent.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_SHORTCUT_ACTION", intent.toUri(0));

		shortcutIntent.putExtra("HOTSPOT_APP_NAME", name);
		shortcutIntent.putExtra("HOTSPOT_APP_DISPLAY_NAME", name);
		return shortcutIntent;
	}
	/**
	 * Gives the selected tab the black_f2p background and the others black_12p, and shows only the
	 * matching panel. All three tab labels get the same text colour.
	 */
	private void updateTabs(){
		if(tabMode==2){
			tabPages.setBackgroundColor(getResources().getColor(R.color.black_12p));
			((TextView)tabPages.findViewById(com.google.android.gms.R.id.text1)).setTextColor(getResources().getColor(R.color.tab_text));
			tabThemer.setBackgroundColor(getResources().getColor(R.color.black_12p));
			((TextView)tabThemer.findViewById(R.id.tabThemerText)).setTextColor(getResources().getColor(R.color.tab_text));
			tabShortcuts.setBackgroundColor(getResources().getColor(R.color.black_f2p));
			((TextView)tabShortcuts.findViewById(android.support.v4.R.id.text2)).setTextColor(getResources().getColor(R.color.tab_text));
			
			pagesPanel.setVisibility(View.GONE);
			shortcutsPanel.setVisibility(View.VISIBLE);
			themerPanel.setVisibility(View.GONE);
		}else if(tabMode==1){
			tabPages.setBackgroundColor(getResources().getColor(R.color.black_f2p));
			((TextView)tabPages.findViewById(com.google.android.gms.R.id.text1)).setTextColor(getResources().getColor(R.color.tab_text));
			tabThemer.setBackgroundColor(getResources().getColor(R.color.black_12p));
			((TextView)tabThemer.findViewById(R.id.tabThemerText)).setTextColor(getResources().getColor(R.color.tab_text));
			tabShortcuts.setBackgroundColor(getResources().getColor(R.color.black_12p));
			((TextView)tabShortcuts.findViewById(android.support.v4.R.id.text2)).setTextColor(getResources().getColor(R.color.tab_text));
			
			pagesPanel.setVisibility(View.VISIBLE);
			shortcutsPanel.setVisibility(View.GONE);
			themerPanel.setVisibility(View.GONE);
		}else{
			tabPages.setBackgroundColor(getResources().getColor(R.color.black_12p));
			((TextView)tabPages.findViewById(com.google.android.gms.R.id.text1)).setTextColor(getResources().getColor(R.color.tab_text));
			tabThemer.setBackgroundColor(getResources().getColor(R.color.black_f2p));
			((TextView)tabThemer.findViewById(R.id.tabThemerText)).setTextColor(getResources().getColor(R.color.tab_text));
			tabShortcuts.setBackgroundColor(getResources().getColor(R.color.black_12p));
			((TextView)tabShortcuts.findViewById(android.support.v4.R.id.text2)).setTextColor(getResources().getColor(R.color.tab_text));
			
			pagesPanel.setVisibility(View.GONE);
			shortcutsPanel.setVisibility(View.GONE);
			themerPanel.setVisibility(View.VISIBLE);
		}
	}
	
	//create shortcut
	private void loadShortcutActivities(){
		// Builds four lists. Resolved holds every ACTION_CREATE_SHORTCUT activity. Map holds those
		// from packages that also handle a geo: view intent. Recommended holds those whose package
		// equals the second column of a row in IntentUtil.getMessagingApps(); a package that
		// appears in two rows is added twice. All holds the rest, after removing anything named in
		// the map or recommended lists or the browser's shortcut activity.
		Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		
		PackageManager pm = getPackageManager();
		resolvedActivities = pm.queryIntentActivities(shortcutsIntent, 0);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));
		mapActivities = pm.queryIntentActivities(mapIntent, 0);
		// mapActivities is replaced by the shortcut activities that share a package with a geo:
		// handler.
		mapActivities = filterByPackage(mapActivities);
		
		recommendedActivities = new ArrayList<ResolveInfo>();
		String [][] smsApps = IntentUtil.getMessagingApps();
		
		for(int watcher =0; watcher< resolvedActivities.size(); watcher++){
			for(int watcherK =0; watcherK< smsApps.length; watcherK++){
				if(resolvedActivities.get(watcher).activityInfo.packageName.equals(smsApps[watcherK][1])){
					recommendedActivities.add(resolvedActivities.get(watcher));
				}
			}
		}
		
		allActivities = new ArrayList<ResolveInfo>();
		allActivities.addAll(resolvedActivities);
				
		//Remove the activities offered by the other options from allActivities
		List<ResolveInfo> resultList = new ArrayList<ResolveInfo>();
		resultList.addAll(mapActivities);
		resultList.addAll(recommendedActivities);
		if(IntentUtil.isPackageInstalled(this, "com.android.chrome")){
			ResolveInfo componentActivity = IntentUtil.resolveComponentActivity(this, "com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity");
			
			if(componentActivity != null)
				resultList.add(componentActivity);
		}
		// Removal matches on activity class name only, so an activity in another package with the
		// same class name is removed too.
		Iterator<ResolveInfo> it = allActivities.iterator();
		
		while (it.hasNext()) {
			ResolveInfo s = it.next();
			for (ResolveInfo r : resultList) {
				if(s != null && s.activityInfo != null && s.activityInfo.name != null && r != null && r.activityInfo != null && r.activityInfo.name != null)
					if(s.activityInfo.name.equals(r.activityInfo.name)) {
						it.remove();
						break;
					}
			}
		}
	}
	
	
	/**
	 * Keeps, in resolvedActivities order, each shortcut activity whose package matches any entry
	 * of filter. The break adds each one at most once. The method reads resolvedActivities, so
	 * that list must already be set.
	 */
	private List<ResolveInfo> filterByPackage(List<ResolveInfo> filter){
		List<ResolveInfo> filtered = new ArrayList<ResolveInfo>();

		for(ResolveInfo s:resolvedActivities){
			String appPackage = s.activityInfo.applicationInfo.packageName;
			for(ResolveInfo f:filter){
				if(appPackage.equals(f.activityInfo.applicationInfo.packageName)){
					filtered.add(s);
					break;
				}
			}
		}		
		
		return filtered;
	}
	
	/**
	 * Mode 1 selects recent, mode 2 usage, and any other value alphabetical. Groups built earlier
	 * keep their old order until rebuildGroups runs.
	 */
	private void setSortMode(int mode){
		switch (mode) {
		case 1:
			comparator = AppComparators.RECENT;
			break;

		case 2:
			comparator = sortByUsageComparator;
			break;

		default:
			comparator = AppComparators.ALPHABETICAL;
			break;
		}
		
	}
	
	// Icon mode
	private synchronized void rebuildAlphaIndex(){
		if(groupNames == null)
			return;
		
		// The first call creates a vertical bar 30 dp wide, aligned right and placed below the
		// header, and initialises quickScroll with the grid, the adapter and the group count.
		// Later calls clear the letters and update only the section count.
		if(alphaIndexBar == null){
			alphaIndexBar = new LinearLayout(this);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (30 * getResources().getDisplayMetrics().density), RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.topMargin = DensityUtil.dpToPx(getResources().getDimension(R.dimen.header_height));
			alphaIndexBar.setLayoutParams(lp);
			alphaIndexBar.setOrientation(LinearLayout.VERTICAL);
			gridContainer.addView(alphaIndexBar);
			AppLog.debug(TAG,"createAlphaIndex: init mQuickscroll, mGroupNames.size="+groupNames.size());
			quickScroll.init(gridView, gridAdapter, 1, groupNames.size());
			
		}else{
			alphaIndexBar.removeAllViews();
			quickScroll.setSectionCount(groupNames.size());
		}
		
		LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		letterParams.weight = 1;
		
		// Adds one equal-weight TextView per group key, tagged with its first character, so the
		// letters share the bar's height evenly.
		for(String name:groupNames){			
			TextView tv = new TextView(this);
			tv.setLayoutParams(letterParams);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(name);
			tv.setTextSize(12);
			tv.setTextColor(getResources().getColor(R.color.black_54p));
			tv.setTag(name.charAt(0));
			alphaIndexBar.addView(tv);
		}
		alphaIndexBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows a chooser over the given activities. x and y are passed through to the dialog.
	 */
	private void showActivityPicker(List<ResolveInfo> items, float x, float y){
		AppChooserDialog picker = new AppChooserDialog(this, items, x, y, new AppChooserDialog.AppSelectListener() {
			
			@Override
			public void onAppSelected(ResolveInfo item) {
				// Set before launching so the onPause that follows does not finish this screen.
				// The result comes back to onActivityResult as request 1988.
				isLaunchingActivity = true;
				
				Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				intent.setClassName(item.activityInfo.packageName, item.activityInfo.name);
				startActivityForResult(intent, 1988);				
			}
		});
		picker.show(getFragmentManager(), "dialog");				

	}
	
	/**
	 * Stores a shortcut at once, without waiting for OK. Called from the bookmark dialog with type
	 * 1. The passed intent, or the app tapped in the grid when the pages panel is visible, becomes
	 * the gesture action under selectedId and the activity result, and then the screen finishes.
	 */
	@SuppressLint("ValidFragment") private void saveShortcut(final Intent data, int type){
		ContentValues values = new ContentValues();
		ContentResolver resolver = getContentResolver();

		Uri uri = LauncherContract.Favorites.getContentUri(selectedId, false);
		
		final Bitmap icon = data == null ? null : (Bitmap) data.getParcelableExtra("android.intent.extra.shortcut.ICON");
		String name = data == null ? "" : data.getStringExtra("android.intent.extra.shortcut.NAME");
		Intent intent = data;
		Bitmap finalIcon = icon;
		// The tapped app replaces the passed data with its component intent, its icon (falling
		// back to the passed icon) and its title.
		if(pagesPanel.getVisibility()==View.VISIBLE){
			if(selectedItem != null){				
				selectedItem.setActivity(selectedItem.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);	
				intent = selectedItem.getIntent();
				Bitmap icn = selectedItem.getIcon() != null ? selectedItem.getIcon() : icon;
				finalIcon = icn;
				name = selectedItem.getTitle().toString();			
			}
		}
		if(intent != null){

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			try {
				// The open-name extra is removed when it holds one particular value; other values
				// stay on the stored intent.
				if (intent.hasExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME")) {
					String openName = intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
					if (openName.equals("cocoppa_icon")) {
						intent.removeExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
					}
				}				
			} catch (Exception ex) {	
				ex.printStackTrace();
			}
			
			values.put("intent", intent.toUri(0));
			values.put("itemType", type);
			values.put("title", name);
		}
		// With a null intent nothing is stored.
		if (intent != null) {
			((MyApplication)getApplication()).setSettingsChanged(true);
			ThemerPrefs.setGestureAction(selectedId, new IntentUtil.LaunchEntry(name, name, intent));
			intent.putExtra("HOTSPOT_APP_NAME", name);
			intent.putExtra("android.intent.extra.shortcut.ICON", finalIcon);
			setResult(RESULT_OK, intent);
		}
		// The drawer-reload flag and finish() run whether or not anything was stored.
		ThemerPrefs.setDrawerReloadWorkspace(true);
		finish();
		
		
		// The optional popup is shown after finish(). It previews the gesture icon and the stored
		// icon.
		if(ThemerPrefs.isIconUpdatePopup()){
			final Bitmap shownIcon = finalIcon;
			@SuppressLint("ValidFragment") 
			BaseDialogFragment dialog = new BaseDialogFragment(){
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					Dialog d = super.onCreateDialog(savedInstanceState);
					d.setContentView(R.layout.dialog_ask_setupiconpref);
					
					ImageView iconView = ((ImageView) d.findViewById(R.id.imgPreview));
					iconView.setImageDrawable(iconPreview.getDrawable());
					final ImageView  previewIconView = ((ImageView) d.findViewById(R.id.appImage));	
					final CheckBox box = (CheckBox)d.findViewById(R.id.item_checkbox);
					box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
							// A checked box turns the popup off for later saves. Tapping the row
							// toggles the box.
							ThemerPrefs.setIconUpdatePopup(!box.isChecked());
						}
					});
					d.findViewById(R.id.item_root).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							box.setChecked(!box.isChecked());  
						}});
					if(shownIcon != null)
					previewIconView.setImageBitmap(shownIcon);
					
					((TextView) d.findViewById(R.id.msg)).setText(getString(R.string.update_from_shortcut_icon));
					((Button) d.findViewById(R.id.yesBtn)).setText(getString(R.string.shortcuts_no_contact));
					d.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					d.findViewById(R.id.noBtn).setVisibility(View.GONE);
					return d;
				}
				
				@Override
				public void onDestroyView() {
					super.onDestroyView();
				}
			};
			dialog.show(getFragmentManager(), "dialog");
		}
		
	}
	
	/**
	 * Prefers the browser's own shortcut activity, launched for result 1988 like the other
	 * pickers. Without it, lists bookmarks from SetIconStandardUrlView.bookmarksUri and saves the
	 * tapped one at once through saveShortcut, as an ACTION_VIEW intent on its URL.
	 */
	@SuppressLint("ValidFragment") private void showBookmarkPicker(){
		if ( IntentUtil.isPackageInstalled(this, "com.android.chrome") && IntentUtil.resolveComponentActivity(this, "com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity") != null) {
			isLaunchingActivity = true;
			Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity");
			startActivityForResult(intent, 1988);
	    } else {				
			//Instantiate a dialog to select from browser bookmarks
			BaseDialogFragment dialog = new BaseDialogFragment(){
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					Dialog d = super.onCreateDialog(savedInstanceState);
					d.setContentView(R.layout.dialog_resource_list);				
					final ListView list = (ListView)d.findViewById(R.id.resourceList);
					final ArrayList<DialogItem> r = new ArrayList<DialogItem>();
					Cursor cursor = getActivity().getContentResolver().query(SetIconStandardUrlView.bookmarksUri, new String[]{"url","title","favicon"}, 
							"bookmark=1", 
							null, 
							null);
					if (cursor != null) {	
						final int urlIndex = cursor.getColumnIndex("url");
						final int titleIndex = cursor.getColumnIndex("title");
						final int faviconIndex = cursor.getColumnIndex("favicon");
						
						if (cursor.moveToFirst()) {
							do {
								DialogItem item = new DialogItem();
								item.title = cursor.getString(titleIndex);
								item.url = cursor.getString(urlIndex);
								// Each bookmark uses its favicon blob when present, and the
								// default icon otherwise.
								if(cursor.getBlob(faviconIndex) != null)
									item.icon = BitmapFactory.decodeByteArray(cursor.getBlob(faviconIndex), 0, cursor.getBlob(faviconIndex).length);
								else
									item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default);
								r.add(item);
							} while (cursor.moveToNext());							
						}
						cursor.close();
						final DialogItemAdapter adapter = new DialogItemAdapter(GestureLinkActivity.this, GestureLinkActivity.this.getLayoutInflater(), r);						
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
															
								DialogItem item = adapter.getItem(position);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));								
								intent.addFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, r.get(position).title);
								intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, r.get(position).icon);
								dismiss();	
								saveShortcut(intent, 1);
							}
						});
						final LinearLayout layout = (LinearLayout) d.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
						// Scales the list in from zero over 300 ms, pivoting at 15% across and 60%
						// down.
						final ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.15f,
								Animation.RELATIVE_TO_SELF, 0.60f);
						anim.setDuration(300);								
						layout.startAnimation(anim);	
					}
					return d;
				}
				@Override
				public void onPause() {					
					super.onPause();
					dismiss();
				}				
			};
			dialog.show(getFragmentManager(), "dialog");
		}
	}
	
	/**
	 * Colours bar children startIdx to endIdx inclusive with index_highlight and all others with
	 * black_54p. Indexes outside the bar change nothing. For example, (2, 4) on five letters
	 * highlights the last three.
	 */
	private void highlightIndexRange(int startIdx, int endIdx){
		
		int count = alphaIndexBar.getChildCount();
		getResources().getColor(R.color.holo_blue_1);
		for(int i = 0; i < count; i++){
			TextView tv = (TextView) alphaIndexBar.getChildAt(i);
			if (i >= startIdx && i <= endIdx) {
				tv.setTextColor(getResources().getColor(R.color.index_highlight));
			} else {
				tv.setTextColor(getResources().getColor(R.color.black_54p));
			}
		}
	}

	
	/**
	 * Serves gridItems to the grid and maps index-bar sections to caption positions for the quick
	 * scroller.
	 */
	private class AppGridAdapter extends BaseAdapter implements SectionAdapter {		
		
		public int getCount() {
			return gridItems == null ? 0 : gridItems.size();
		}

		public Object getItem(int i) {
			return gridItems == null ? null : gridItems.get(i);
		}
		
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses convertView, which must be a PagedViewIcon. App cells bind with an icon, while
		 * captions and fillers bind text only. A binding error is printed and the view is still
		 * returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v =  convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.panel_gesture_item, parent, false);				
			}		
			if(gridItems != null && position >= 0 && position < gridItems.size()){
				GridItem item = gridItems.get(position);
				if(item != null){
					
					final AppInfo app = item.item;
					try{
						if (item.viewType == 0) {
							((PagedViewIcon)v).bind(app, true, null, iconSize, textColor);
						}
						else {
							((PagedViewIcon)v).bindWithoutIcon(app, textColor, 0, item.viewType);
						}
					}catch(Exception e){e.printStackTrace();}
					// Every cell gets a click handler. When the app has no usable component, the
					// call throws inside the try and the click is ignored.
					v.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							boolean exists = false;
							selectedLabel = app.getPackageName();
							try{
								selectedClassName =app.getComponent().getClassName();
							}catch(Exception ex){return;}

							String flattenKey = app.componentName.flattenToShortString();
							
							// selectedItems holds at most one app. Tapping the app it already
							// holds does nothing. Tapping another app replaces it, enables OK and
							// shows its icon in place of the label.
							for(int i = 0; i< selectedItems.size(); i++){
								if(selectedItems.get(i).componentName.flattenToShortString().equals(flattenKey)){
									exists = true;
									break;
								}
							}
							if(!exists){
								selectedItems.clear();
								selectedItems.add(app);
								selectedItem = app;
								// setActivity changes the same AppInfo object that allApps and
								// the groups hold.
								selectedItem.setActivity(selectedItem.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);	
								okButton.setEnabled(true);
								previewImage.setImageBitmap(selectedItem.getIcon());
								previewImage.setVisibility(View.VISIBLE);
								labelView.setVisibility(View.GONE);
							}
							
					}});
					
				}else{
					return v;
				}
			}
			return v;
		}
		
		@Override
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
			
		}

		/**
		 * Maps a section index to its group's caption position in gridItems, clamping indexes past
		 * the last group to the last group. For example, index 7 with groups [#, A, B] returns B's
		 * caption position.
		 */
		@Override
		public int getSectionPosition(int itemPos) {
			int finalVal = itemPos;
			if(itemPos >= groupNames.size())
				finalVal = groupNames.size() - 1;
			
			String groupName = groupNames.get(finalVal);			
			AlphaGroup ag = alphaGroups.get(groupName);
			return ag.position;			
		}

	}

	/**
	 * Single-choice list over themerActions. Its constructor reloads themerActions from the
	 * provider, so every new adapter reflects the current rows.
	 */
	private class ActionListAdapter extends BaseAdapter {
		/**
		 * -1 means no row is checked.
		 */
		private int selectedIndex = -1;

		private ActionListAdapter() {
			loadThemerActions();
		}

		public int getCount() {
			return themerActions == null ? 0 : themerActions.size();
		}

		public Object getItem(int i) {
			return themerActions.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_themer_action, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(android.support.v4.R.id.text);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.actionCheckbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(themerActions.get(position).displayName);
			// Check state and label colour are set from selectedIndex on each bind, so recycled
			// rows show the right state.
			holder.checkBox.setChecked(position == selectedIndex);
			if (position == selectedIndex) {
				holder.label.setTextColor(getResources().getColor(jp.obtenor.app.ccplcommon.R.color.menu_text_grey));
			} else {
				holder.label.setTextColor(getResources().getColor(R.color.action_text));
			}
			// Touching the checkbox selects the row the same way onItemClick does. Returning false
			// leaves the touch for the checkbox to handle too.
			holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					setSelectedIndex(position);
					actionAdapter.notifyDataSetChanged();
					actionAdapter.setSelectedIndex(position);
					actionAdapter.notifyDataSetChanged();
					ActionItem actionItem = themerActions.get(position);
					previewImage.setVisibility(View.GONE);
					labelView.setVisibility(View.VISIBLE);
					labelView.setText(actionItem.displayName);
					selectedItem = new AppInfo();
					selectedItem.intent = actionItem.intent;
					selectedItem.title = actionItem.displayName;
					return false;
				}
			});
			return convertView;
		}

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		private class ViewHolder {
			public TextView label;
			public CheckBox checkBox;
		}
	}
};
