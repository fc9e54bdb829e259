/*
 * Shows home screen items from the "Hs/Search" API in a paged staggered grid, 60 per page, with a
 * looping banner header built from the first page's special items. Becoming visible with no
 * adapter yet calls loadSearchPage, and postSuccessExecute passes the response to
 * handleSearchResponse. That method runs applyPageInfo, merges the page into the adapter's list
 * through itemLoader and moves pageNumber on. Reaching the last item asks for the next page, or
 * removes the loading footer once totalCount is reached. Taps from the adapter come back through
 * the LoungeListener methods: detail pages, downloads with a check for unpurchased items, and like
 * toggling.
 */
package jp.obtenor.app.cocoppa.lounge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.network.gsonmodel.Special;
import jp.obtenor.app.cocoppa.network.gsonmodel.UnpurchaseList;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.SearchRequest;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.list.UnpurchaseFragment;
import jp.obtenor.app.cocoppa.page.list.UnpurchaseLoader;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.cocoppa.shortcut.SetHsActivity;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CustomToast;
import jp.obtenor.app.cocoppa.widget.LoopDekaBannerView;
import jp.obtenor.app.customviews.IndicatorView;

/**
 * Takes search results through ApiCallback, item taps from LoungeAdapter through LoungeListener,
 * and the base class's retry button through ReloadListener.
 */
public class LoungeFragment extends BaseNavigationFragment implements View.OnClickListener,BaseNavigationFragment.ReloadListener,ApiCallback,BaseSelectAdapter.LoungeListener {

    /**
     * Backing list handed to LoungeAdapter. A new list is made on page 1, and each page is
     * appended by itemLoader, so it can also hold generated placeholder items.
     */
    private ArrayList<SearchItem> searchItems;
    public SearchContent searchContent;
    public StaggeredGridView gridView;
    private LoungeAdapter adapter;
    private View headerView;
    public View footerView;
    private LoopDekaBannerView bannerView;
    private LayoutInflater layoutInflater;
    private IndicatorView indicatorView;
    private ArrayList<Special> specialItems;

    public SearchParams apiRequest;
    public SearchItemList searchResult;
    /**
     * Overwritten in onResume from the login state before it is sent with the next request.
     */
    public String sortOrder = "new";
    /**
     * Page to request next. applyPageInfo sets it from the server's page, and handleSearchResponse
     * then adds one, so after page n is shown it holds n + 1.
     */
    public int pageNumber = 1;
    public ProgressBar loadingBar;
    private boolean firstLoad = true;
    /**
     * Guards loadSearchPage against a second request while one is in flight.
     */
    private boolean isRequesting = false;
    /**
     * Server-reported total item count, compared against multiples of the 60-item page size to
     * decide whether more pages remain.
     */
    public int totalCount;
    public String itemType = "hs";
    public String customType = "custom";
    /**
     * Also needed, with other conditions, before a native ad item is inserted into a page.
     */
    public boolean adEnabled = true;
    /**
     * Merges each page into searchItems and inserts generated items at its registered slots.
     */
    private AppUtils.AdInjector<SearchItem> itemLoader = new AppUtils.AdInjector<SearchItem>();
    /**
     * Reset to a new empty list whenever page 1 is applied.
     */
    public ArrayList<SearchItem[]> itemGroups;
    private float lastScrollY = -1.0F;
    private boolean scrolling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        singleDialogApis.add("Icon/DownloadDelete");
        searchContent = new SearchContent();
        apiRequest = new SearchParams();
        // Every search from this fragment is sent with search type "custom".
        apiRequest.setSearchType("custom");
        setHasOptionsMenu(true);

        // supplies placeholder items for the injected slots
        AppUtils.AdInjector.Generator generator = this::createPlaceholderItem;
        // The placeholder slot is only registered when the named package is not installed on the
        // device.
        if(!AppUtils.isPackageInstalled("com.unitedfun.prod.apollo")){
        itemLoader.slots.add(new AppUtils.AdInjector.Slot(10, 40, 1, generator));
        }
    }
    
    /**
     * Builds a CCPLAY_CONTENTS item whose image cycles through the first four resources. For
     * example, position 6 gives 6 % 4 = 2. The item type is copied from itemType, "hs" by default.
     */
    private Object createPlaceholderItem(int position) {
        SearchItem item = new SearchItem();
        item.category = SearchItem.Category.CCPLAY_CONTENTS;
        item.setResId(ItemSelectFolderAdapter.CCPLAY_WP_RESOURCES[position % 4]);
        item.setType(itemType);
        return item;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = null;
        layoutInflater = inflater;
        // Inflated without a parent, so the root view's layout params come from the container that
        // adds it.
        rootView = inflater.inflate(R.layout.fragment_lounge,null);
        gridView = null;
        gridView = (StaggeredGridView)rootView.findViewById(R.id.gridView);

        headerView = inflater.inflate(R.layout.lounge_header,null);
        indicatorView = (IndicatorView)headerView.findViewById(R.id.indicatorView);

        // The loading footer stays under the grid while more pages may exist. onShowLastItem or
        // applyPageInfo remove it once there are no more pages.
        footerView = inflater.inflate(R.layout.loading_bar,null);
        loadingBar = (ProgressBar)footerView.findViewById(R.id.progress_bar);
        gridView.addFooterView(footerView);

        // When the view is rebuilt while the fragment keeps its adapter, the existing adapter is
        // reattached so the loaded items show again without a new request.
        if(adapter != null){
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        rootView.findViewById(R.id.postBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPostActivity(v);
            }
        });

        return rootView;
    }

    /**
     * Started through the activity with request code 301, so the result goes to the activity's
     * onActivityResult, not this fragment's.
     */
    private void openPostActivity(View view){
        Intent intent = new Intent(getActivity(), PostHsActivity.class);
        getActivity().startActivityForResult(intent, 301);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A page view is tracked every time the tab is shown. The first load happens only while no
        // adapter exists, and the in-flight flag is reset first so the request cannot be skipped.
        if(isVisibleToUser){
            AppPrefs.trackPageView("pv_lounge_top");
            if(adapter==null){
                isRequesting = false;
                loadSearchPage(true);
            }
        }
    }

    @Override
    public void onResume() {
    	// The banner exists only after a first page with special items. setupBanner re-adds the
    	// header only when the grid has none, then the banner animation is resumed.
    	if (bannerView != null) {
    		setupBanner();
            bannerView.setRunFlg(true);
		}
    	// Logged-in users get "new" and others get "recommended". This affects later requests
    	// only, not pages already loaded.
    	sortOrder = UserPrefs.isLoggedIn()?"new":"recommended";
        super.onResume();
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            // Banner animation is paused while the fragment is paused, and stopped completely in
            // onDestroyView.
            bannerView.setRunFlg(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (bannerView != null) {
            bannerView.stop();
        }
        super.onDestroyView();
    }
    public void loadSearchPage(Boolean showProgress){
        // Only one search can be in flight. The flag is cleared in both callbacks and again
        // when the tab becomes visible before any page has loaded, so a lost first response
        // cannot block loading for good.
        if (!isRequesting) {
            isRequesting = true;
            // Sends the current pageNumber with page size 60, the last totalCount and sortOrder.
            // The reply comes back tagged "Hs/Search" in postSuccessExecute or postFailedExcute.
            new SearchRequest(
                    getActivity(),
                    this,
                    showProgress,
                    "Hs/Search", apiRequest,
                    pageNumber,
                    60, totalCount, sortOrder,
                    1,
                    "",
                    null
                    ).excute();
        }
    }

    @Override
    public void postSuccessExecute(String response, String apiTag) {
        // Cleared before the isAdded check, so a reply that arrives after detach does not block
        // later requests.
        isRequesting = false;
        if(isAdded()){
            Logger.logError(response);
            if(apiTag.equals("Hs/Search")){
                handleSearchResponse(response);
                // Runs after every successful search, but the lounge coach tip is shown once at
                // most because it is marked shown right away.
                showCoachIfNeeded();
            }
        }
    }

    private void showCoachIfNeeded() {
        if (!CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.LOUNGE)) {
        	List<Integer> list = Arrays.asList(R.layout.coach_lounge_2);
            showCoachDialogs(list);
            CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.LOUNGE);
        }
    }

    @Override
    public void postFailedExcute(String response, String apiTag, int errType) {
        // Errors are passed to the base class's handling only while the fragment is attached;
        // otherwise they are only logged.
        isRequesting = false;
        Logger.logWarning(response);
        if(isAdded()){
            super.postFailedExcute(response, apiTag, errType);
        }
    }

    @Override
    public void onShowLastItem() {
        // pageNumber already points past the loaded pages, so (pageNumber - 1) * 60 is the number
        // of items fetched. With count 130, after page 2 it is 130 > 120, so page 3 loads. After
        // page 3 it is 130 > 180, which is false, so the footer is removed.
        if(totalCount > (pageNumber-1) * 60){
            loadSearchPage(false);
        }else{
        	// The footer may already have been removed, for example by applyPageInfo on an empty
        	// first page. Any exception from removal is logged and ignored.
        	try {
				gridView.removeFooterView(footerView);
			} catch (Exception e) {
				Logger.logWarning(e);
			}
        }
    }

    @Override
    public void onReloadBtnClick(String loadApiPath) {
        // Retries from the current pageNumber with the progress indicator shown.
        loadSearchPage(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * For pages after the first, this relies on the adapter, searchItems and searchResult made
     * when page 1 was handled.
     */
    public void handleSearchResponse(String response){
    	Logger.logError(response);
        Gson gson = new Gson();
        SearchItemList resultItems = gson.fromJson(JsonUtil.getResult(response),SearchItemList.class);
        // Must run before the page-1 check below, because it replaces pageNumber with the page
        // number the server returned.
        applyPageInfo(resultItems);

        for(int i = 0;i < resultItems.list.size();i++){
            // Every returned item is tagged "hs", whatever itemType holds.
            resultItems.list.get(i).setType("hs");
        }
        Logger.logError(AppPrefs.isNativeAdFound());
        if (AppPrefs.isNativeAdFound() && !UserPrefs.isPremium() && resultItems.list.size() > 2 && !itemType.equals("icon") && adEnabled) {
			SearchItem adItem = new SearchItem();
			adItem.category = SearchItem.Category.NATIVE_AD;
			Random random =new Random();
			// nextInt(size - 2) + 1 gives 1 to size - 2. With 10 items that is 1 to 8, so the ad
			// is never first and at least two items follow it.
			int rand = random.nextInt(resultItems.list.size()-2)+1;
			Logger.logError(rand);
			if (rand > 0 && rand < resultItems.list.size()) {
				resultItems.list.add(rand, adItem);
			}
		}

        // The first page rebuilds everything: banner items, a new backing list and adapter, and
        // the stored result. Later pages only copy count and page onto the stored result, and
        // their items go to the adapter's list only.
        if (pageNumber == 1) {
            specialItems = resultItems.specialLarge;
            setupBanner();
        	searchItems = new ArrayList<SearchItem>();
        	adapter = new LoungeAdapter(getActivity(), searchItems, this);
        	gridView.setAdapter(adapter);
        	searchResult = resultItems;
		}else if (pageNumber > 1) {
			searchResult.count = resultItems.count;
			searchResult.page = resultItems.page;
		}
        // Appends the page, with any inserted items, to the list the adapter already holds, so one
        // notify refreshes the grid.
        itemLoader.interleave(searchItems, resultItems.list);
        adapter.notifyDataSetChanged();
        if(totalCount <= (pageNumber) * 60){
        	//no more hs
        }
        // Moves on to the next page. onShowLastItem uses this to work out how many items are
        // loaded.
        pageNumber ++;
    }

    public void applyPageInfo(SearchItemList itemList){
        // An empty first page puts the zero-results message in the header. The header is added
        // only if the grid has none and there are no banner items, because setupBanner uses the
        // same header view. There is nothing more to page, so the footer goes.
        if(pageNumber == 1 && itemList.list.size() == 0){
            ViewHelpers.setOptionalText(headerView,getString(R.string.error_list_zero_message));
            if(gridView.getHeaderViewsCount()==0 && (itemList.specialLarge == null || itemList.specialLarge.size() == 0)){
                gridView.addHeaderView(headerView);
            }
            try {
            	gridView.removeFooterView(footerView);
			} catch (Exception e) {
				Logger.logWarning(e);
			}
        }else{
            ViewHelpers.setOptionalText(headerView,null);
        }

        // The server's page and count replace the local values, and a page of 0 is treated as 1.
        // For example, page 0 with count 0 becomes page 1 and resets itemGroups.
        pageNumber = itemList.page;
        totalCount = itemList.count;
        if(pageNumber == 0){
            pageNumber = 1;
        }
        if(pageNumber == 1){
            itemGroups = new ArrayList<SearchItem[]>();
        }

        
        // Refreshes the grid after the header message changes, if an adapter exists yet.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onClickItem(long itemId) {
    	// Opens the detail page for the tapped item in this navigation stack.
    	nextFragment(HsDetailFragment.openItemPage(itemId));
    }

    @Override
    public void onClickDL(final long hsId, final int rankFlg) {
        // Requires login. A rankFlg of 1 first asks "Hs/Unpurchase" which parts are still
        // unpurchased. Any other value opens SetHsActivity at once with request code 502.
        if(isLogined(UrgeSigninDialogFragment.Reason.OTHER)){
        	Logger.logError("------kisekaeFlg:" + rankFlg);
        	if (rankFlg==1) {
        		new UnpurchaseLoader(
        				getActivity(),
        				new ApiCallback() {

        					@Override
        					public void postSuccessExecute(String response,String apiTag) {
        						if(isAdded()){   
        							Logger.logError("result:" + response);
        			                Gson gson = new Gson();
        			                final UnpurchaseList list = gson.fromJson(JsonUtil.getResult(response),UnpurchaseList.class);
        			                // With dlLimit "ok", a non-empty unpurchased list shows a
        			                // dialog chosen by allSaleStatus: 2 offers buying through
        			                // UnpurchaseFragment with the raw response, 3 and 4 show a
        			                // notice, and other values do nothing. An empty list opens
        			                // SetHsActivity with no request code.
        			                if ("ok".equals(list.dlLimit)) {
										if (list.list.size() > 0) {
											switch (list.allSaleStatus) {
											case 2:
												showDoubleButtonDialog(
														getString(R.string.dialog_title),
														getString(R.string.confirm_sc_no_dl) + "\n" + getString(R.string.buy_kisekae_group_suggestion),
														getString(R.string.buy),
														getString(R.string.buy_cancel),
														new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
															
															@Override
															public void onClickRightButton() {
																nextFragment(UnpurchaseFragment.newInstance(hsId, response));
															}
															
															@Override
															public void onClickLeftButton() {
															};
														}));
												break;

											case 3:
											case 4:
												showSingleButtonDialog(
														getString(R.string.dialog_title),
														getString(R.string.confirm_kisekae_store_no_buy),
														getString(R.string.ok),
														new MessageDialogFragment(null));
												break;
											default:
												break;
											}
										}else{
                                            // The item id is passed under "key_hs_id", the same
                                            // key the other download paths use.
                                            Intent intent = new Intent(getActivity(), SetHsActivity.class);
                                            intent.putExtra("key_hs_id", hsId);
                                            startActivity(intent);
										}
									}else if ("last".equals(list.dlLimit)) {
										switch (list.allSaleStatus) {
										case 2:
											showDoubleButtonDialog(
													getString(R.string.dialog_title),
													getString(R.string.last_dl_message) + "\n" + getString(R.string.confirm_kisekae_store_buy),
													getString(R.string.store_transition),
													getString(R.string.ok),
													new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
														
														@Override
														public void onClickRightButton() {
															if (list.list.size() > 0) {
																showDoubleButtonDialog(
																		getString(R.string.dialog_title),
																		getString(R.string.confirm_sc_no_dl) + "\n" + getString(R.string.buy_kisekae_group_suggestion),
																		getString(R.string.buy),
																		getString(R.string.buy_cancel),
																		new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
																			
																			@Override
																			public void onClickRightButton() {
																				nextFragment(UnpurchaseFragment.newInstance(hsId, response));
																			}
																			
																			@Override
																			public void onClickLeftButton() {
																			};
																		}));
															}else {
	                                                            Intent intent = new Intent(getActivity(), SetHsActivity.class);
	                                                            intent.putExtra("key_hs_id", hsId);
	                                                            startActivity(intent);
															}
														}
														
														@Override
														public void onClickLeftButton() {
														};
													}));
											break;

										case 3:
										case 4:
											showSingleButtonDialog(
													getString(R.string.dialog_title),
													getString(R.string.confirm_kisekae_store_no_buy),
													getString(R.string.ok),
													new MessageDialogFragment(null));
											break;
										default:
											break;
										}
									} else {
										showSingleButtonDialog(
												getString(R.string.dialog_title),
												getString(R.string.confirm_kisekae_no_dl),
												getString(R.string.ok),
												new MessageDialogFragment(null));
									}
        						}
        					}

        					@Override
        					public void postFailedExcute(String response,String apiTag,int errType) {
        						if(isAdded()){
        							// Only connection errors show a dialog; other failures from
        							// the unpurchase check are silent.
        							if(errType == ApiTask.ERROR_CONNECT_API){
        								showConnectErrorDialog();
        							}
        						}
        					}
        				},
        				true,
        				"Hs/Unpurchase",
        				hsId
        				).excute();
			}
        	else {
	            Intent intent = new Intent(getActivity(), SetHsActivity.class);
	            intent.putExtra("key_hs_id", hsId);
	            startActivityForResult(intent, 502);
			}
		}
    }

    @Override
    public void onClickLike(final long hsId, final int like, final int position) {
        if(isLogined(UrgeSigninDialogFragment.Reason.LIKE)){
            // A like value of 0 creates a like; any other value deletes it. On success, the
            // adapter item at the tapped position has isGood flipped, and a toast confirms it.
            if(like == 0){
                AppPrefs.trackEventWithLabel("like_push_hs",
                		"rounge", Long.toString(hsId));
                new LikeCreateTask(
                        getActivity(),
                        "Like/Create",
                        "hs",
                        hsId,
                        new ApiCallback() {

                            @Override
                            public void postSuccessExecute(String response,String apiTag) {
                                if(isAdded()){
                                    final SearchItem item = adapter.getItem(position);
                                    item.isGood = 1;
                                    adapter.notifyDataSetChanged();

                                    CustomToast.show(CustomToast.ToastType.LIKE_ON);
                                }
                            }

                            @Override
                            public void postFailedExcute(String response,String apiTag,int errType) {
                                if(isAdded()){
                                    if(errType == ApiTask.ERROR_CONNECT_API){
                                       showConnectErrorDialog();
                                    }
                                }
                            }

                        }).excute();
            }else{
                // The delete request takes its target as name-value pairs, here a single "hs"
                // entry with the item id.
                ArrayList<NameValue> list = new ArrayList<NameValue>();
                list.add(new NameValue("hs", hsId));
                new LikeDeleteTask(
                        getActivity(),
                        "Like/Delete",
                        list,
                        new ApiCallback() {

                            @Override
                            public void postSuccessExecute(String response,String apiTag) {
                                if(isAdded()){
                                    final SearchItem item = adapter.getItem(position);
                                    item.isGood = 0;
                                    adapter.notifyDataSetChanged();

                                    CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                                }
                            }

                            @Override
                            public void postFailedExcute(String response,String apiTag,int errType) {
                                if(isAdded()){
                                    if(errType == ApiTask.ERROR_CONNECT_API){
                                        // As with creating a like, only connection errors are
                                        // reported to the user.
                                        showConnectErrorDialog();
                                    }
                                }
                            }

                        }).excute();
            }
        }
    }

    private void setupBanner() {
        // Adds the banner only when there are special items and the grid has no header yet, so
        // calls from onResume and page 1 add at most one header per grid.
        if (specialItems != null && specialItems.size() > 0 && gridView.getHeaderViewsCount()==0) {
            gridView.addHeaderView(headerView);
            // The indicator has one dot per special item and starts on the first. onBannerSelected
            // keeps it in step with the banner.
            indicatorView.setPageCount(specialItems.size());
            indicatorView.setCurrentPage(0);

            bannerView = new LoopDekaBannerView(getActivity(), specialItems,
                    "lounge", new LoopDekaBannerView.OnBannerClickListener() {

                @Override
                public void onBannerIntent(Intent intent, long id, String url) {
                    AppPrefs.trackEventWithLabel(
                            "common_banner_push",
                            "rounge",
                            Long.toString(id));
                    startActivity(intent);
                }

                @Override
                public void onBannerFragment(Fragment fragment,
                        long id, String url) {
                    AppPrefs.trackEventWithLabel(
                            "common_banner_push",
                            "rounge",
                            Long.toString(id));
                    nextFragmentWithTag(fragment, "tag_webview_fragment");
                }

                @Override
                public void onBannerSelected(long id, String url) {
                    AppPrefs.trackEventWithLabel(
                            "common_banner_show",
                            "rounge",
                            Long.toString(id));
                    if (bannerView != null)
                        indicatorView.setCurrentPage(bannerView.getCurrentPosition());
                }
            });
            // Stops the grid from taking over touches that start on the banner, so swipes move the
            // banner. Returning false leaves the event for the banner to handle as usual.
            bannerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gridView.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            ((LinearLayout)headerView.findViewById(R.id.bannerLayout)).addView(bannerView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action bar title is set along with the menu, each time the options menu is built.
        inflater.inflate(R.menu.custom_menu, menu);
        setUpActionBar(getString(R.string.share_lounge), false);
    }
}
