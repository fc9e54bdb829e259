/*
 * Shows the user's feed in a pull-to-refresh list, loads it from the server page by page, and lets
 * rows trigger likes, follows and navigation. loadFeeds starts a background fetch through
 * FeedPageCallable. A success comes back on the UI thread to onFeedsLoaded, which parses the JSON
 * into the feeds list behind FeedAdapter, and a failure goes to handleLoadError. The loading flag
 * keeps at most one fetch in flight, and pageIterator supplies successive pages until a refresh
 * replaces it. isHotFeedMode switches the whole screen between the paged feed and a single list of
 * popular creators, based on login state and follow count.
 */
package jp.obtenor.app.cocoppa.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.FeedStore;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.UserUnfollowTask;
import jp.obtenor.app.cocoppa.network.request.UserFollowTask;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Feed;
import jp.obtenor.app.cocoppa.network.gsonmodel.FeedList;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUserList;
import jp.obtenor.app.cocoppa.network.gsonmodel.User;
import jp.obtenor.app.cocoppa.page.comment.CommentListFragment;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardPostActivity;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.post.hotsearch.HsGuidePopUpHelper;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CustomToast;

import org.jdeferred.android.AndroidDeferredManager;

public class FeedTopFragment extends BaseNavigationFragment implements View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<MultiButtonListView>,
        FeedAdapter.FeedActionListener, BaseNavigationFragment.ReloadListener {
    /**
     * Created on the first successful parse and kept when the view is destroyed, so a recreated
     * view reattaches it instead of reloading.
     */
    private FeedAdapter adapter;

    /**
     * Set from the start of a fetch until onFeedsLoaded; while it is set, loadFeeds ignores new
     * requests, so a pull, a scroll and a reload cannot overlap.
     */
    private boolean loading;

    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView mPullRefreshListView;

    @InjectView(R.id.footer_follow_layout)
    LinearLayout mFooterFollowLayout;

    @InjectView(R.id.footer_follow_button)
    Button mFooterFollowButton;

    @InjectView(R.id.post_layout)
    View mPostLayout;

    @InjectView(R.id.post_edit)
    EditText mPostEdit;

    private Animation showFooterAnimation;
    private Animation hideFooterAnimation;

    /**
     * Request code for MyboardPostActivity; onActivityResult matches it to clear the draft after a
     * successful post.
     */
    private final int REQUEST_POST = 402;

    private static final int PAGE_SIZE = 20;

    /**
     * Minimum gap between pull-to-refresh reloads: 10 * 1000 = 10000 ms.
     */
    private static final long REFRESH_INTERVAL = 10 * 1000;

    /**
     * Source of successive feed pages of PAGE_SIZE entries; fetchPage passes each next() result
     * through ApiClient2.checkResponse, and a refresh swaps in a new iterator so paging starts
     * again at the first page.
     */
    private Iterator<String> pageIterator = ApiClient2.searchFeed(PAGE_SIZE);

    @OnClick(R.id.post_button)
    void post() {
        // Stops here when the user is not signed in; isLogined is given the COMMENT reason.
        if (!isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) return;
        Intent intent = new Intent(getActivity(), MyboardPostActivity.class);
        // The current draft is sent under the "_args_text_" key; the edit field keeps the text
        // until the post succeeds.
        intent.putExtra("_args_text_", mPostEdit.getText().toString());
        startActivityForResult(intent, REQUEST_POST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_top_support, container, false);
        // Must come before the lines below, which read the injected fields.
        ButterKnife.inject(this, rootView);
        mFooterFollowButton.setOnClickListener(this);
        // Pull Refresh
        mPullRefreshListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        // listView and footerView are rebuilt with every view, while adapter and feeds outlive it.
        listView = (MultiButtonListView) mPullRefreshListView.getRefreshableView();
        listView.setScrollingCacheEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A fresh view starts with no fetch marked as in flight.
        loading = false;
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.by_progress, null);
        // The tag lets addFooter and removeFooter check whether the footer is already attached.
        footerView.setTag("progress_footer");
        if (adapter != null) {
            // The footer is added before setAdapter because older ListView versions accept footer
            // views only before an adapter is set.
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return rootView;
    }

    // Appear first time
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page view is tracked every time the page becomes visible, but loading starts only on a
        // visible call while no adapter exists.
        if (isVisibleToUser) AppPrefs.trackPageView("pv_feed");
        if (isVisibleToUser && adapter == null) {
            // addFooter does nothing while listView is null, for example when this runs before
            // onCreateView. loadFeeds adds the cached FeedStore feeds only if the feeds list
            // already exists, and it does not exist before the first parse.
            addFooter();
            loadFeeds(true, FeedStore.getFeeds());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current feed objects when the fragment returns.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The draft is cleared only after a successful post; a cancelled post leaves the text in
        // place.
        if (requestCode == REQUEST_POST && resultCode == Activity.RESULT_OK) mPostEdit.setText(null);
    }

    @Override
    public void onClick(View v) {
        // The follow footer button reloads from the first page and shows a coach guide with the
        // feed toggle layout.
        if (v == mFooterFollowButton) {
            loadFeeds(true, null);
            showCoachDialogs(Arrays.asList(R.layout.guide_tgl_feed));
        }
    }

    // ==================================================================================== Load

    // call on ui thread
    private void loadFeeds(final boolean refresh, final List<Feed> items) {
        // A call made while a fetch is pending is dropped, not queued.
        if (loading) return;

        // On refresh the visible list is replaced by items, or emptied when items is null, and
        // paging restarts at the first page; the list step is skipped while feeds is still null.
        if (refresh) {
            if (feeds != null) {
                feeds.clear();
                if (items != null) feeds.addAll(items);
                adapter.notifyDataSetChanged();
            }
            pageIterator = ApiClient2.searchFeed(PAGE_SIZE);
        }

        // The loading dialog appears only before the adapter exists, which is the first load;
        // later loads rely on the refresh indicator or the progress footer.
        loading = true;
        if (adapter == null) showLoadingDialog();

        // AndroidDeferredManager runs the Callable on a background thread and delivers fail or
        // done on the UI thread, so fetchPage must not touch views, while onFeedsLoaded and
        // handleLoadError may.
        new AndroidDeferredManager()
                .when(FeedPageCallable.create(this))
                .fail(FeedFailCallback.create(this))
                .done(FeedDoneCallback.create(this, refresh, items));
    }

    /**
     * Runs on the background thread. Hot mode ignores pageIterator and always requests the single
     * hot-creator list, so it has no paging; otherwise each call takes the next page from
     * pageIterator.
     */
    final String fetchPage() throws Exception {
        return isHotFeedMode() ? ApiClient2.checkResponse(ApiClient2.searchUserByTarget("creator", "hot"))
                : ApiClient2.checkResponse(pageIterator.next());
    }

    /**
     * Hands the failure and a FeedTopReloadRunnable for this fragment to processApiException.
     */
    void handleLoadError(Throwable e) {
        processApiException(e, FeedTopReloadRunnable.create(this));
    }

    /**
     * Makes no change when the fragment is detached or the tutorial flag is 0; otherwise it hides
     * the dialog, clears loading and ends a running refresh animation.
     */
    final void onLoadFinished() {
        if (!isAdded() || AppPrefs.getTutorialFlag() == 0) return;
        hideLoadingDialog();
        loading = false;
        if (mPullRefreshListView.isRefreshing()) mPullRefreshListView.onRefreshComplete();
    }

    // call on ui thread
    void onFeedsLoaded(boolean refresh, List items, String json) {
        // A result that arrives after the fragment is detached is ignored.
        if (!isAdded()) return;
        hideLoadingDialog();

        // On a refresh that received cached items, any cached rows that loadFeeds added are
        // cleared here, so the server page replaces them instead of being appended after them. A
        // pull refresh passes null items, so loadFeeds has already emptied feeds.
        if (refresh && items != null && feeds != null) feeds.clear();
        parseFeeds(json);

        // This runs on every load, not only after a pull, and loading is cleared afterwards so the
        // next page can be requested.
        mPullRefreshListView.onRefreshComplete();

        loading = false;

        // Only a refresh load, which fetches the first page, is written to FeedStore, and only the
        // result part of the JSON; later pages never overwrite it.
        if (refresh) FeedStore.setFeedJson(JsonUtil.getResult(json));
    }

    private void parseFeeds(final String json) {
        // The feeds list and the adapter are created lazily on the first response, and the
        // progress footer is added once listView has an adapter.
        if (adapter == null) {
            feeds = new ArrayList<Feed>();
            adapter = new FeedAdapter(getActivity(), feeds, !MyApplication.hasFollowers(), this);
            listView.setAdapter(adapter);
            addFooter();
        }
        // The hide-follow flag is true exactly when MyApplication.hasFollowers() is false, and it
        // is recomputed on every load; the follow footer slides out on each load.
        adapter.setHideFollow(MyApplication.hasFollowers() ? false : true);
        animateFooter(false);

        Gson gson = new Gson();
        // In hot mode each HotUser becomes a Feed whose mode names the one content list it
        // carries, checked in the order icons, wps, hss. For example, a user with both icons and
        // wps becomes "hot_user_icon" and keeps only the icons, and a user with none of the three
        // keeps the default mode.
        if (isHotFeedMode()) {
            HotUserList hotUserList = gson.fromJson(JsonUtil.getResult(json), HotUserList.class);
            // An empty or absent list returns without adding rows or notifying the adapter.
            if (hotUserList.list == null || hotUserList.list.size() == 0) return;
            FeedList l = new FeedList();
            l.list = new ArrayList<Feed>();
            Feed f;
            for (HotUser hu : hotUserList.list) {
                f = new Feed();
                f.country = hu.country;
                if (hu.icons != null) {
                    f.icons = hu.icons;
                    f.mode = "hot_user_icon";
                } else if (hu.wps != null) {
                    f.wps = hu.wps;
                    f.mode = "hot_user_wp";
                } else if (hu.hss != null) {
                    f.hss = hu.hss;
                    f.mode = "hot_user_hs";
                }
                f.image = hu.image;
                f.name = hu.name;
                // Here f.id holds the hot user's own id, which onFollowClick relies on for
                // hot_user modes.
                f.id = hu.id;
                l.list.add(f);
            }
            feeds.addAll(l.list);
        } else {
            // Normal mode appends the page's feeds after the rows already loaded.
            FeedList feedList = gson.fromJson(JsonUtil.getResult(json), FeedList.class);
            if (feedList.list == null || feedList.list.size() == 0) return;
            feeds.addAll(feedList.list);
        }

        adapter.notifyDataSetChanged();
    }


    // ====================================================================== Load complete

    @Override // Refresh
    public void onRefresh(PullToRefreshBase<MultiButtonListView> refreshView) {
        // Example: with a last refresh recorded at 0 ms, a pull at 4000 ms gives 4000, which is
        // not above 10000, so no request is sent; a pull at 12000 ms reloads and records 12000.
        // The time is stored in AppPrefs, so the limit holds across fragment instances.
        if ((System.currentTimeMillis() - AppPrefs.getFeedRefreshTime()) > REFRESH_INTERVAL) {
            AppPrefs.setFeedRefreshTime(System.currentTimeMillis());
            loadFeeds(true, null);
        } else {
            // Instead of reloading, FeedTopUpdateRunnable is posted to run 200 ms later on this
            // thread's looper.
            new Handler().postDelayed(FeedTopUpdateRunnable.create(this), 200);
        }
    }

    /**
     * Stops the pull-to-refresh indicator without loading anything; package access lets other
     * classes in this package call it.
     */
    final void completeRefresh() {
        mPullRefreshListView.onRefreshComplete();
    }

    @Override // Load more
    public void onLastItemVisible() {
        // Hot mode has a single result, and an exhausted iterator has no more pages, so in either
        // case the progress footer is removed instead of loading.
        if (!isHotFeedMode() && pageIterator.hasNext())
            loadFeeds(false, null);
        else
            removeFooter();
    }

    @Override
    public void onReloadBtnClick(final String url) {
        // A retry happens only for feed search URLs with pages left, and it fetches the next page
        // without a refresh.
        if (url.contains("Feed/Search") && pageIterator.hasNext()) loadFeeds(false, null);
    }

    // ===================================================================== Feed Adapter listener

    @Override
    public void onUserClick(long userId) {
        nextFragment(UserDetailFragment.newInstance(userId));
    }

    @Override
    public void onIconClick(long id, boolean isLW, String userId) {
        // isLW selects the store detail page for the item instead of the regular icon page; userId
        // is not used.
        nextFragment(isLW ? StoreDetailFragment.newInstance("icon", id, true)
                : IconDetailFragment.openItemPage(id));
    }

    @Override
    public void onWpClick(long id, boolean isLW, String userId) {
        nextFragment(isLW ? StoreDetailFragment.newInstance("wp", id, true)
                : WallpaperDetailFragment.openItemPage(id));
    }

    @Override
    public void onHsClick(long id, String userId) {
        nextFragment(HsDetailFragment.openItemPage(id));
    }

    @Override
    public void onKisekaeClick(long id) {
        // The kisekae detail page opens with the signed-in user's id from UserPrefs.
        nextFragment(KisekaeDetailFragment.newInstance("kisekae", id, UserPrefs.getUserId(), true));
    }

    @Override
    public void onCommentClick(final View view, final Feed feed) {
        // Toggles a like on the feed's item; the user must be signed in, checked with the LIKE
        // reason.
        if (!isLogined(UrgeSigninDialogFragment.Reason.LIKE)) return;

        final long feedId = feed.id;
        // toModeGroup maps the feed mode to a group. Only icon, wp, hs and myboard are liked,
        // "follow" does nothing, and an empty group ends the method.
        final String group = FeedAdapter.toModeGroup(feed.mode);

        // Like
        if (!TextUtils.isEmpty(group))
            if ("icon".equals(group) || "wp".equals(group) || "hs".equals(group)
                    || "myboard".equals(group)) {
                // The view stays disabled until the request succeeds or fails, so repeated taps
                // cannot send a second request for the same row.
                view.setEnabled(false);
                // isGood 0 means the item is not liked yet, so a like is created; any other value
                // deletes the like.
                if (feed.isGood == 0) {

                    if (!"myboard".equals(group))
                        AppPrefs.trackEventWithLabel("like_push_" + group, "feed", Long.toString(feedId));

                    new LikeCreateTask(getActivity(), "Like/Create", group, feedId, new ApiCallback() {

                        @Override
                        public void postSuccessExecute(String result, String msg) {
                            // The app-wide like cache is updated before the isAdded check, so it
                            // changes even after the fragment has left. goods + 1 is read before
                            // feed.goods is incremented below: with goods 5 the cache gets 6, then
                            // the row shows 6. Myboard gets no cache entry here.
                            if ("icon".equals(group))
                                MyApplication.putIconLike(feedId, 1, feed.goods + 1);
                            else if ("wp".equals(group))
                                MyApplication.putWpLike(feedId, 1, feed.goods + 1);
                            else if ("hs".equals(group))
                                MyApplication.putHsLike(feedId, 1, feed.goods + 1);
                            if (!isAdded()) return;
                            view.setEnabled(true);
                            feed.isGood = 1;
                            feed.goods += 1;
                            adapter.notifyDataSetChanged();
                            // For icons, imageFull is set to the thumbnail before the guide popup
                            // reads it.
                            if ("icon".equals(group)) feed.imageFull = feed.image;
                            CustomToast.show(CustomToast.ToastType.LIKE_ON);
                            HsGuidePopUpHelper.show(getFragmentManager(), group, feedId,
                                    feed.imageFull, feed.imgHeight);
                        }

                        @Override
                        public void postFailedExcute(String result, String msg, int code) {
                            if (!isAdded()) return;
                            view.setEnabled(true);
                            // Only connection errors show a dialog; other failure codes just
                            // re-enable the view.
                            if (code == ApiTask.ERROR_CONNECT_API) showConnectErrorDialog();
                        }
                    }).excute();

                } else {
                    ArrayList<NameValue> nvs = new ArrayList<NameValue>();
                    // The delete request carries one name/value pair, with the group as the name
                    // and the feed id as the value.
                    nvs.add(new NameValue(group, feedId));

                    LikeDeleteTask task = new LikeDeleteTask(getActivity(), "Like/Delete", nvs,
                            new ApiCallback() {

                                @Override
                                public void postSuccessExecute(String result, String msg) {
                                    // Mirrors the create path: the cache is written first with
                                    // goods - 1, then the row changes, so goods 6 becomes 5.
                                    if ("icon".equals(group))
                                        MyApplication.putIconLike(feedId, 0, feed.goods - 1);
                                    else if ("wp".equals(group))
                                        MyApplication.putWpLike(feedId, 0, feed.goods - 1);
                                    else if ("hs".equals(group))
                                        MyApplication.putHsLike(feedId, 0, feed.goods - 1);
                                    if (!isAdded()) return;
                                    view.setEnabled(true);
                                    feed.isGood = 0;
                                    feed.goods -= 1;
                                    adapter.notifyDataSetChanged();
                                    CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                                }

                                @Override
                                public void postFailedExcute(String result, String msg, int code) {
                                    if (!isAdded()) return;
                                    view.setEnabled(true);
                                    if (code == ApiTask.ERROR_CONNECT_API) showConnectErrorDialog();
                                }
                            });
                    task.excute();
                }
            } else if ("follow".equals(group)) {
            }
    }

    @Override
    public void onFeedClick(Feed feed) {
        nextFragment(CommentListFragment.newInstance(feed.mode, feed.id, true));
    }

    @Override
    public void onFollowClick(final View view, final Feed feed) {
        if (!isLogined(UrgeSigninDialogFragment.Reason.FOLLOW)) return;
        long id;
        // Hot-user rows were built with the user's id in feed.id, so that id is used; other rows
        // use feed.userId.
        if ("hot_user_hs".equals(feed.mode) || "hot_user_wp".equals(feed.mode)
                || "hot_user_icon".equals(feed.mode))
            id = feed.id;
        else
            id = feed.userId;

        // Pending ids are users followed from this screen. A row counts as followed when its flag
        // is 1 or its id is pending, so a second tap unfollows.
        if (feed.isFollow == 1 || adapter.containsPendingId(id)) {

            final long targetId = id;
            new UserUnfollowTask(getActivity(), true, "", id, new ApiCallback() {
                @Override
                public void postSuccessExecute(String result, String msg) {
                    Logger.logError(result);
                    // The global follow state is written even when the fragment is detached.
                    MyApplication.putFollowState(targetId, 0);

                    if (!isAdded()) return;
                    view.setEnabled(true);
                    // Removing the id keeps the pending set in step with the follows, so the
                    // footer hides once no ids are pending and follows are hidden.
                    adapter.removePendingId(targetId);
                    feed.isFollow = 0;
                    adapter.notifyDataSetChanged();

                    // hide follow layout
                    if (adapter.getPendingIds().size() == 0 && adapter.isHideFollow())
                        animateFooter(false);
                }

                @Override
                public void postFailedExcute(String result, String msg, int code) {
                    Logger.logError(result);
                    if (!isAdded()) return;
                    view.setEnabled(true);
                    if (code == ApiTask.ERROR_CONNECT_API) showConnectErrorDialog();
                }
            }).excute();

        } else {
            // Tracking is sent before the request, so it counts taps rather than successful
            // follows.
            AppPrefs.trackEventWithLabel("follow_push", "feed", Long.toString(id));

            final long targetId = id;
            new UserFollowTask(getActivity(), true, "", id, new ApiCallback() {
                @Override
                public void postSuccessExecute(String result, String msg) {
                    Logger.logError(result);
                    MyApplication.putFollowState(targetId, 1);

                    if (!isAdded()) return;
                    view.setEnabled(true);
                    feed.isFollow = 1;
                    // When follows are hidden the footer slides in and the cached user's
                    // followCount rises by one. A count of 0 thus becomes 1, which turns
                    // isHotFeedMode false, so the footer button's reload fetches the normal feed.
                    adapter.addPendingId(targetId);
                    adapter.notifyDataSetChanged();

                    // Show follow layout
                    if (adapter.getPendingIds().size() > 0 && adapter.isHideFollow()) {
                        animateFooter(true);
                        User user = MyApplication.getCurrentUser();
                        user.followCount += 1;
                        MyApplication.setUser(user);
                    }

                }

                @Override
                public void postFailedExcute(String result, String msg, int code) {
                    Logger.logError(result);
                    if (!isAdded()) return;
                    if (code == ApiTask.ERROR_CONNECT_API) showConnectErrorDialog();
                }
            }).excute();

        }
    }

    @Override
    public void onSpecialClick(String title, String linkUrl, String linkMode, String linkType, String linkTarget,long id,String position) {
        // Tracks the banner with its id, then passes the link fields to clickUrl with "feed" as
        // the source; title and position are not used.
        AppPrefs.trackEventWithLabel("common_banner_push",
                "feed", Long.toString(id));
        clickUrl(linkUrl, linkMode, linkType, linkTarget, "feed");
    }

    @Override
    public void onLikeClick(long id, int isGood, long goodCount) {
        // The myboard like state is written to the app cache before the detail page opens, so that
        // page starts with this row's values.
        MyApplication.putMyboardLike(id, isGood, goodCount);
        nextFragment(MyboardDetailFragment.newInstanceById(id));
    }

    // Slides the follow footer in or out
    private void animateFooter(boolean show) {
        // Both animations are loaded once and reused; their end listeners set the final
        // visibility, so the layout changes state only after the slide finishes.
        if (showFooterAnimation == null) {
            showFooterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_footer_slide_up);
            showFooterAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mFooterFollowLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        if (hideFooterAnimation == null) {
            hideFooterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_footer_slide_down);
            hideFooterAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mFooterFollowLayout.setVisibility(View.GONE);
                }
            });
        }
        // An animation starts only if the layout is not already in the target state, so repeated
        // calls, such as the one in every parseFeeds, do nothing once it is hidden.
        if (show) {
            if (mFooterFollowLayout.getVisibility() != View.VISIBLE)
                mFooterFollowLayout.startAnimation(showFooterAnimation);
        } else {
            if (mFooterFollowLayout.getVisibility() != View.GONE)
                mFooterFollowLayout.startAnimation(hideFooterAnimation);
        }
    }

    // -------------------------------------------------------------------------------------------

    private void addFooter() {
        // The tag lookup adds the footer at most once and does nothing before listView exists.
        if (listView != null && listView.findViewWithTag("progress_footer") == null)
            listView.addFooterView(footerView);
    }

    private void removeFooter() {
        if (listView != null && listView.findViewWithTag("progress_footer") != null)
            listView.removeFooterView(footerView);
    }

    // -------------------------------------------------------------------------------------------

    public static boolean isHotFeedMode() {
        // True when the user is signed out, when no current user is cached, or when that user
        // follows nobody; it reads only global state, so the mode can change between loads.
        return (!UserPrefs.isLoggedIn() || (MyApplication.getCurrentUser() == null || MyApplication.getCurrentUser().followCount == 0))
                ? true : false;
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_default, menu);
        setUpActionBar(getString(R.string.drawermenu_text_my_feed), false);
    }

    // -------------------------------------------------------------------------------------------

    private MultiButtonListView listView;
    /**
     * Progress footer built from the by_progress layout and tagged "progress_footer", shown while
     * more pages can load.
     */
    private View footerView;
    /**
     * Backing list shared with FeedAdapter; it stays null until the first parse, and the refresh
     * and clear steps check for that before touching it.
     */
    private List<Feed> feeds;
}
