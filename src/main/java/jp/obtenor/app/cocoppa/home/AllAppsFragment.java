/*
 * Shows the launcher's app drawer as a grid and keeps it in step with the installed-app list.
 * Change notifications reach update() as integer type codes. The list work then runs on new worker
 * threads, which send messages 0 to 3 to uiHandler to redraw, switch to search results, reset the
 * search or light up index letters. Apps are sorted by the comparator for the current sorting
 * mode. They are then split into groups: by first letter, or into today, yesterday and earlier
 * buckets. The groups are flattened into mDisplayList as rows of five cells, with headers and
 * placeholders. A second grid shows title search results, and a long press on an icon starts a
 * drag onto the workspace.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obtenor.app.ccpldataprovider.R;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.session.UsageTracker;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.ui.GridViewWithHeaderAndFooter;
import jp.obtenor.app.cocoppa.home.ui.quickscroll.IndexScroll;
import jp.obtenor.app.cocoppa.home.ui.quickscroll.SectionAdapter;

/**
 * Acts as an Observer of the launcher's apps observable, a click and long-click handler for every
 * icon, and the DragSource for icons dragged out of the drawer.
 */
public class AllAppsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, Observer,
		DragSource {
	
	/**
	 * Takes the place of appGrid while a search is active; messages 1 and 2 swap which of the two
	 * grids is visible.
	 */
	private GridViewWithHeaderAndFooter searchGrid;
	protected LayoutInflater mInflater;
	protected AppsAdapter mAppsAdapter;
	/**
	 * Icon text colour read from the drawer preference; AppsAdapter.notifyDataSetChanged reads it
	 * again on each call.
	 */
	private int mAlphaColor;
	private boolean mLongPressing;
	/**
	 * Ordered section names: a capital letter or "#" when alphabetical, and three day labels
	 * otherwise. Each name is a key into mGroupedApps, and its position is also the index of its
	 * letter in mQuickscroll.
	 */
	private ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * A Handler made with no looper binds to the thread that constructs the fragment. Worker
	 * threads use it to get view changes back onto that thread. msg.what: 0 redraws the grid, 1
	 * shows the search grid, 2 returns to the full grid, and 3 lights up index letters arg1 to
	 * arg2.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Launcher launcher = (Launcher) getActivity();
			if (launcher != null) {
				if (msg.what == 0) { // reload
					// The letter index is rebuilt only after a letter group was created or
					// emptied, since those are the only places that set the flag.
					if (needUpdateQuickscroll) {
						createAlphaIndex();
						needUpdateQuickscroll = false;
					}
					// When the launcher has no header yet, this message returns early and the
					// adapter is not notified either.
					if (mQuickscroll != null) {
						if(launcher.appsHeader==null){
							return;
						}
						// the letter index is only shown for alphabetical sorting
						if (launcher.appsHeader.getAppSortingType() == 0) {
							mQuickscroll.setVisibility(View.VISIBLE);
							mQuickscrollGrid.setVisibility(View.VISIBLE);
						} else {
							mQuickscroll.setVisibility(View.GONE);
							mQuickscrollGrid.setVisibility(View.GONE);
						}
					}
					mAppsAdapter.notifyDataSetChanged();
				} else if (msg.what == 1) { // search
					if(launcher!=null){
						launcher.appsHeader.showSearchResults();
					}
					searchGrid.setVisibility(View.VISIBLE);
					appGrid.setVisibility(View.INVISIBLE);
					mSearchAdapter.notifyDataSetChanged();
				} else if (msg.what == 2) { // reset
					if(launcher!=null){
						launcher.appsHeader.clearSearch();
					}
					appGrid.setVisibility(View.VISIBLE);
					searchGrid.setVisibility(View.INVISIBLE);
				} else if (msg.what == 3) {
					highlightAlphaRange(msg.arg1, msg.arg2);
				}
			}

		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		
		}
	};
	private int mSearchTextColor;
	private LinearLayout mQuickscroll;
	/**
	 * Set by the add and remove group methods when a letter group appears or disappears; message 0
	 * consumes and clears it.
	 */
	private boolean needUpdateQuickscroll;
	/**
	 * 0 is alphabetical, 1 is by date added and 2 is by last used. This value picks the
	 * comparator, the grouping and how single apps are added to and removed from groups.
	 */
	private int currentSorting;
	
	/*
	 * for quick scroll 
	 */
	private IndexScroll mQuickscrollGrid;
	private boolean flagAdsVisible = true;

	/**
	 * Paints the letters at child positions a to b inclusive white and all others light gray.
	 * Example: a=2 and b=4 light children 2, 3 and 4. Child order matches groupNames because
	 * createAlphaIndex adds one TextView per name in that order.
	 */
	private void highlightAlphaRange(final int a, final int b) {
		if (getActivity() == null || !isAdded())
			return;
		final int count = mQuickscroll.getChildCount();
		final int nonColor = getActivity().getResources().getColor(R.color.lightgray);
		for (int i = 0; i < count; i++) {
			final TextView child = (TextView) mQuickscroll.getChildAt(i);
			if (i >= a && i <= b) {
				child.setTextColor(Color.WHITE);
			} else
				child.setTextColor(nonColor);
		}

	}

	public static AllAppsFragment newInstance(String tag) {
		return new AllAppsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.AppLog.debug("AllApplicationFragment", "onCreate with " + this);
	}

	private GridViewWithHeaderAndFooter appGrid;
	private RelativeLayout appsGroup;
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.AppLog.debug("AllApplicationFragment", "onCreateView with " + this);
		mRootView = inflater.inflate(R.layout.apps_list_v3, container, false);
		// The adapters inflate every icon with this inflater, which is built from the application
		// context.
		mInflater = LayoutInflater.from(getActivity().getApplicationContext());
		mAlphaColor = LauncherPrefs.Settings.HomeScreenSettings.getIconTextColorDrawer(getActivity());
		mAppsAdapter = new AppsAdapter();
		appsGroup = (RelativeLayout) mRootView.findViewById(R.id.apps_group);
		appGrid = (GridViewWithHeaderAndFooter) mRootView.findViewById(R.id.grid_all_app);
		appGrid.setAdapter(mAppsAdapter);
		// Tracks which part of the list is on screen so the matching letters in the index can be
		// lit up.
		appGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Time of the last letter change that was sent. onScroll does nothing within 200 ms of
			// it.
			long lastScrollTime;
			@Override
			public void onScrollStateChanged(final AbsListView view, int scrollState) {
				// Idle and touch-scroll states both count, so the letters catch up once a fling
				// stops.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					Launcher launcher = (Launcher) getActivity();
					DebugLog.AppLog.debug("AllApplicationFragment", "onScrollStateChanged to idle");
					
					// Letter highlighting applies only to alphabetical sorting, the one mode whose
					// sections are letters.
					if (launcher.appsHeader.getAppSortingType() == 0) {
						final int first = view.getFirstVisiblePosition();
						final int last = view.getLastVisiblePosition();
						// updateLetters reads mDisplayList off the main thread and sends its
						// result back as message 3.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// last - first is passed as the count, and updateLetters uses
								// start + count - 1, so the last letter is taken from the item
								// just before the last visible position. Example: first=10 and
								// last=19 give count 9 and lastIndex 18.
								updateLetters(first, last - first);
								
							}
						}).start();
						
					}
					// remember the position to restore after the adapter is replaced
					try {
						// Read by the adapter-replacing runnable in rebuildDisplayList, which
						// restores this position with setSelection.
						currentScrollPosition = appGrid.getFirstVisiblePosition();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				if (!isAdded())
					return;
				try {
					Launcher launcher = (Launcher) getActivity();
					// This throttle also skips the end-of-list analytics check below.
					if (System.currentTimeMillis() - lastScrollTime < 200)
						return;
					if (launcher.appsHeader.getAppSortingType() == 0) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								updateLetters(firstVisibleItem, visibleItemCount);
							}
							
							
						}).start();
						
					}
					//scroll to last item
					if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
						if(firstVisibleItem % 5 == 0 && firstVisibleItem > 5) {
							AnalyticsTracker.sendEvent(getActivity(), "Icon ads", "Drawer - show");
							flagAdsVisible = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			
			// Takes the upper-cased first letter of the first and last titles in the range and
			// finds their sections in groupNames. It sends message 3 only when either letter
			// differs from the pair sent last time. An index that falls outside mDisplayList ends
			// the call with nothing sent.
			private void updateLetters(int start,
					int count) {
				// A blank stays when a title is empty. No group name starts with a blank, so that
				// end of the range falls back to index 0.
				char first=' ',last=' ';
				if(mQuickscroll==null)
					return;
				if (mDisplayList != null) {
					if (start < 0 || start >= mDisplayList.size())
						return;
	
					final DisplayItem firstApp = mDisplayList.get(start);
					final String fChar = firstApp.app.getTitle().toString();
					if (fChar != null && !fChar.isEmpty()) 
						first = fChar.toUpperCase().charAt(0);
					final int lastIndex = start + count - 1;
					if (lastIndex < 0 || lastIndex >= mDisplayList.size())
						return;
					final DisplayItem lastApp = mDisplayList.get(lastIndex);
					final String lChar = lastApp.app.getTitle().toString();
					if (lChar != null && !lChar.isEmpty()) 
						last = lChar.toUpperCase().charAt(0);
					// mLastFirstChar and mLastLastChar hold the last pair sent, so scrolling
					// within the same letters posts nothing.
					if (mLastFirstChar != first || mLastLastChar != last) {
						mLastFirstChar = first;
						mLastLastChar = last;
						int fIndex = 0;
						int lIndex = 0;
						// Group names are unique, so each letter matches at most one index, and a
						// letter with no group leaves 0. Example: with groupNames [#, A, C], first
						// 'A' and last 'C' give fIndex 1 and lIndex 2.
						for (int i = 0; i < groupNames.size(); i++) {
							if (groupNames.get(i).charAt(0) == mLastFirstChar)
								fIndex = i;
							if (groupNames.get(i).charAt(0) == mLastLastChar)
								lIndex = i;
						}
						// The throttle clock is reset only here, so onScroll is blocked for 200 ms
						// after each letter change, not after each scroll event.
						lastScrollTime = System.currentTimeMillis();
						DebugLog.AppLog.debug("AllApplicationFragment", "firstChar=" + mLastFirstChar + ";  lastChar=" + mLastLastChar);
						final Message msg = new Message();
						msg.what = 3;
						msg.arg1 = fIndex;
						msg.arg2 = lIndex;
						uiHandler.sendMessage(msg);
					}
				}
			}
		});
		mQuickscrollGrid = (IndexScroll) mRootView.findViewById(R.id.quickscroll);
		searchGrid = (GridViewWithHeaderAndFooter) mRootView.findViewById(R.id.grid_search);
		mSearchAdapter = new SearchAdapter(getActivity());
		searchGrid.setAdapter(mSearchAdapter);
		// Every new view starts in alphabetical mode with the title comparator. The first type 0
		// or type 5 notification then reads the header's real sorting type.
		currentSorting = 0;
		Launcher launcher = (Launcher) getActivity();
		updateComparator();
		// The observer lives as long as the view. It is added here and removed in onDestroyView.
		Observable l = launcher.getAppsObservable();
		if (l != null)
			l.addObserver(this);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugLog.AppLog.debug("AllApplicationFragment", "onAttach with " + this);
	}

	// first visible position, restored after the adapter is replaced
	private int currentScrollPosition = 0;

	/**
	 * With no apps yet, asks the loader to reload if it needs to, and notifies the adapter right
	 * away if apps arrived meanwhile. With apps present and a search key left over, it restores
	 * the search in the header instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.AppLog.debug("AllApplicationFragment", "onResume with " + this);
		Launcher launcher = (Launcher) getActivity();
		if (launcher != null) {
			if (apps == null || apps.isEmpty()) {
				DebugLog.AppLog.debug("AllApplicationFragment", "onResume with apps null");
				if (launcher.getAppsLoader().needsReload())
					launcher.getAppsLoader().reload(true);
				if (apps != null && !apps.isEmpty())
					mAppsAdapter.notifyDataSetChanged();
			} else if (!TextUtils.isEmpty(mSearchKey)) {
				launcher.appsHeader.restoreSearch();
			}
			if (mAppsAdapter != null) {
				mAppsAdapter.notifyDataSetChanged();
			}
			// This registration is paired with the unregister in onPause.
			IntentFilter f = new IntentFilter();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, f);
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugLog.AppLog.debug("AllApplicationFragment", "onPause with " + this);
		if (getActivity() != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.AppLog.debug("AllApplicationFragment", "onStart with " + this);
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugLog.AppLog.debug("AllApplicationFragment", "onStop with " + this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.AppLog.debug("AllApplicationFragment", "onDestroyView with " + this);
		Launcher launcher = (Launcher) getActivity();
		if (launcher != null) {
			Observable l = launcher.getAppsObservable();
			l.deleteObserver(this);
		}
	}

	/**
	 * data must be a non-null Integer type code, and the observable must be a
	 * MyApplication.ListObserver, whose items are the apps to apply. Type 0 replaces the whole
	 * list, 1 adds, 2 removes, 3 updates (remove then add), and 4 only redraws. Type 5 means the
	 * sorting changed, 6 means the search key changed and 7 resets the search. Types 0 to 3 and 5
	 * do their work on a new thread and end with message 0.
	 */
	@Override
	public void update(Observable observable, Object data) {
		final Launcher launcher = (Launcher) getActivity();
		if (launcher != null) {

			int type = (Integer) data;
			final ArrayList<AppInfo> items;
			items = ((MyApplication.ListObserver) observable).getItems();
			DebugLog.AppLog.debug("AllApplicationFragment", "update with type=" + type);

			// List changes with no items are ignored, so an empty type 0 list never clears the
			// drawer.
			if (type == 0 || type == 1 || type == 2 || type == 3) {
				if (items == null || items.isEmpty())
					return;
			} else if (type == 5 || type == 6 || type == 7) {
				if (type == 5)
					launcher.appsHeader.clearSearch();
				if (launcher.appsPager.getCurrentItem() != 0)
					return;
			}
			if (type == 0) {//refresh
				(new Thread(new Runnable() {
					public void run() {
						currentSorting = launcher.appsHeader.getAppSortingType();
						// setApps keeps a reference to this list without copying it, so later add
						// and remove calls change the list getItems() returned.
						setApps(items);
						uiHandler.sendEmptyMessage(0);
					}
				})).start();
			} else if (type == 1) {// add
				(new Thread(new Runnable() {
					public void run() {
						// addApps inserts each app at its binary-search place; the full sort
						// afterwards runs under the same monitor as the synchronized list methods.
						addApps(items);
						if (mComparator != null && filterApps != null) {
							DebugLog.AppLog.debug("AllApplicationFragment", "sort after  addAppsWithoutInvalidate");
							synchronized (AllAppsFragment.this) {
								Collections.sort(apps, mComparator);
							}
						}
						uiHandler.sendEmptyMessage(0);
					}
				})).start();
			} else if (type == 2) {// remove
				(new Thread(new Runnable() {
					public void run() {
						try {
							removeApps(items);
							synchronized (AllAppsFragment.this) {
								Collections.sort(apps, mComparator);
							}
							uiHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							DebugLog.AppLog.error("", "", e);
						}
					}
				})).start();

			} else if (type == 3) {// update
				(new Thread(new Runnable() {
					public void run() {
						// Removing and then adding puts an updated app back in its sorted place
						// and group, in case its title or time changed.
						removeApps(items);
						addApps(items);
						uiHandler.sendEmptyMessage(0);
					}
				})).start();

			} else if (type == 4) {
				(new Thread(new Runnable() {
					public void run() {
						uiHandler.sendEmptyMessage(0);
					}
				})).start();

			} else if (type == 5) {// sorting changed

				final int sorting = launcher.appsHeader.getAppSortingType();
				DebugLog.AppLog.debug("AllApplicationFragment", "mSorting=" + currentSorting + "; sorting=" + sorting);
				// The list is regrouped only when the mode really changed. Example: currentSorting
				// 0 and header type 2 rebuild the list by last used on a worker thread.
				if (currentSorting != sorting) {
					(new Thread(new Runnable() {
						public void run() {
							currentSorting = sorting;
							refreshApps();
							uiHandler.sendEmptyMessage(0);
						}
					})).start();

				}
			} else if (type == 6) {// search
				final String key = launcher.appsHeader.getSearchKey();
				DebugLog.AppLog.debug("AllApplicationFragment", "key=" + key);
				// An empty key goes back to the full grid without filtering. A non-empty key that
				// equals mSearchKey is not filtered again.
				if (key.isEmpty()) {
					mSearchKey = "";
					uiHandler.sendEmptyMessage(2);
				} else if (!key.equals(mSearchKey)) {
					(new Thread(new Runnable() {
						public void run() {
							filterSearch(key);
							mSearchKey = key;
							uiHandler.sendEmptyMessage(1);
						}
					})).start();

				}
			} else if (type == 7) {// reset search
				// Clearing filterApps empties the search grid, since SearchAdapter counts
				// filterApps directly.
				mSearchKey = "";
				if (filterApps != null)
					filterApps.clear();
				uiHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Builds the letter index along the right edge of appsGroup: one 12 sp light gray TextView per
	 * group name, each with weight 1, so they share the height evenly. The first call creates the
	 * layout and initialises the IndexScroll. Later calls replace the letters and update the
	 * section count.
	 */
	private synchronized void createAlphaIndex() {
		if(groupNames==null || getActivity()==null || !isAdded())
			return;
		if (mQuickscroll == null) {
			mQuickscroll = new LinearLayout(getActivity());
			// Converts 30 dp to pixels. Example: a density of 2.0 gives a strip 60 px wide, which
			// starts below the top bar.
			RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams((int) (30 * getResources()
					.getDisplayMetrics().density), RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutparam.topMargin = getResources().getDimensionPixelSize(R.dimen.top_bar_size);
			mQuickscroll.setLayoutParams(layoutparam);
			mQuickscroll.setOrientation(LinearLayout.VERTICAL);
			appsGroup.addView(mQuickscroll);
			DebugLog.AppLog.debug("AllApplicationFragment", "createAlphaIndex: init mQuickscroll, mGroupNames.size="
					+ groupNames.size());
			
			mQuickscrollGrid.init(appGrid, mAppsAdapter, 1, groupNames.size());
			
		} else {
			// The IndexScroll was already set up, so only its section count has to follow the new
			// groupNames size.
			mQuickscroll.removeAllViews();
			mQuickscrollGrid.setSectionCount(groupNames.size());
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1f;
		for (final String s : groupNames) {			
			TextView textView = new TextView(getActivity());
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText(s);
			textView.setTextSize(12);
			textView.setTextColor(getResources().getColor(R.color.lightgray));
			textView.setTag(s.charAt(0));
			mQuickscroll.addView(textView);
		}
		mQuickscroll.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Runs the full rebuild in this order: pick the comparator, sort apps, regroup for the mode,
	 * then flatten with a fresh adapter. The grouping methods read apps in sorted order, so each
	 * group's list comes out sorted too. In alphabetical mode groupByAlphabet also calls
	 * rebuildDisplayList(true) itself, so the list is built twice.
	 */
	private void refreshApps() {
		updateComparator();
		if (apps != null && mComparator != null) {
			try {
				// A comparator exception is printed, and grouping goes on with apps in whatever
				// order the sort left it.
				Collections.sort(apps, mComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		switch (currentSorting) {
		case 1: // by date added
			groupByDateAdded();
			break;
		case 2: // by last used
			groupByLastUsed();
			break;
		default: // alphabetical
			groupByAlphabet();
			break;
		}

		rebuildDisplayList(true);
	}
	/**
	 * isPlaceholder makes launchApp and onLongClick ignore headers and filler cells.
	 */
	private AppInfo createPlaceholder() {
		AppInfo app = new AppInfo();
		app.isPlaceholder = true;
		return app;
	}
	/**
	 * Flattens the groups into rows of five cells. Each row begins with a header (viewType 1) or a
	 * placeholder (viewType 2), and up to four apps (viewType 0) follow. The last row of a group
	 * is padded with placeholders. Example: 6 apps give a header, a1 to a4, a placeholder, a5, a6
	 * and two padding placeholders, for 10 cells in 2 rows.
	 */
	private void rebuildDisplayList(boolean replace) {
		DebugLog.AppLog.debug("AllApplicationFragment", "fillinFakeAppWraps");
		if (mGroupedApps != null) {
			if (mDisplayList == null) {
				mDisplayList = new ArrayList<DisplayItem>();
			}
			final ArrayList<DisplayItem> displayList = new ArrayList<DisplayItem>();
			// Every name in groupNames must have a group in mGroupedApps; the add and remove
			// methods keep the two in step. Empty groups are skipped, so they get neither a header
			// nor a row.
			for (int i = 0; i < groupNames.size(); i++) {
				final AppGroup group = mGroupedApps.get(groupNames.get(i));
				final ArrayList<AppInfo> list = group.apps;
				if (list == null || list.isEmpty())
					continue;
				// section header
				final DisplayItem d = new DisplayItem();
				d.viewType = 1;
				d.app = createPlaceholder();
				d.app.label = groupNames.get(i);
				displayList.add(d);
				int ia = 1;
				// The header's own index is saved so getSectionIndex can jump straight to it.
				group.firstPosition = displayList.size() - 1;
				for (AppInfo app : list) {
					// fill each row of five with a placeholder in its first cell
					if (ia % 5 == 0) {
						final DisplayItem fake = new DisplayItem();
						fake.app = createPlaceholder();
						fake.app.label = groupNames.get(i);
						fake.viewType = 2;
						displayList.add(fake);
						ia++;
					}
					final DisplayItem dis = new DisplayItem();
					dis.app = app;
					dis.viewType = 0;
					displayList.add(dis);
					ia++;
				}
				while(ia % 5 != 0) {
					final DisplayItem fake = new DisplayItem();
					fake.app = createPlaceholder();
					fake.app.label = groupNames.get(i);
					fake.viewType = 2;
					displayList.add(fake);
					ia++;
				}
			}
			// The new list is published on the main thread, where the adapter reads it.
			mainHandler.post(new Runnable() {

				public void run() {
					mDisplayList = displayList;
					if (mAppsAdapter != null)
						mAppsAdapter.notifyDataSetChanged();
				}
			});
			// With replace false the adapter is kept, and message 0 notifies it again.
			if (replace)
				mainHandler.post(new Runnable() {

					public void run() {
						// Posted after the publish runnable on the same handler, so it runs later
						// and sees the new mDisplayList.
						if (mAppsAdapter == null || !isAdded())
							return;
						if (mDisplayList == null || mDisplayList.size() <= 0)
							return;
						try {
							// Detaching the adapter and setting a new one rebuilds every cell.
							// setSelection then goes back to the position saved by the scroll
							// listener.
							appGrid.setAdapter(null);
							mAppsAdapter = new AppsAdapter();
							appGrid.setAdapter(mAppsAdapter);
							mAppsAdapter.notifyDataSetChanged();
							appGrid.invalidate();
							appGrid.setSelection(currentScrollPosition);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
		}
	}

	/**
	 * Always creates the today, yesterday and earlier groups, in that order and even if empty.
	 * groupNames is not sorted afterwards. Example: an install 3 h before today's start is 3 h <
	 * 24 h old, so it goes to yesterday. One 30 h before it goes to earlier.
	 */
	private synchronized void groupByDateAdded() {
		mGroupedApps.clear();
		groupNames.clear();
		final AppGroup group1 = new AppGroup();
		final AppGroup group2 = new AppGroup();
		final AppGroup group3 = new AppGroup();
		group1.name = getTodayLabel();
		group1.apps = new ArrayList<AppInfo>();
		group2.name = getYesterdayLabel();
		group2.apps = new ArrayList<AppInfo>();
		group3.name = getEarlierLabel();
		group3.apps = new ArrayList<AppInfo>();

		long intoday = getTodayStartMillis();

		for (int i = 0; i < apps.size(); i++) {
			final AppInfo app = apps.get(i);
			if (app.installTime >= intoday) {
				group1.apps.add(app);
			} else {
				final long period = intoday - app.installTime;
				if (period < 24 * 60 * 60 * 1000) {
					group2.apps.add(app);
				} else {
					group3.apps.add(app);
				}
			}
		}
		// The labels key the groups, so the remove methods must rebuild the same labels from the
		// current date to find them.
		mGroupedApps.put(group1.name, group1);
		groupNames.add(group1.name);
		mGroupedApps.put(group2.name, group2);
		groupNames.add(group2.name);
		mGroupedApps.put(group3.name, group3);
		groupNames.add(group3.name);
	}

	/**
	 * Returns 00:00:00 of the current local day, and keeps the current millisecond
	 * field. Example: at 15:42:10.123 it returns 00:00:00.123 of the same day. All the
	 * today/yesterday/earlier buckets use this boundary.
	 */
	public long getTodayStartMillis() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		DebugLog.AppLog.debug("AllApplicationFragment", s.format(cal.getTime()) + "; in seconds:"
				+ cal.getTimeInMillis());
		// HOUR is the 12-hour field, so AM_PM is set to AM first so that hour 0 means midnight,
		// not noon.
		cal.set(Calendar.AM_PM, Calendar.AM);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		DebugLog.AppLog.debug("AllApplicationFragment", s.format(cal.getTime()) + "; in seconds:"
				+ cal.getTimeInMillis());
		return cal.getTimeInMillis();

	}

	/**
	 * Two-digit month and day of the current moment, in the default locale. It names and keys the
	 * first day group.
	 */
	private String getTodayLabel() {
		Date date1 = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		return sdf.format(date1);
	}

	/**
	 * The date of the moment 24 h before today's start, formatted like the today label.
	 */
	private String getYesterdayLabel() {
		long d2 = getTodayStartMillis() - 24 * 60 * 60 * 1000;
		Date date2 = new Date(d2);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		return sdf.format(date2);
	}

	/**
	 * Labels the earlier bucket with the day 48 h before today's start, which is the newest day
	 * that bucket can hold, prefixed with "~ ".
	 */
	private String getEarlierLabel() {
		long d3 = getTodayStartMillis() - 24 * 60 * 60 * 1000;
		d3 = d3 - 24 * 60 * 60 * 1000;
		Date date3 = new Date(d3);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		return "~ " + sdf.format(date3);
	}

	/**
	 * Same three buckets as groupByDateAdded, but uses the last-used time from UsageTracker for
	 * each app instead of its install time.
	 */
	private synchronized void groupByLastUsed() {
		mGroupedApps.clear();
		groupNames.clear();
		final AppGroup group1 = new AppGroup();
		final AppGroup group2 = new AppGroup();
		final AppGroup group3 = new AppGroup();
		group1.apps = new ArrayList<AppInfo>();
		group1.name = getTodayLabel();
		group2.name = getYesterdayLabel();
		group2.apps = new ArrayList<AppInfo>();
		group3.name = getEarlierLabel();
		group3.apps = new ArrayList<AppInfo>();

		long intoday = getTodayStartMillis();
		for (int i = 0; i < apps.size(); i++) {
			final AppInfo app = apps.get(i);
			final long d = UsageTracker.getInstance(getActivity()).getLastUsedTime(app.getId(), app.getTitle().toString());
			if (d >= intoday) {
				group1.apps.add(app);
			} else {
				final long period = intoday - d;
				if (period < 24 * 60 * 60 * 1000) {
					group2.apps.add(app);
				} else {
					group3.apps.add(app);
				}
			}
		}
		
		mGroupedApps.put(group1.name, group1);
		groupNames.add(group1.name);
		mGroupedApps.put(group2.name, group2);
		groupNames.add(group2.name);
		mGroupedApps.put(group3.name, group3);
		groupNames.add(group3.name);
		DebugLog.AppLog.debug("AllApplicationFragment", "regroup apps: group1=" + group1.name + "; group2="
				+ group2.name + "; group3=" + group3.name);
	}

	/**
	 * Groups the apps by the upper-case first letter of their title; other titles go to "#".
	 */
	private synchronized void groupByAlphabet() {
		if (apps == null)
			return;
		mGroupedApps.clear();
		groupNames.clear();
		for (int i = 0; i < apps.size(); i++) {
			final AppInfo app = apps.get(i);
			addToAlphabeticGroup(app);
		}
		// String order puts "#" (0x23) before "A" (0x41), so the section for other titles always
		// comes first.
		Collections.sort(groupNames);
		rebuildDisplayList(true);
	}

	/**
	 * Returns true when a new group was created, so the caller can re-sort groupNames. In mode 2
	 * no group is touched, so a single added app shows in the drawer only after a full refresh.
	 */
	private boolean addToGroup(AppInfo app) {
		boolean needSortGroups = false;
		if (currentSorting == 0)
			needSortGroups = addToAlphabeticGroup(app);
		else if (currentSorting == 1)
			needSortGroups = addToRecentGroup(app);
		else
			needSortGroups = false;
		return needSortGroups;
	}

	/**
	 * The key is the upper-cased first character of the title. A to Z go to their letter group,
	 * and anything else, empty or null goes to "#". Example: "maps" goes to "M", and "7zip" goes
	 * to "#" since '7' < 'A'. Inside a group the app is put at its binary-search place by
	 * mComparator, and an app the comparator finds equal to one already there is not added.
	 */
	private boolean addToAlphabeticGroup(AppInfo app) {
		String firstChar = "";
		boolean needSortGroups = false;
		if (app.getTitle() != null) {
			final String title = app.getTitle().toString();
			if (!title.isEmpty())
				firstChar = title.substring(0, 1);
			if (!firstChar.isEmpty()) {
				firstChar = firstChar.toUpperCase();
				// Upper-casing can give letters outside A to Z, and those still go to "#" through
				// the range check below.
				final char fChar = firstChar.charAt(0);
				// this is not an english character
				if (fChar > 'Z' || fChar < 'A') {
					needSortGroups = addToOtherGroup(app);
				} else {
					// add to an english alphabet group
					if (mGroupedApps.keySet().contains(firstChar)) {
						final ArrayList<AppInfo> appsOfFirstGroup = mGroupedApps.get(firstChar).apps;
						// binarySearch needs the group sorted by mComparator. This holds because
						// groups are filled from sorted apps and every insert uses the same
						// comparator.
						int index = Collections.binarySearch(appsOfFirstGroup, app, mComparator);
						if (index < 0)
							appsOfFirstGroup.add(-index - 1, app);
					} else {
						// The new name is appended unsorted; the caller sorts groupNames when this
						// returns true.
						final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
						apps.add(app);
						final AppGroup group = new AppGroup();
						group.name = firstChar;
						group.apps = apps;
						mGroupedApps.put(firstChar, group);
						groupNames.add(firstChar);
						needUpdateQuickscroll = true;
						needSortGroups = true;
					}

				}
			} else {
				// use # character
				needSortGroups = addToOtherGroup(app);
			}
		} else {
			needSortGroups = addToOtherGroup(app);
		}

		return needSortGroups;
	}

	/**
	 * Adds the app to the "#" group used for titles that do not start with A-Z.
	 */
	private boolean addToOtherGroup(AppInfo app) {
		boolean needSortGroups = false;
		DebugLog.AppLog.debug("AllApplicationFragment", "addAppto1stAlphabeticGroup with title = ["
				+ app.getTitle().toString());
		// add to # group
		if (mGroupedApps.keySet().contains("#")) {
			final ArrayList<AppInfo> appsOfFirstGroup = mGroupedApps.get("#").apps;
			int index = Collections.binarySearch(appsOfFirstGroup, app, mComparator);
			if (index < 0) {
				appsOfFirstGroup.add(-index - 1, app);
			}
		} else {
			final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
			apps.add(app);
			final AppGroup group = new AppGroup();
			group.apps = apps;
			group.name = "#";
			mGroupedApps.put("#", group);
			groupNames.add("#");
			needUpdateQuickscroll = true;
			needSortGroups = true;
		}
		return needSortGroups;
	}

	/**
	 * A newly added app in date mode goes into today's group, which is created at the front of
	 * groupNames if it is missing, for example after midnight. It is appended at the end, not put
	 * in comparator order. Returns true only when the app is the group's sole member.
	 */
	private boolean addToRecentGroup(AppInfo app) {
		boolean needSortGroups = true;
		if (mGroupedApps == null)
			return false;
		final String todayLabel = getTodayLabel();
		AppGroup g = mGroupedApps.get(todayLabel);
		if (g == null) {
			g = new AppGroup();
			g.name = todayLabel;
			g.apps = new ArrayList<AppInfo>();
			mGroupedApps.put(todayLabel, g);
			groupNames.add(0, todayLabel);
		}
		g.apps.add(app);
		if (g.apps.size() > 1)
			needSortGroups = false;
		return needSortGroups;
	}

	/**
	 * Mode 0 removes from letter groups, mode 1 from install-date buckets, and any other mode from
	 * last-used buckets.
	 */
	private void removeFromGroup(AppInfo app) {
		if (currentSorting == 0) {
			removeFromAlphabeticGroup(app);
		} else if (currentSorting == 1) {
			removeFromDateGroup(app);
		} else {
			removeFromLastUsedGroup(app);
		}
	}

	/**
	 * Builds the key the same way addToAlphabeticGroup does, so removal looks in the group the app
	 * was added to. A group left empty is dropped from both the map and groupNames, which flags
	 * the index for rebuilding.
	 */
	private void removeFromAlphabeticGroup(AppInfo aInfo) {
		String firstChar = "#";
		if (aInfo.getTitle() != null) {
			final String title = aInfo.getTitle().toString();
			if (!title.isEmpty())
				firstChar = title.substring(0, 1);
		}
		if (!firstChar.isEmpty()) {
			firstChar = firstChar.toUpperCase();

			if (firstChar.charAt(0) > 'Z' || firstChar.charAt(0) < 'A') {
				firstChar = "#";
			}
		} else {
			firstChar = "#";
		}
		if (mGroupedApps.keySet().contains(firstChar)) {
			final ArrayList<AppInfo> appsOfFirstGroup = mGroupedApps.get(firstChar).apps;
			appsOfFirstGroup.remove(aInfo);
			if (appsOfFirstGroup.size() == 0) {
				mGroupedApps.remove(firstChar);
				groupNames.remove(firstChar);
				needUpdateQuickscroll = true;
			}
		}
	}
	
	/**
	 * Works out the bucket again from installTime and removes the app with List.remove. The keys
	 * come from today's labels, so after the date changes a lookup may give null and nothing is
	 * removed. Emptied day groups stay in groupNames and are skipped at display time.
	 */
	private void removeFromDateGroup(AppInfo app) {
		final AppGroup group1 = mGroupedApps.get(getTodayLabel());
		final AppGroup group2 = mGroupedApps.get(getYesterdayLabel());
		final AppGroup group3 = mGroupedApps.get(getEarlierLabel());
		long intoday = getTodayStartMillis();
			if (app.installTime >= intoday) {
				if (group1 != null && group1.apps != null)
					group1.apps.remove(app);
			} else {
				final long period = intoday - app.installTime;
				if (period < 24 * 60 * 60 * 1000) {
					if (group2 != null && group2.apps != null)
						group2.apps.remove(app);
				} else {
					if (group3 != null && group3.apps != null)
						group3.apps.remove(app);
				}
			}
		
	}

	/**
	 * Returns early when detached, because the UsageTracker lookup needs the activity.
	 */
	private void removeFromLastUsedGroup(AppInfo app) {
		if (!isAdded())
			return;
		final AppGroup group1 = mGroupedApps.get(getTodayLabel());
		final AppGroup group2 = mGroupedApps.get(getYesterdayLabel());
		final AppGroup group3 = mGroupedApps.get(getEarlierLabel());
		long intoday = getTodayStartMillis();
		long d = UsageTracker.getInstance(getActivity()).getLastUsedTime(app.getId(), app.getTitle()
				.toString());
		if (d >= intoday) {
			if (group1 != null && group1.apps != null)
				group1.apps.remove(app);
		}else {
			final long period = intoday - d;
			if (period < 24 * 60 * 60 * 1000) {
				if (group2 != null && group2.apps != null)
					group2.apps.remove(app);
			} else {
				if (group3 != null && group3.apps != null)
					group3.apps.remove(app);
			}
		}
	}

	/**
	 * Last key that was filtered; empty after a reset, and checked in onResume to restore the
	 * search.
	 */
	private String mSearchKey;
	private Handler searchHandler = new Handler();
	private SearchAdapter mSearchAdapter;
	/**
	 * Search results. filterSearch replaces the whole list, and type 7 clears it.
	 */
	private ArrayList<AppInfo> filterApps;
	/**
	 * Case-insensitive substring match on titles over a copy of apps, using the default locale.
	 * Example: key "Ma" matches "Camera" and "Maps". It is synchronized, so it cannot read apps
	 * while the other synchronized methods change it. It then posts a fresh SearchAdapter for the
	 * search grid.
	 */
	private synchronized void filterSearch(String key) {
		if (apps == null || apps.isEmpty())
			return;
		final ArrayList<AppInfo> filtered = new ArrayList<AppInfo>();
		final ArrayList<AppInfo> clone = new ArrayList<AppInfo>(apps);
		if (apps.size() > 0) {
			for (AppInfo info : clone) {
				final CharSequence title = info.getTitle();
				if (title != null && title.toString().toLowerCase().contains(key.toLowerCase()))
					filtered.add(info);
			}
		}
		filterApps = filtered;
		searchHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mSearchAdapter == null || !isAdded())
					return;
				searchGrid.setAdapter(null);
				mSearchAdapter = new SearchAdapter(getActivity());
				searchGrid.setAdapter(mSearchAdapter);
				mSearchAdapter.notifyDataSetChanged();
				searchGrid.invalidate();
				mSearchAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Id of the last app dragged out of the drawer, sent as the label of the drop analytics event.
	 */
	private String pressedId = "";

	/**
	 * Runs the whole refreshApps under the fragment's monitor, the same lock as addApps,
	 * removeApps and filterSearch.
	 */
	private synchronized void setApps(ArrayList<AppInfo> apps) {
		this.apps = apps;
		refreshApps();
	}

	/**
	 * Must run before any sort, binarySearch or insert, since these all use mComparator for the
	 * current mode.
	 */
	private void updateComparator() {
		switch (currentSorting) {
		case 1: // by date added
			mComparator = AppComparators.BY_INSTALL_TIME;
			break;
		case 2: // by last used
			mComparator = mRecentComparator;
			break;
		default: // alphabetical
			mComparator = AppComparators.BY_TITLE;
			break;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.AppLog.debug("AllApplicationFragment", "onDestroy with " + this);
	}


	/**
	 * Nothing can be dropped onto the drawer; it is only a source.
	 */
	@Override
	public boolean canDrop() {
		return false;
	}

	/**
	 * Fling-to-delete is passed to endDrag as a success, so drag mode always ends.
	 */
	@Override
	public void onFlingToDeleteCompleted() {
		DebugLog.AppLog.debug("AllApplicationFragment", "onFlingToDeleteCompleted");
		endDrag(null, true, true);
	}

	/**
	 * Sends a drop analytics event with pressedId on every drop. On a failed drop that was not a
	 * fling to delete onto the Workspace, it frees the item's cells on the current page. It then
	 * shows the no-space message when no vacant cell of the item's span is left.
	 */
	@Override
	public void onDropCompleted(View target, DragController.DragObject d, boolean success, boolean flingToDelete) {
		AnalyticsTracker.sendEventWithLabel(getActivity(), "設置完了", "ドロワー経由アイコン", pressedId);
		boolean tempReadd = false;
		Launcher launcher = (Launcher) getActivity();
		if (launcher != null) {
			DebugLog.AppLog.debug("AllApplicationFragment", "onDropCompleted");
			if (!success) {
				endDrag(target, false, flingToDelete);

				if (!flingToDelete) {
					if (target instanceof Workspace) {
						Workspace to = (Workspace) target;
						int pageNum = launcher.getCurrentPage();
						CellLayout cellLayout = (CellLayout) to.getChildAt(pageNum);
						ItemInfo item = (ItemInfo) d.dragInfo;
						if (cellLayout != null) {
							cellLayout.markCellsFree(item);
							tempReadd = !cellLayout.hasVacantCell(null, item.spanX, item.spanY);
						}
					}

					if (tempReadd) {
						launcher.showNoSpaceMessage(false);
					}

					d.deferCleanup = false;
				}
			}
		}

	}

	/**
	 * The view's tag must be the AppInfo it shows; the workspace gets both the view and that
	 * AppInfo, and this fragment becomes the drag source.
	 */
	private void onIconDrag(View v) {
		Launcher launcher = (Launcher) getActivity();
		if (launcher != null) {
			launcher.getWorkspace().setDragItem(v, (AppInfo) v.getTag());
			launcher.getWorkspace().startDrag(v, this);

			if(v.getTag() != null)
				pressedId = ((AppInfo) v.getTag()).getId();

			try {
				AnalyticsTracker.sendEvent(getActivity(), "Home Screen Edition", "Move icon");
			} catch (Exception ex) {

			}
		}
	}

	private void endDrag(View target, boolean success, boolean flingedToDelete) {
		Launcher launcher = (Launcher) getActivity();
		if (launcher != null) {
			// Drag mode stays on only for a failed fling to delete onto the workspace or a
			// DeleteDropTarget. The drag-in-progress flag is cleared in every case.
			if (success || !flingedToDelete || (target != launcher.getWorkspace() && !(target instanceof DeleteDropTarget))) {
				launcher.exitDragMode();
			}
			launcher.setDragInProgress(false);
		}
	}

	/**
	 * Apps are launched only while the launcher is interactive, the workspace is not busy and the
	 * view is a PagedViewIcon.
	 */
	@Override
	public void onClick(View v) {
		final Launcher launcher = (Launcher) getActivity();
		if (launcher == null)
			return;
		DebugLog.AppLog.debug("AllApplicationFragment", "onClick");
		if (launcher.isInteractive()) {
			if (!launcher.getWorkspace().isBusy()) {
				if (v instanceof PagedViewIcon) {
					launchApp(v,launcher);
				}

			}
		}

	}

	/**
	 * Placeholders are ignored. Two entries from the host package whose label equals one of two
	 * app-name strings get their intent replaced with an explicit one to a fixed activity, with an
	 * action made unique by the current time. The new intent is stored on the AppInfo and is used
	 * from then on.
	 */
	private void launchApp(View v, final Launcher launcher) {
		AppInfo app = (AppInfo) v.getTag();
		if(!app.isPlaceholder) {
			ComponentName component = app.intent.getComponent();
			if(component!=null) {
				if(component.getPackageName().equals("jp.obtenor.app.cocoppa")&&TextUtils.equals(app.label, getContext().getString(R.string.app_name_cocoppa))) {
					Intent intent = new Intent();
					intent.setAction("jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION"+System.currentTimeMillis());
					intent.setComponent(new ComponentName("jp.obtenor.app.cocoppa","jp.obtenor.app.cocoppa.MainTopActivity"));
					intent.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION","jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN");
					app.intent = intent;
				}else if(component.getPackageName().equals("jp.obtenor.app.cocoppa")&&TextUtils.equals(app.label, getContext().getString(R.string.app_name_cocoppa_launcher))) {
					Intent intent = new Intent();
					intent.setAction("jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION"+System.currentTimeMillis());
					intent.setComponent(new ComponentName("jp.obtenor.app.cocoppa","jp.obtenor.app.cocoppa.home.Launcher"));
					intent.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION","jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU");
					app.intent = intent;
				}
			}
			launcher.startApp(v, app.intent, app);
		}
	}
	
	/**
	 * mLongPressing blocks a second long press from starting another drag. It is cleared by the
	 * check 150 ms later, or at once when no drag is started.
	 */
	@Override
	public boolean onLongClick(View v) {
		final Launcher launcher = (Launcher) getActivity();
		if (launcher == null)
			return false;
		// Headers and placeholders never start a drag.
		if (((AppInfo) v.getTag()).isPlaceholder)
			return false;
		if(mLongPressing)
			return false;
		mLongPressing=true;
		if (launcher.isInteractive()) {
			if (!launcher.getWorkspace().isBusy()) {
				onIconDrag(v);
				// After 150 ms, if the drag controller reports a drag, the drawer's cling is
				// dismissed and the launcher is told a drawer drag started.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (launcher.getDragController().isDragging()) {
							launcher.dismissAllAppsCling(null);
							launcher.onAllAppsDragStarted();
						}
						mLongPressing = false;
					}
				}, 150);
				
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		}
		mLongPressing = false;
		return false;
	}

	/**
	 * Does nothing while apps is null or empty, so apps reach an empty drawer only through a type
	 * 0 refresh. Each app is inserted at its binary-search place. One the comparator finds equal
	 * to an existing app is not inserted into apps, but is still offered to addToGroup. The
	 * adapter is kept, and the caller's message 0 redraws it.
	 */
	private synchronized void addApps(ArrayList<AppInfo> list) {
		if (apps == null || apps.isEmpty())
			return;
		boolean needSortGroups = false;
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final AppInfo app = list.get(i);
			int index = Collections.binarySearch(apps, app, mComparator);
			if (index < 0)
				apps.add(-index - 1, app);
			if (addToGroup(app))
				needSortGroups = true;
		}
		// Only letter groups need re-sorting; date groups have a fixed order.
		if (needSortGroups && currentSorting == 0)
			Collections.sort(groupNames);
		rebuildDisplayList(false);
	}

	private synchronized void removeApps(ArrayList<AppInfo> list) {
		if (list == null || list.isEmpty() || apps == null || apps.isEmpty())
			return;
		final int size = list.size();
		if (size == 0)
			return;
		for (int i = 0; i < size; i++) {
			DebugLog.AppLog.debug("AllApplicationFragment", "removeAppsWithoutInvalidate with list=" + list);
			DebugLog.AppLog.debug("AllApplicationFragment", "before removeAppsWithoutInvalidate with mAppsList.size="
					+ apps.size());
			final AppInfo app = list.get(i);
			// Matches by component name, since the incoming AppInfo need not be the same object as
			// the one held in apps.
			final int removeIndex = findAppByComponent(apps, app);
			DebugLog.AppLog.debug("AllApplicationFragment", "findAppByComponent return removeIndex=" + removeIndex);
			// When no component matches, the incoming object itself is removed from its group.
			AppInfo removed = app;
			if (removeIndex > -1)
				removed = apps.remove(removeIndex);
			DebugLog.AppLog.debug("AllApplicationFragment", "after removeAppsWithoutInvalidate with mAppsList.size="
					+ apps.size());
			removeFromGroup(removed);
		}
		rebuildDisplayList(false);
	}

	/**
	 * Linear scan for the first app whose intent component equals this one. It returns -1 when the
	 * app has no intent, when its component is null (equals(null) is false) or when nothing
	 * matches.
	 */
	private int findAppByComponent(List<AppInfo> list, AppInfo app) {
		if (app.intent == null)
			return -1;
		final ComponentName component = app.intent.getComponent();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final AppInfo item = list.get(i);
			if (item.intent != null) {
				final ComponentName itemComponent = item.intent.getComponent();
				if (itemComponent != null && itemComponent.equals(component))
					return i;
			}
		}
		return -1;
	}

	/**
	 * firstPosition is the header's index in mDisplayList, set by rebuildDisplayList; a group that
	 * is empty keeps its old value or 0.
	 */
	private class AppGroup {
		String name;
		ArrayList<AppInfo> apps;
		int firstPosition;
	}

	/**
	 * Reads mDisplayList, which is only replaced as a whole on the main thread, never changed in
	 * place.
	 */
	private class AppsAdapter extends BaseAdapter implements SectionAdapter {
		@Override
		public int getCount() {
			return mDisplayList == null ? 0 : mDisplayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDisplayList == null ? null : mDisplayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Click listeners are attached only when a cell is inflated; recycled cells keep
			// theirs.
			if (v == null) {
				v = mInflater.inflate(R.layout.allapps_application, parent, false);
				v.setOnClickListener(AllAppsFragment.this);
				v.setOnLongClickListener(AllAppsFragment.this);
			}

			if (mDisplayList != null && position >= 0 && position < mDisplayList.size()) {
				DisplayItem di = mDisplayList.get(position);
				if (di != null) {
					AppInfo app = di.app;
					try {
						// 0 is a real app, other types are section headers and placeholders
						if(di.viewType==0)
							((PagedViewIcon) v).bindApp(app, true, null, mSearchTextColor, mAlphaColor);
						else
							((PagedViewIcon) v).bindSectionItem(app, mAlphaColor, currentSorting,di.viewType);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
			return v;
		}

		/**
		 * Reads the text colour preference again on each redraw, so a changed setting shows
		 * without rebuilding the list.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (getActivity() != null && isAdded())
				mAlphaColor = LauncherPrefs.Settings.HomeScreenSettings.getIconTextColorDrawer(getActivity());
			super.notifyDataSetChanged();
		}

		/**
		 * Maps a section index from the IndexScroll to the grid position of that section's header.
		 * An index past the end is clamped to the last section. Example: with [#, A, B], 5 becomes
		 * 2 and gives B's header position.
		 */
		@Override
		public int getSectionIndex(int position) {
			if(position>=groupNames.size())
				position = groupNames.size() - 1;
			String character = groupNames.get(position);
			AppGroup group = mGroupedApps.get(character);
			return group.firstPosition;
		}
	}

	/**
	 * Lists filterApps in the search grid, one cell per result, with no headers or placeholders.
	 */
	private class SearchAdapter extends BaseAdapter {
		private final Context context;

		public SearchAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return filterApps == null ? 0 : filterApps.size();
		}

		public Object getItem(int index) {
			return filterApps == null ? null : filterApps.get(index);

		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = mInflater.inflate(R.layout.allapps_application, parent, false);
			}
			if (filterApps != null && position >= 0 && position < filterApps.size()) {
				AppInfo mAppInfo = filterApps.get(position);
				((PagedViewIcon) v).bindSearchApp(mAppInfo, true, null, mSearchTextColor, mAlphaColor, 3);
				// Results with no label get no listeners; recycled cells also lose any listeners
				// from earlier use.
				if (TextUtils.isEmpty(mAppInfo.label)) {
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
				} else {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!isAdded())
								return;
							// Switches back to the full grid before launching.
							uiHandler.sendEmptyMessage(2);
							Launcher launcher = (Launcher) getActivity();
							launchApp(view, launcher);

						}
					});
					// Uses the fragment's long press, so a search result can be dragged like a
					// drawer icon.
					v.setOnLongClickListener(AllAppsFragment.this);
				}
			}
			return v;
		}

	}
	
	/**
	 * The full sorted app list for the current mode. Changes to it happen in synchronized methods
	 * or in blocks that hold the fragment's monitor.
	 */
	private ArrayList<AppInfo> apps;
	/**
	 * Section name to group. The keys are the same strings as the entries in groupNames.
	 */
	private HashMap<String, AppGroup> mGroupedApps = new HashMap<String, AppGroup>();
	private Comparator<AppInfo> mComparator = AppComparators.BY_TITLE;
	/**
	 * The flattened grid list that both AppsAdapter and updateLetters read.
	 */
	private ArrayList<DisplayItem> mDisplayList;
	/**
	 * viewType 0 is a real app, 1 a section header and 2 a filler placeholder.
	 */
	private class DisplayItem {
		AppInfo app;
		int viewType;
	}

	private char mLastFirstChar = ' ';
	private char mLastLastChar = ' ';
	private int mCounter = 0;
	Handler mainHandler = new Handler();

	// most recently used first
	public Comparator<AppInfo> mRecentComparator = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			return compareItems(lhs, rhs);
		}

		// Returns 0, ranking the two as equal, when either label is empty, when the fragment is
		// detached or when the lookup throws. Example: last-used times 1000 and 2000 give 1, so
		// the more recent rhs sorts first.
		public final int compareItems(AppInfo lhs, AppInfo rhs) {
			int result = 0;
			if(TextUtils.isEmpty(lhs.label)||TextUtils.isEmpty(rhs.label))
				return result;
			if (getActivity() == null || !isAdded())
				return result;
			try {
				long d1 = UsageTracker.getInstance(getActivity()).getLastUsedTime(lhs.getId(), lhs.getTitle().toString());
				long d2 = UsageTracker.getInstance(getActivity()).getLastUsedTime(rhs.getId(), rhs.getTitle().toString());
				if (d1 < d2) result = 1;
				else if (d1 > d2) result = -1;
			}catch (Exception e) {}

			return result;
		}};
}
