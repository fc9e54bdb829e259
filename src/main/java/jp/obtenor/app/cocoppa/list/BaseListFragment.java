/*
 * Shows a paged grid of icons, wallpapers or home screens found by a search, with a sort and
 * narrow bar, a recommendation header and inserted ad cells. The static factories pack the search
 * criteria into the arguments bundle and send a page-view event; onCreate turns those arguments
 * into request parameters and sets up an ad slot; onCreateView builds the grid, header, progress
 * footer and footer bar; onActivityCreated starts the first fetch or reattaches a kept adapter.
 * getJson sends one request at a time, guarded by mIsLoading. A successful response flows through
 * postSuccessExecute into setListView and setListData, which pad the page, update mPage and
 * mCount, and append the items to mList. Scrolling to the end calls onShowLastItem for the next
 * page, while the sort and narrow dialogs reset mPage to 1 and fetch again.
 */
package jp.obtenor.app.cocoppa.list;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.network.request.IconSearchTask;
import jp.obtenor.app.cocoppa.network.request.WpSearchTask;
import jp.obtenor.app.cocoppa.network.request.SearchRequest;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.customviews.ScaleImageView;

public class BaseListFragment extends BaseNavigationFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, BaseNavigationFragment.ReloadListener,
        ApiTask.ApiCallback, BaseSelectAdapter.EventListener {

    /**
     * Page size sent with every search request; onShowLastItem also multiplies it by the pages
     * already loaded to decide whether more remain.
     */
    public static final int DEFAULT_SIZE = 60;

    public StaggeredGridView mListView;

    /**
     * Sort key sent to the API; createSearchParams replaces an empty or null value from the
     * arguments with "recommended".
     */
    public String mSort = "";
    /**
     * List kind read from "key_type": "icon", "wp" or "hs", and the code also checks for
     * "kisekae"; it picks the endpoint, the layout and the ad rules.
     */
    public String mType = "";
    /**
     * Stays "all" when the arguments hold no scope or a null one, because createSearchParams reads
     * it with getString(key, default).
     */
    public String mScope = "all";
    public String mSearchHsType = "";
    /**
     * Next page to request. setListData overwrites it with the page the server reports, and
     * setListView then adds one.
     */
    public int mPage = 1;
    /**
     * Total number of results as reported by the server for the current search.
     */
    public int mCount;
    /**
     * Cleared when a user id above 0 is given; while false, no native ad is inserted and
     * addRecommendHeader does nothing.
     */
    public boolean isAd = true;

    public SearchContent mSearchContent;

    /**
     * Parsed first-page response. Later pages only copy their count and page into it, and
     * onActivityCreated reads its recommendations to rebuild the header.
     */
    public SearchItemList mSearchItemList;
    /**
     * Request parameters for icon and wallpaper searches; home-screen searches use mSearchHsParams
     * instead.
     */
    public ItemParams mSearchParams;

    public SearchParams mSearchHsParams;

    /**
     * Backing list of the adapter. It is replaced on every page-1 response, and later pages are
     * appended to it.
     */
    public ArrayList<SearchItem> mList = new ArrayList<SearchItem>();

    /**
     * Progress row at the end of the grid. It is removed once the last page or an empty first page
     * arrives, and sortList and the narrow callback add it back.
     */
    public View mFooterProgress;
    protected LinearLayout mFooterLayout;

    protected Button mSortBtn;
    protected Button mNarrowBtn;

    public ItemSelectFolderAdapter mAdapter;

    /**
     * From "key_is_footer": when true, the sort/narrow bar is shown and the footer slide in and
     * out is wired to touch and fling.
     */
    protected boolean mIsFooter = true;
    /**
     * Set while a search request is in flight so getJson sends nothing new. It is cleared in both
     * callbacks and in the narrow callback.
     */
    public boolean mIsLoading = false;
    protected Animation mFooterInAnimation;
    protected Animation mFooterOutAnimation;
    /**
     * Passed to the sort dialog with mSort; set to 1 when the list belongs to the signed-in user.
     */
    protected int mSortType;

    private LayoutInflater mInflater;
    /**
     * True only while the footer slide-in animation runs; onScrollStateChanged will not start the
     * slide-out during that time.
     */
    private boolean mIsAnimating;

    /**
     * Number of columns from MyApplication.getLayoutType; setListData pads each page to a multiple
     * of it.
     */
    public int mItemLineCount;

    private boolean mIsRecommend = false;
    /**
     * Both ad flags come from the same "key_show_ccph_ad" argument; if either is true, pages go
     * through mAdInserter instead of a plain append.
     */
    private boolean mShowCcphAd = false;
    private boolean mShowCcPlayAd = false;
    /**
     * Holds the slot added in onCreate; interleave merges generated items into mList as each page
     * is appended.
     */
    private AppUtils.AdInjector<SearchItem> mAdInserter = new AppUtils.AdInjector<>();
    /**
     * Read from "key_oepn_type" (the key is spelled the same way where it is written); when
     * non-null, the request-material bar is shown.
     */
    private ListConst.OpenType mOpenType = null;
    private OnClickItemListener mOnClickItemListener;
    // Set when the sort changes while a search request is pending; that response is dropped and
    // page 1 is requested for the new sort.
    private boolean mIsSortPending = false;

    /**
     * Grid header that carries the no-record text and the recommendation row; it is added before
     * the adapter is set.
     */
    public View header;

    /**
     * clickリスナの指定
     */
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        // When set, onClickItem passes every item tap here and skips its own navigation.
        mOnClickItemListener = onClickItemListener;
    }

    /**
     * アイコン一覧
     */
    public static BaseListFragment initIcon(SearchContent searchContent,
            long userId, long likeUserId, long downloadUserId, long attentionId,
            int status, String scope, int purchased, String sort, int sortType,
            String screenName, boolean isFooter, boolean isRecommend,
            boolean showCcphAd) {

        // Keys written here are read back by createSearchParams, onCreate and onCreateView, so the
        // names must match on both sides.
        Bundle args = new Bundle();
        args.putSerializable("key_search_content", searchContent);
        args.putLong("key_user_id", userId);
        args.putLong("key_like_user_id", likeUserId);
        args.putLong("key_download_user_id", downloadUserId);
        args.putLong("key_attention_id", attentionId);
        args.putInt("key_status", status);
        args.putString("key_scope", scope);
        args.putInt("key_purchased", purchased);
        args.putString("key_sort", sort);
        args.putInt("key_sort_type", sortType);
        args.putString("key_title", screenName);
        args.putString("key_type", "icon");
        args.putBoolean("key_is_footer", isFooter);
        args.putBoolean("key_is_recommend", isRecommend);
        args.putBoolean("key_show_ccph_ad", showCcphAd);

        BaseListFragment fragment = new BaseListFragment();
        fragment.setArguments(args);

        // The page view is sent when the fragment is created, not when it is shown. A title equal
        // to the attention tab string is tracked as its own screen, any tag ids mark a feature
        // search, and all other cases go to sendPageView. searchContent must be non-null unless
        // the title matches.
        if (MyApplication.getContext().getString(R.string.tab_attention)
                .equals(screenName)) {
            AppPrefs.trackPageView("pv_search_future_icon");
        } else if (searchContent.tagIds != null
                && searchContent.tagIds.size() >= 1) {
            AppPrefs.trackPageView("pv_search_feature_icon");
        } else {
            sendPageView("icon", userId, sort, likeUserId);
        }

        return fragment;
    }

    /**
     * アイコン一覧
     */
    public static BaseListFragment initIconFromRequestList(ListConst.OpenType openType,
            SearchContent searchContent, long userId, long likeUserId,
            long downloadUserId, long attentionId, int status, String scope,
            int purchased, String sort, int sortType, String screenName,
            boolean isFooter, boolean isRecommend, boolean showCcphAd) {

        // Builds through initIcon, so the page view is also sent, and then adds the open type to
        // the same bundle so onCreate finds it.
        BaseListFragment fragment = initIcon(searchContent, userId, likeUserId,
                downloadUserId, attentionId, status, scope, purchased, sort,
                sortType, screenName, isFooter, isRecommend, showCcphAd);

        Bundle args = fragment.getArguments();
        args.putSerializable("key_oepn_type", openType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 壁紙一覧
     */
    public static BaseListFragment initWp(SearchContent searchContent,
            long userId, long likeUserId, long downloadUserId, long attentionId,
            int status, String scope, int purchased, String sort, int sortType,
            String screenName, boolean isFooter, boolean isRecommend,
            boolean showCcphAd) {

        // Same keys as initIcon except "key_type", so createSearchParams reads both kinds the same
        // way.
        Bundle args = new Bundle();
        args.putSerializable("key_search_content", searchContent);
        args.putLong("key_user_id", userId);
        args.putLong("key_like_user_id", likeUserId);
        args.putLong("key_download_user_id", downloadUserId);
        args.putLong("key_attention_id", attentionId);
        args.putInt("key_status", status);
        args.putString("key_scope", scope);
        args.putInt("key_purchased", purchased);
        args.putString("key_sort", sort);
        args.putInt("key_sort_type", sortType);
        args.putString("key_title", screenName);
        args.putString("key_type", "wp");
        args.putBoolean("key_is_footer", isFooter);
        args.putBoolean("key_is_recommend", isRecommend);
        args.putBoolean("key_show_ccph_ad", showCcphAd);

        BaseListFragment fragment = new BaseListFragment();
        fragment.setArguments(args);

        // Same choice as in initIcon, except that the title is compared with the wallpaper gallery
        // tab string.
        if (MyApplication.getContext().getString(R.string.tab_user_gallery_wp)
                .equals(screenName)) {
            AppPrefs.trackPageView("pv_search_future_wp");
        } else if (searchContent.tagIds != null
                && searchContent.tagIds.size() >= 1) {
            AppPrefs.trackPageView("pv_search_feature_wp");
        } else {
            sendPageView("wp", userId, sort, likeUserId);
        }

        return fragment;
    }

    /**
     * 壁紙一覧
     */
    public static BaseListFragment initWpFromRequestList(ListConst.OpenType openType,
            SearchContent searchContent, long userId, long likeUserId,
            long downloadUserId, long attentionId, int status, String scope,
            int purchased, String sort, int sortType, String screenName,
            boolean isFooter, boolean isRecommend, boolean showCcphAd) {

        // Builds through initWp and then stores the open type that enables the request-material
        // bar.
        BaseListFragment fragment = initWp(searchContent, userId, likeUserId,
                downloadUserId, attentionId, status, scope, purchased, sort,
                sortType, screenName, isFooter, isRecommend, showCcphAd);

        Bundle args = fragment.getArguments();
        args.putSerializable("key_oepn_type", openType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * ホーム一覧
     */
    public static BaseListFragment initHs(SearchContent searchContent,
            String searchType, long userId, long iconId, long wpId,
            String notOpen, String sort, int sortType, String screenName,
            boolean isFooter, boolean isRecommend, boolean showCcphAd,
            String scope) {

        // Home-screen lists store icon id, wallpaper id, "not open" and search type, and leave out
        // the status, purchase, like and download keys that icon and wallpaper lists use.
        Bundle args = new Bundle();
        args.putSerializable("key_search_content", searchContent);
        args.putString("key_search_type", searchType);
        args.putLong("key_user_id", userId);
        args.putLong("key_icon_id", iconId);
        args.putLong("key_wp_id", wpId);
        args.putString("key_notopen", notOpen);
        args.putString("key_sort", sort);
        args.putInt("key_sort_type", sortType);
        args.putString("key_title", screenName);
        args.putString("key_type", "hs");
        args.putBoolean("key_is_footer", isFooter);
        args.putBoolean("key_is_recommend", isRecommend);
        args.putBoolean("key_show_ccph_ad", showCcphAd);
        args.putString("key_scope", scope);

        BaseListFragment fragment = new BaseListFragment();
        fragment.setArguments(args);

        if (MyApplication.getContext().getString(R.string.base_list_fragment)
                .equals(screenName)) {
            AppPrefs.trackPageView("pv_search_future_hs");
        } else if (searchContent.tagIds != null
                && searchContent.tagIds.size() >= 1) {
            AppPrefs.trackPageView("pv_search_feature_hs");
        } else {
            // Passing searchType picks the String overload of sendPageView, which calls equals on
            // it, so searchType must be non-null on this path.
            sendPageView("hs", userId, sort, searchType);
        }

        return fragment;
    }

    private void createSearchParams() {

        // On a second onCreate of the same instance, mType is already set, so the parameters built
        // the first time (including any narrowing) are kept and only mSearchContent is reset.
        if (!TextUtils.isEmpty(mType)) {

            mSearchContent = new SearchContent();

        } else {

            Bundle args = getArguments();

            mType = args.getString("key_type");
            mSearchContent = (SearchContent) args
                    .getSerializable("key_search_content");

            Logger.logError(mSearchContent.isChecked);

            if (!TextUtils.isEmpty(mType)) {

                // Icons and wallpapers fill an ItemParams; any other type fills a home-screen
                // SearchParams.
                if (mType.equals("icon") || mType.equals("wp")) {

                    mSearchParams = new ItemParams();

                    // Bundle.getLong returns 0 for a missing key, so an id that was never put in
                    // the arguments is sent as 0.
                    mSearchParams.setAttentionId(args.getLong("key_attention_id"));
                    if (mSearchContent.category != null) {
                        mSearchParams.setCategoryId(mSearchContent.category.id);
                    }
                    if (mSearchContent.color != null) {
                        mSearchParams.setColorId(mSearchContent.color.id);
                    }
                    mSearchParams.setDownloadUserId(args.getLong("key_download_user_id"));
                    mSearchParams.setGoodUserId(args.getLong("key_like_user_id"));
                    if (mSearchContent.keyword != null) {
                        mSearchParams.setKeyword(mSearchContent.keyword);
                    }
                    mSearchParams.setPurchased(args.getInt("key_purchased"));
                    mSearchParams.setStatus(args.getInt("key_status"));
                    ArrayList<String> tags = mSearchContent.tags;
                    if (tags != null) {
                        for (int i = 0; i < tags.size(); i++) {
                            mSearchParams.addTag(tags.get(i));
                        }
                    }
                    mSearchParams.setUserId(args.getLong("key_user_id"));
                    mScope = args.getString("key_scope", mScope);
                    // Wallpapers filter by size using the checked flag; icons filter by the chosen
                    // app instead.
                    if (mType.equals("wp")) {
                        mSearchParams.setSize(mSearchContent.isChecked);
                    } else {
                        if(mSearchContent.app != null) {
                            mSearchParams.setApplicationId(mSearchContent.app.id);
                        }
                    }

                } else {

                    mSearchHsParams = new SearchParams();

                    mSearchHsParams.setIconId(args.getLong("key_icon_id"));
                    if (mSearchContent.category != null) {
                        mSearchHsParams.setHsCategoryId(mSearchContent.category.id);
                    }
                    if (mSearchContent.color != null) {
                        mSearchHsParams.setColorId(mSearchContent.color.id);
                    }
                    if (mSearchContent.keyword != null) {
                        mSearchHsParams.setKeyword(mSearchContent.keyword);
                    }
                    mSearchHsParams.setNotOpen(args.getString("key_notopen"));
                    mSearchHsParams.setSearchType((args.getString("key_search_type")));
                    mSearchHsParams.setUserId(args.getLong("key_user_id"));
                    mScope = args.getString("key_scope", mScope);

                    mSearchHsParams.setWpId(args.getLong("key_wp_id"));

                    ArrayList<String> tags = mSearchContent.tags;

                    if (tags != null) {
                        for (int i = 0; i < tags.size(); i++) {
                            mSearchHsParams.addTag(tags.get(i));
                        }
                    }
                }

                // The factories pass -1 for "no user", so ads stay on for plain searches and are
                // turned off only for a real user's list.
                if (args.getLong("key_user_id") > 0) {
                    isAd = false;
                }

                mIsRecommend = args.getBoolean("key_is_recommend");
                mShowCcphAd = args.getBoolean("key_show_ccph_ad");
                // The CCPLAY flag mirrors the ccph flag, so one argument controls both ad paths in
                // setListView.
                mShowCcPlayAd = mShowCcphAd;
                mSortType = args.getInt("key_sort_type");
                mSort = args.getString("key_sort");
                Logger.logError(mSortType);
                Logger.logError(mSort);

                if (TextUtils.isEmpty(mSort)) {
                    mSort = "recommended";
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        singleDialogApis.add("Icon/DownloadDelete");
        // Starts from an empty SearchContent; on the first creation createSearchParams replaces it
        // with the one from the arguments.
        mSearchContent = new SearchContent();

        createSearchParams();
        setHasOptionsMenu(true);

        // Stays null unless the fragment came from initIconFromRequestList or
        // initWpFromRequestList.
        if (getArguments() != null) {
            mOpenType = (ListConst.OpenType) getArguments().getSerializable("key_oepn_type");
        }

        final String title = getArguments() != null ? getArguments().getString("key_title") : null;
        if (title != null) {
            if (!title.equals(getString(R.string.tab_attention))) {
                if (title.equals(getString(R.string.tab_user_gallery_wp))) {

                }

            }
        }

        // CCPLAY枠の挿入位置と間隔（該当しない種別では挿入しない）
        int adFrequency = Integer.MAX_VALUE;
        int adOffset = Integer.MAX_VALUE;
        AppUtils.AdInjector.Generator generator = null;
        // A switch on a String throws on null, so mType must be non-null here; that holds whenever
        // "key_type" was set by a factory.
        switch (mType) {
            case "icon":
                adOffset = 9;
                // The slot index chooses one of four icon resources in turn, so index 5 uses
                // CCPLAY_ICON_RESOURCES[1]. The array needs at least four entries.
                generator = index -> {
                    SearchItem item = new SearchItem();
                    item.category = SearchItem.Category.CCPLAY_CONTENTS;
                    item.setResId(ItemSelectFolderAdapter.CCPLAY_ICON_RESOURCES[index %4]);
                    item.setType(mType);
                    return item;
                };
                adFrequency = 40;
                break;
            case "wp":
                // "wp" has no break and falls through to "hs", so both use offset 10 and the
                // wallpaper resources.
                case "hs":
                    adOffset = 10;
                    generator = index -> {
                        SearchItem item = new SearchItem();
                        item.category = SearchItem.Category.CCPLAY_CONTENTS;
                        item.setResId(ItemSelectFolderAdapter.CCPLAY_WP_RESOURCES[index %4]);
                        item.setType(mType);
                        return item;
                    };

                adFrequency = 40;
                break;
        }

        if (!AppUtils.isPackageInstalled("com.unitedfun.prod.apollo")) {
            // The slot is added only when the package named in this check is not installed. Icons
            // get offset 9 and frequency 40, wallpapers and home screens get offset 10 and
            // frequency 40; other types get a null generator with both values at
            // Integer.MAX_VALUE.
            mAdInserter.slots.add(new AppUtils.AdInjector.Slot(adOffset, adFrequency, 1, generator));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mInflater = inflater;

        setUpActionBar(getArguments().getString("key_title"), true);
        mIsFooter = getArguments().getBoolean("key_is_footer");

        View layout = inflater.inflate(R.layout.fragment_base_list, null);
        // The column count depends on the list type and is needed by setListData before the first
        // page arrives.
        mItemLineCount = MyApplication.getLayoutType(mType);
        mListView = null;
        // Icons use the list_view grid and hide the other one. Other types use the
        // staggeredGridView, and both are cast to StaggeredGridView.
        if (mType.equals("icon")) {
            mListView = (StaggeredGridView) layout.findViewById(R.id.list_view);
            mListView.setVisibility(View.VISIBLE);
            StaggeredGridView listView = (StaggeredGridView) layout.findViewById(R.id.staggeredGridView);
            listView.setVisibility(View.GONE);
        } else {
            mListView = (StaggeredGridView) layout.findViewById(R.id.staggeredGridView);
        }

        header = inflater.inflate(R.layout.list_header, null);
        mListView.addHeaderView(header);

        // The progress footer is what the grid shows at its end until onShowLastItem or an empty
        // first page removes it.
        mFooterProgress = inflater.inflate(R.layout.progress, null);
        mListView.addFooterView(mFooterProgress);

        mFooterLayout = (LinearLayout) layout.findViewById(R.id.footer_layout);

        // Loads both footer animations before the touch listener below can start the slide-in.
        setAnimation();

        if (mIsFooter) {

            mFooterLayout.setVisibility(View.VISIBLE);
            mSortBtn = (Button) layout.findViewById(R.id.btn_sort);
            mSortBtn.setOnClickListener(this);

            // ユーザー指定時は、絞込みを非表示にする。
            mNarrowBtn = (Button) layout.findViewById(R.id.btn_narrow);
            mNarrowBtn.setOnClickListener(this);
            // Any user id of 0 or more, or a search content that disables narrowing, hides the
            // narrow button. When the id is the signed-in user's, the sort switches to "approved"
            // with type 1 before onActivityCreated sends the first request.
            if (getArguments().getLong("key_user_id") >= 0L
                    || mSearchContent.isNarrowDisable) {
                mNarrowBtn.setVisibility(View.GONE);
                layout.findViewById(R.id.secBorder).setVisibility(View.GONE);
                if (getArguments().getLong("key_user_id") == UserPrefs
                        .getUserId()) {
                    mSort = "approved";
                    mSortType = 1;
                }
            }

            // スクロールをしたら，フッターフェイドアウト
            mListView.setOnScrollListener(this);
            // Shows the footer again on a downward drag. The first move records Y; once Y grows by
            // more than 50 pixels (for example from 300 to 351), the slide-in starts once and
            // mIsTouch blocks repeats. Returning false leaves scrolling to the grid.
            mListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_MOVE)
                            && (mFooterLayout.getVisibility() == View.GONE)
                            && !mIsTouch) {
                        if (mTouchPosition < 0) {
                            mTouchPosition = event.getY();
                        } else if (event.getY() - mTouchPosition > 50) {
                            Logger.logError("start anim");
                            mIsTouch = true;
                            if (mIsFooter) {
                                mFooterLayout.startAnimation(mFooterInAnimation);
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A background thread waits 100 ms after the finger lifts, then resets the
                        // start point and mIsTouch; until then, a fling cannot hide the footer.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Logger.logWarning(e);
                                }
                                mTouchPosition = -1;
                                mIsTouch = false;
                            }
                        }).start();

                    }
                    return false;
                }
            });

        } else {
            mFooterLayout.setVisibility(View.GONE);
        }

        if (mOpenType != null) {
            View openTypeBar = layout.findViewById(R.id.list_open_type_layout);
            openTypeBar.setVisibility(View.VISIBLE);
            openTypeBar.findViewById(R.id.btn_request_material).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {

                                // BOTH enables both requests, ICON_ONLY only the icon request and
                                // WP_ONLY only the wallpaper request. The list's user id from the
                                // arguments is passed to the builder.
                                Intent intent = new RequestMaterialActivity.IntentBuilder(getArguments().getLong(
                                        "key_user_id"))
                                        .setIconRequest(mOpenType.equals(ListConst.OpenType.BOTH) ? true
                                                : mOpenType.equals(ListConst.OpenType.ICON_ONLY))
                                        .setWpRequest(mOpenType.equals(ListConst.OpenType.BOTH) ? true
                                                : mOpenType.equals(ListConst.OpenType.WP_ONLY))
                                        .toIntent(getActivity());

                                startActivity(intent);
                            }
                        }
                    });
        }

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears any stale in-flight flag so the first fetch below is not skipped.
        mIsLoading = false;
        if (getArguments() != null) {
            // A kept adapter means this instance already loaded data. The new header view gets its
            // recommendations back, and the list is reattached without a new request.
            if (mAdapter != null) {
                addRecommendHeader(mSearchItemList.recommend);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                // No fetch is sent automatically when mSearchHsType is "download"; in the code
                // shown this field is otherwise only its empty default.
                if (mSearchHsType == null || !mSearchHsType.equals("download")) {
                    getJson(true);
                }
            }
        }

    }

    /**
     * APIを叩く。
     *
     * @param isShowProgress
     */
    public void getJson(Boolean isShowProgress) {
        // Allows only one request at a time. The flag is cleared in postSuccessExecute and
        // postFailedExcute, and by the narrow callback before it refetches.
        if (!mIsLoading) {
            mIsLoading = true;
            Logger.logError(mSearchHsParams);

            // tagIds
            int[] tagIds = null;
            if (mSearchContent != null && mSearchContent.tagIds != null
                    && mSearchContent.tagIds.size() > 0) {
                tagIds = new int[mSearchContent.tagIds.size()];
                for (int i = 0, p = mSearchContent.tagIds.size(); i < p; i++) {
                    tagIds[i] = mSearchContent.tagIds.get(i);
                }
            }

            // Icons and wallpapers send mSearchParams to their own endpoints. Every other type,
            // kisekae included, uses "Hs/Search" with mSearchHsParams and also sends mCount.
            if (mType.equals("icon")) {
                new IconSearchTask(getActivity(), this, isShowProgress,
                        "Icon/Search", mSearchParams, mScope, 0, mPage,
                        DEFAULT_SIZE, mSort, tagIds).excute();
            } else if (mType.equals("wp")) {
                new WpSearchTask(getActivity(), this, isShowProgress,
                        "Wp/Search", mSearchParams, mScope, 0, mPage,
                        DEFAULT_SIZE, mSort, 0, tagIds, 0).excute();
            } else {
                new SearchRequest(getActivity(), this, isShowProgress,
                        "Hs/Search", mSearchHsParams, mPage, DEFAULT_SIZE,
                        mCount, mSort, 0, mScope, tagIds).excute();
            }
        }
    }

    @Override
    public void postSuccessExecute(String json, String apiName) {
        // Cleared first so the re-issued getJson below is not blocked by this same request.
        mIsLoading = false;
        // Responses that arrive after the fragment is detached are dropped, because setListView
        // needs the activity and the views.
        if (isAdded()) {
            if (apiName.equals("Icon/Search")
                    || apiName.equals("Wp/Search")
                    || apiName.equals("Hs/Search")
                    || apiName.equals("Hs/Search2")
                    || apiName.equals("Kisekae/Search")) {
                // The sort changed while this response was pending. sortList already set the new
                // mSort and mPage 1, but its getJson did nothing because mIsLoading was true, so
                // this stale page is dropped and page 1 of the new sort is requested.
                if (mIsSortPending) {
                    mIsSortPending = false;
                    getJson(true);
                } else {
                    setListView(json);
                }
            }
        }
    }

    @Override
    public void postFailedExcute(String json, String apiName, int statusCode) {
        mIsLoading = false;
        // A failure also drops a pending sort, so no refetch follows; onReloadBtnClick can call
        // getJson again with the current mSort and mPage.
        mIsSortPending = false;
        Logger.logWarning(json);
        if (isAdded()) {
            super.postFailedExcute(json, apiName, statusCode);
        }
    }

    @Override
    public void onShowLastItem() {
        Logger.logError(mCount);
        Logger.logError(mPage - 1);
        // mPage is the next page, so (mPage - 1) * 60 items have been requested. With mCount 150,
        // mPage 3 gives 120 < 150 and page 3 is fetched; mPage 4 gives 180 and the footer is
        // removed instead.
        if (mCount > (mPage - 1) * DEFAULT_SIZE) {
            getJson(false);
        } else {
            // Any exception from removing the footer view is logged and does not propagate.
            try {
                mListView.removeFooterView(mFooterProgress);
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }

    }

    @Override
    public void onSelectOver() {

    }

    @Override
    public void onSelect(int v) {

    }

    @Override
    public void onClickItem(String objectType, long objectId,
            String baseFolderType, int attach) {

        // A registered listener takes every tap. Otherwise attach 1 opens the store detail for
        // icons and wallpapers, other values open the item page, home screens always open their
        // detail page, and other object types do nothing.
        if (null != mOnClickItemListener) {
            mOnClickItemListener.onClickItem(objectType,
                    objectId, baseFolderType, attach);
        } else if (objectType.equals("icon")) {
            if (attach == 1) {
                nextFragment(StoreDetailFragment.newInstance("icon",
                        objectId, true));
            } else {
                nextFragment(IconDetailFragment.openItemPage(objectId));
            }
        } else if (objectType.equals("wp")) {
            if (attach == 1) {
                nextFragment(StoreDetailFragment.newInstance("wp", objectId, true));
            } else {
                nextFragment(WallpaperDetailFragment.openItemPage(objectId));
            }
        } else if (objectType.equals("hs")) {
            nextFragment(HsDetailFragment.openItemPage(objectId));

        }

    }

    @Override
    public void onChangeArray(Boolean isAddArray, String kind, long id) {

    }

    @Override
    public void onReloadBtnClick(String type) {
        // Fetches again with the current mPage and parameters, without resetting to page 1.
        getJson(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * リストに表示（getJsonが成功した後に呼び出される）
     *
     * @param json
     */
    public void setListView(String json) {

        Gson gson = new Gson();
        // Only the result part of the response is parsed, using JsonUtil.getResult.
        SearchItemList searchItemList = gson.fromJson(JsonUtil.getResult(json),
                SearchItemList.class);

        // Runs first: it pads the page, sets mPage to the server's page and sets mCount. The
        // checks below therefore see the page the server returned.
        setListData(searchItemList);

        // set icon, wp, hs
        for (int i = 0; i < searchItemList.list.size(); i++) {
            if (!mType.equals("kisekae")) {
                searchItemList.list.get(i).setType(mType);
            } else {
                searchItemList.list.get(i).setType("hs");
            }
        }

        // add ad
        if (((mType.equals("wp") && AppPrefs.isNativeAdSearchFound()) || (mType.equals("hs") && AppPrefs.isNativeAdListFound())) && !UserPrefs.isPremium()
                && searchItemList.list.size() > 2 && !mType.equals("icon") && isAd) {

            SearchItem searchItem = new SearchItem();
            searchItem.category = SearchItem.Category.NATIVE_AD;
            searchItem.setType(mType);

            // nextInt(size - 2) + 1 gives a position from 1 to size - 2, so the ad never goes
            // first or last. With 5 items it lands at 1, 2 or 3.
            int ad_number = new Random().nextInt(searchItemList.list.size() - 2) + 1;
            Logger.logError(ad_number);
            if (ad_number > 0 && ad_number < searchItemList.list.size()) {
	            searchItemList.list.add(ad_number, searchItem);
            }
        }

        // A page-1 response rebuilds the header, the backing list and the adapter, and keeps this
        // response. Later pages only update its count and page.
        if (mPage == 1) {
            addRecommendHeader(searchItemList.recommend);
            mList = new ArrayList<>();
            mAdapter = new ItemSelectFolderAdapter(getActivity(), false,
                    mList, this);
            mListView.setAdapter(this.mAdapter);

            mSearchItemList = searchItemList;
        } else if (mPage > 1) {
            mSearchItemList.count = searchItemList.count;
            mSearchItemList.page = searchItemList.page;
        }

        // With neither ad flag set the page is appended as is; otherwise interleave merges in the
        // slot items from onCreate.
        if(!mShowCcphAd && !mShowCcPlayAd) {
            mList.addAll(searchItemList.list);
        } else {
            mAdInserter.interleave(mList, searchItemList.list);
        }
        mAdapter.notifyDataSetChanged();

        // The server returned page N, so the next request asks for N + 1; for example, page 1
        // moves mPage to 2.
        mPage++;
    }

    public void setListData(SearchItemList searchItemList) {

        // 余った要素を１回で入れ終わるための処理
        int line = searchItemList.list.size() / mItemLineCount;
        int sub = searchItemList.list.size() % mItemLineCount;
        if (sub != 0) {
            line = line + 1;
            // なければ足す subは列かける余り
            for (int i = 0; i < mItemLineCount - sub; i++) {
                searchItemList.list.add(new SearchItem());
            }
        }

        // mPage が 1 でデータが 0 件のときだけ
        if (mPage == 1 && searchItemList.list.size() == 0) {
            ViewHelpers.setOptionalText(header, getString(R.string.norecord));

            try {
                mListView.removeFooterView(mFooterProgress);
            } catch (Exception e) {
                Logger.logWarning(e);
            }

        } else {
            ViewHelpers.setOptionalText(header, null);
        }

        // A reported page of 0 is treated as page 1, so setListView still takes the first-page
        // path.
        if (searchItemList.page != 0) {
            mPage = searchItemList.page;
            mCount = searchItemList.count;
        } else {
            mPage = 1;
            mCount = searchItemList.count;
        }

        // list要素の値変更
        for (int i = 0; i < line; i++) {
            int count = i * mItemLineCount;
            for (int j = 0; j < mItemLineCount; j++) {
                if (mType.equals("kisekae")) {
                    searchItemList.list.get(count + j).isOpen = 1;
                    searchItemList.list.get(count + j).status = 2;
                    searchItemList.list.get(count + j).kisekaeFlg = 1;
                }
            }
        }

        // Every item, padding included, is tagged with the list type.
        for (int i = 0; i < searchItemList.list.size(); i++) {
            searchItemList.list.get(i).setType(mType);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mNarrowBtn) {
            // The dialog gets the current parameters and content so it can show the active
            // filters, and it returns replacements through the callback.
            NarrowDialogFragment dialog = new NarrowDialogFragment(mType,
                    mSearchParams, mSearchHsParams, mSearchContent,
                    new NarrowDialogFragment.ButtonCallback() {
                        @Override
                        public void onClickButton(ItemParams params,
                                SearchParams hsParams,
                                SearchContent mSearchContent) {

                            // Adds the progress footer back if an earlier last page or empty
                            // result removed it.
                            if (mListView.getFooterViewsCount() == 0) {
                                mListView.addFooterView(mFooterProgress);
                            }
                            // Forces the flag off so the page-1 request below is sent even if
                            // another request is still in flight.
                            mIsLoading = false;

                            mSearchParams = new ItemParams();
                            mSearchParams = params;
                            mSearchHsParams = new SearchParams();
                            mSearchHsParams = hsParams;

                            BaseListFragment.this.mSearchContent = new SearchContent();
                            BaseListFragment.this.mSearchContent = mSearchContent;
                            Logger.logError(BaseListFragment.this.mSearchContent.tags.size());

                            // Clears the grid until the page-1 response builds a new adapter.
                            mListView.setAdapter(null);

                            mPage = 1;
                            getJson(true);
                        }
                    });

            dialog.show(getActivity().getSupportFragmentManager(), "dialog");

        } else if (v == mSortBtn) {
            SortDialogFragment dialog = new SortDialogFragment(
                    new SortDialogFragment.SortButtonCallback() {
                        @Override
                        public void onClickButton(String sort) {
                            // Records whether a request is in flight. If one is, sortList's
                            // getJson does nothing, and postSuccessExecute re-issues the request
                            // for the new sort.
                            mIsSortPending = mIsLoading;
                            sortList(sort);
                        }
                    }, mSort, mSortType, mType);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");

        }
    }

    protected void setAnimation() {
        // フッター開くアニメーション
        mFooterInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.footer_in);
        // The slide-in makes the footer visible when it ends and sets mIsAnimating while it runs,
        // so a fling cannot start the slide-out halfway.
        mFooterInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                mFooterLayout.setVisibility(View.VISIBLE);
            }
        });

        // フッター閉じるアニメーション
        mFooterOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.footer_out);
        // The slide-out hides the footer only when it ends; the touch listener can bring it back
        // only once it is GONE.
        mFooterOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFooterLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * データ引き直して、リスト更新
     *
     * @param sort
     */
    public void sortList(String sort) {
        mSort = sort;

        mPage = 1;

        // Reads the column count again so the padding in setListData matches the current layout.
        mItemLineCount = MyApplication.getLayoutType(mType);

        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterProgress);
        }

        // Removes the adapter so old results disappear; setListView sets a new one when page 1
        // arrives.
        mListView.setAdapter(null);

        // Sends nothing if a request is still loading; the sort-dialog callback covers that case
        // with mIsSortPending.
        getJson(true);
    }

    // ////////////////////////////////////////////////////////////
    // スクロール
    // ////////////////////////////////////////////////////////////

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // フッター消す処理
                if (!mIsAnimating && !mIsTouch
                        && mFooterLayout.getVisibility() == View.VISIBLE) {
                    mFooterLayout.startAnimation(mFooterOutAnimation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * -1 means no drag start has been recorded yet. Both fields are written on the UI thread and
     * on the reset thread started at ACTION_UP.
     */
    protected float mTouchPosition = -1;
    protected boolean mIsTouch = false;

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    public void addRecommendHeader(List<SearchItemList.Recommend> recommend) {
        // Does nothing unless the arguments asked for recommendations, the response has at least
        // one, and ads are allowed.
        if (mIsRecommend && recommend != null && recommend.size() != 0 && isAd) {
            int layoutId;
            int recommendHeaderImageId;

            LinearLayout recommendHeader = (LinearLayout) header
                    .findViewById(R.id.recommend_layout);
            recommendHeader.setVisibility(View.VISIBLE);

            LinearLayout imageLayout = (LinearLayout) header.findViewById(R.id.image_liner_layout);
            // Old cells are removed first, because this runs again for each page-1 response and in
            // onActivityCreated.
            imageLayout.removeAllViews();

            // set image and click listener
            int imgSize;
            // Icons use four square cells and other types three rectangular ones. Each cell gets
            // weight 1, so all cells get the same width.
            if (mType.equals("icon")) {
                imgSize = 4;
                layoutId = R.layout.image_view_square;
                recommendHeaderImageId = R.id.image_view_square;
            } else {
                imgSize = 3;
                layoutId = R.layout.image_view_rectangle;
                recommendHeaderImageId = R.id.image_view_rectangle;
            }

            for (int i = 0; i < imgSize; i++) {
                LinearLayout ll = (LinearLayout) mInflater.inflate(layoutId, null);
                ll.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f));
                imageLayout.addView(ll);
            }

            int i;
            // One cell per recommendation. getChildAt returns null beyond the cells created, so
            // the list must not hold more than imgSize entries.
            for (i = 0; i < recommend.size(); i++) {
                final SearchItemList.Recommend item = recommend.get(i);

                LinearLayout ll = (LinearLayout) imageLayout.getChildAt(i);

                ScaleImageView imageView = (ScaleImageView) ll.findViewById(recommendHeaderImageId);

                // remove notice
                View recommendNoticeImageView = ll.findViewById(R.id.recommend_notice_view);
                recommendNoticeImageView.setVisibility(View.GONE);

                if (imgSize == 4) {
                    RelativeLayout relativeLayout = (RelativeLayout) ll.findViewById(R.id.recommend_image_layout);
                    relativeLayout.setBackgroundResource(R.drawable.asset_header_icon);

                    imageView.setBackgroundResource(R.drawable.header_recommend_icon);

                } else {
                    // setBackground exists from API 16; older versions use setBackgroundDrawable
                    // to clear the image background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imageView.setBackground(null);
                    } else {
                        imageView.setBackgroundDrawable(null);
                    }
                    if (mType.equals("wp")) {
                        RelativeLayout relativeLayout = (RelativeLayout) imageView.getParent();
                        relativeLayout.setBackgroundResource(R.drawable.asset_header_wp);
                    } else if (mType.equals("hs")) {
                        RelativeLayout relativeLayout = (RelativeLayout) imageView.getParent();
                        relativeLayout.setBackgroundResource(R.drawable.asset_header_wp);
                    }
                }

                // A cell with an image loads it over a placeholder and opens the store detail for
                // icons and wallpapers, or the kisekae detail with the signed-in user's id for
                // home screens. Without an image, the click listener is removed and the cell
                // hidden.
                if (!TextUtils.isEmpty(item.image)) {
                    BitmapUtil.loadImage(
                            getActivity(),
                            R.drawable.grad_thumb_chat,
                            item.image,
                            imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mType.equals("icon")) {
                                nextFragment(StoreDetailFragment.newInstance("icon",
                                        item.id, true));
                            } else if (mType.equals("wp")) {
                                nextFragment(StoreDetailFragment.newInstance("wp", item.id,
                                        true));
                            } else if (mType.equals("hs")) {
                                nextFragment(KisekaeDetailFragment.newInstance("kisekae",
                                        item.id, UserPrefs.getUserId(), true));
                            }
                        }
                    });

                    ll.setVisibility(View.VISIBLE);
                } else {
                    imageView.setOnClickListener(null);
                    ll.setVisibility(View.INVISIBLE);
                }
            }

            // Cells left without a recommendation are made INVISIBLE rather than GONE so they keep
            // their space. For example, two wallpaper recommendations leave cell 2 empty but still
            // the same width.
            for (int j = i; j < imgSize; j++) {
                LinearLayout ll = (LinearLayout) imageLayout.getChildAt(j);
                ll.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * PV（スクリーン）を送信するメソッド
     *
     * @param type
     * @param userId
     * @param sort
     * @param likeUserId
     */
    private static void sendPageView(String type, long userId, String sort,
            long likeUserId) {

        // -1 in both ids means a plain search: type "wp" with sort "new" gives "pv_search_wp_new".
        // A user id gives "pv_mypage_post_<type>" for the signed-in user and
        // "pv_userpage_post_<type>" for others. Any like-user id other than -1 gives
        // "pv_userpage_folder_<type>". "new".equals(sort) is safe when sort is null.
        if (likeUserId == -1) {
            if (userId == -1) { // 検索から来た場合
                String screenName = "pv_search_" + type;
                if ("new".equals(sort)) {
                    screenName = screenName + "_new";
                }
                AppPrefs.trackPageView(screenName);
            } else {
                String screenName;
                if (userId == UserPrefs.getUserId()) {
                    screenName = "pv_mypage";
                } else {
                    screenName = "pv_userpage";
                }
                screenName += "_post_" + type;
                AppPrefs.trackPageView(screenName);
            }
        } else {
            String screenName = "pv_userpage_folder_" + type;
            AppPrefs.trackPageView(screenName);
        }
    }

    /**
     * PV（スクリーン）を送信するメソッド
     *
     * @param type
     * @param userId
     * @param sort
     * @param likeUserId
     */
    private static void sendPageView(String type, long userId, String sort,
            String likeUserId) {

        // The search type "like" maps to the home-screen folder page. Any other value takes the
        // long overload with -1, so the user id alone chooses between search and post pages.
        if (likeUserId.equals("like")) {
            String screenName = "pv_userpage_folder_hs";
            AppPrefs.trackPageView(screenName);
        } else {
            sendPageView(type, userId, sort, -1L);
        }
    }

    /**
     * Receives every item tap once registered through setOnClickItemListener, with the same values
     * onClickItem was given.
     */
    public interface OnClickItemListener {
        void onClickItem(String objectType, long objectId, String baseFolderType, int mAttach);
    }
}
