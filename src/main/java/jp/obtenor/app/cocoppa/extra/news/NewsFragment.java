/*
 * Shows a paged list of news items for one of four tabs ("comment", "like", "actions", "info"),
 * which four header buttons switch between. Pages are fetched with SearchNewsTask, using mOlder (a
 * time) and mSkip (an id) as the cursor. Replies return through postSuccessExecute to setNewsData,
 * which parses them with Gson, appends the items and moves the cursor forward. The raw first-page
 * reply of each tab is cached so switching back needs no request. Tapping a row or the empty-view
 * button does not open anything here: it puts a type and id into a result Intent and finishes the
 * host activity.
 */
package jp.obtenor.app.cocoppa.extra.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.News;
import jp.obtenor.app.cocoppa.network.gsonmodel.NewsList;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * mLoadingFlg allows one request at a time: it is set when a task is sent and cleared in
 * postSuccessExecute, in postFailedExcute (when attached) and on a tab switch. mMoreFlg, mOlder
 * and mSkip are rewritten by every parsed page and read by the next paging or reload request.
 */
public class NewsFragment extends BaseNavigationFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {
    // セレクトタイプ
    public static final String KEY_TYPE = "key_type";
    /**
     * The KEY_* constants are keys of the result Bundle that onItemClick and the empty-view button
     * hand to setResult; the request-board branches also add their own literal keys.
     */
    public static final String KEY_ID = "key_id";
    public static final String KEY_APPROVE = "key_approve";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_URL = "key_url";
    public static final String KEY_DATE = "key_date";
    //空データタイプ
    public static final String KEY_EMPTY_TYPE = "key_empty_type";
    /**
     * KEY_TYPE takes this value when the empty-view button is pressed, and KEY_EMPTY_TYPE then
     * carries the tab that was showing.
     */
    public static final String EMPTY = "empty";
    // Argument
    private static final String ARGS_TYPE = "_args_type_";
    // 時間フォーマット
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    // Layout Inflate用
    private LayoutInflater mInflater;
    // PullToRefreshListView
    private PullToRefreshListView mPullRefreshListView;
    // 一覧に表示するListView
    private MultiButtonListView mListView;
    // FooterView
    private View mFooterView;
    //「親コメント」ボタン
    private Button mCommentButton;
    // 「いいね」ボタン
    private Button mLikeButton;
    // 「フォロー」ボタン
    private Button mFollowButton;
    // 「審査」ボタン
    private Button mExamButton;
    // EmptyView
    private View mEmptyView;
    // EmptyViewのWrapper
    private FrameLayout mEmptyViewWrapper;
    // Newsの内容リスト
    private List<News> mList;
    // Newsリストのアダプター
    private NewsListAdapter mAdapter;
    // 次のページあり flg
    private boolean mMoreFlg;
    // Loading flg
    private boolean mLoadingFlg;
    // NewsType (親コメント:comment,　いいね:like, フォロー:actions, 審査:info)
    private String mNewsType;
    // 今一番下のNewsのID
    private long mSkip = 0;
    // 今一番下のNewsの時間
    private String mOlder;
    // 親コメントJson
    private String mCommentJson;
    // いいねJson
    private String mLikeJson;
    // フォローJson
    private String mFollowJson;
    // 審査JSON
    private String mExamJson;
    // The search last sent; a tab switch cancels it
    private SearchNewsTask mSearchTask;

    /**
     * The type stored here becomes mNewsType in onCreate and picks the first tab and request. It
     * must not be null, because setButton and setEmptyView call equals on it.
     */
    public static final NewsFragment init(String newsType) {
        final Bundle args = new Bundle();
        args.putString(ARGS_TYPE, newsType);
        NewsFragment newsFragment = new NewsFragment();
        newsFragment.setArguments(args);
        return newsFragment;
    }

    /**
     * 初期化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the read-all API name in the inherited noDialogApis collection before any
        // request can be sent.
        noDialogApis.add("News/ReadAll");
        final Bundle args = getArguments();
        if (args != null) {
            mNewsType = args.getString(ARGS_TYPE);
        }
        // The first request asks for news older than now. Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale. "HH" is the 0-23 hour, so a time just after midnight is
        // written with hour 00.
        mOlder = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date()).toString();
    }

    /**
     * Viewを作る
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root.
        View rootView = inflater.inflate(R.layout.fragment_news, null);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        // ListView
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        // The pull gesture is turned off; paging is driven only by onLastItemVisible.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = (MultiButtonListView) mPullRefreshListView.getRefreshableView();
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // FooterView
        mFooterView = inflater.inflate(R.layout.view_progress_footer, null);
        // This inflation is replaced a few lines below by the instance that is actually placed in
        // the header wrapper; setEmptyView and onClick work on that later instance.
        mEmptyView = inflater.inflate(R.layout.view_empty, null);
        // いいねボタン
        mLikeButton = (Button) rootView.findViewById(R.id.news_lv_hd_btn_1);
        mLikeButton.setOnClickListener(this);
        // 親コメントボタン
        mCommentButton = (Button) rootView.findViewById(R.id.news_lv_hd_btn_2);
        mCommentButton.setOnClickListener(this);
        // フォローボタン
        mFollowButton = (Button) rootView.findViewById(R.id.news_lv_hd_btn_3);
        mFollowButton.setOnClickListener(this);
        // 審査ボタン
        mExamButton = (Button) rootView.findViewById(R.id.news_lv_hd_btn_4);
        mExamButton.setOnClickListener(this);
        // Needs mNewsType already read in onCreate and all four buttons found above, since it
        // colours and decorates each of them.
        setButton();
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        mListView.addFooterView(mFooterView);
        //EmptyView SetUp
        mEmptyViewWrapper = new FrameLayout(getActivity());
        mEmptyView = mInflater.inflate(R.layout.view_empty, null);
        mEmptyView.setVisibility(View.GONE);
        mEmptyViewWrapper.addView(mEmptyView);
        mListView.addHeaderView(mEmptyViewWrapper);
        // init mList
        mList = new ArrayList<News>();
        mAdapter = new NewsListAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * Activityができた
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request runs here, once getActivity is available, with mOlder set in onCreate
        // and mSkip still 0.
        getJson("News/Search", mNewsType);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the read-all item. Its id 1 is the value matched in
        // onOptionsItemSelected.
        menu.clear();
        menu.add(0, 1, 0, getString(R.string.msg_read_all))
                .setEnabled(true)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Handle menu events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // 既読
                new NewsReadAllTask(getActivity(), "News/ReadAll", this).excute();
                // On success, postSuccessExecute sees "News/ReadAll" and marks every loaded item
                // read. The flag blocks paging and reload until the reply or failure arrives.
                mLoadingFlg = true;
                break;
            // Up navigation cancels the result and finishes; overridePendingTransition is called
            // after finish to set the exit animation.
            case android.R.id.home:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.news_fragment, R.anim.slide_out_from_left);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 最初搜索
     */
    private void getJson(String url, String newsType) {
        // The task is kept in mSearchTask so that a tab switch in onClick can cancel it.
        mSearchTask = new SearchNewsTask(getActivity(), url, newsType, mOlder, mSkip, this);
        mSearchTask.excute();
        mLoadingFlg = true;
    }

    /**
     * リストのいちばん下
     */
    @Override
    public void onLastItemVisible() {
        // Logs the paging state at error level on every scroll to the end.
        Logger.logError("mMoreFlg:" + mMoreFlg + "    mLoadingFlg:" + mLoadingFlg + "    mNewsType:" + mNewsType);

        // 読み取りする
        if (mMoreFlg && !mLoadingFlg) {
            // Next page only when the last reply said more == 1 and nothing is in flight. The
            // "NextPage" name makes setNewsData append instead of replacing.
            mSearchTask = new SearchNewsTask(getActivity(), "News/Search/NextPage", mNewsType, mOlder, mSkip, this);
            mSearchTask.excute();
            mLoadingFlg = true;
        } else {
            // Otherwise the footer is removed, but only while more than one footer is counted.
            // onClick re-adds it only while the count is at most one, so the two checks share the
            // same threshold.
            if (mListView.getFooterViewsCount() > 1) {
                try {
                    mListView.removeFooterView(mFooterView);
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
            }
        }
    }

    /**
     * リストの要素がクリックされる
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception, such as a null material, user or board on the item, is logged and the tap
        // is ignored, because setResult and finish sit inside the try.
        try {
            final News news = mAdapter.getItem(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The branch depends on the id of the view passed in. In the layout_main2 case, every
            // matched news type breaks out with its own target. A type with no branch, or an info
            // type whose status is neither "a" nor "d", falls through to the user-icon case. For
            // example, "icon_info" with status "x" returns KEY_TYPE "user" and the news user's id.
            switch (view.getId()) {
                // App Icon
                case R.id.layout_main2:
                    // attentionの場合
                    if ("icon_info".equals(news.getType())) {
                        // Status "a" also passes the name, image and time; status "d" passes only
                        // type, id and KEY_APPROVE false.
                        if ("a".equals(news.getMaterial().status)) {
                            bundle.putString(KEY_TYPE, "icon");
                            bundle.putLong(KEY_ID, news.getMaterial().id);
                            bundle.putBoolean(KEY_APPROVE, true);
                            bundle.putString(KEY_NAME, news.getMaterial().name);
                            bundle.putString(KEY_URL, news.getMaterial().image);
                            bundle.putString(KEY_DATE, news.getTime());
                            break;
                        } else if ("d".equals(news.getMaterial().status)) {
                            bundle.putString(KEY_TYPE, "icon");
                            bundle.putLong(KEY_ID, news.getMaterial().id);
                            bundle.putBoolean(KEY_APPROVE, false);
                            break;
                        }
                    }

                    // 壁紙の場合
                    else if ("wp_info".equals(news.getType())) {

                        if ("a".equals(news.getMaterial().status)) {
                            bundle.putString(KEY_TYPE, "wp");
                            bundle.putLong(KEY_ID, news.getMaterial().id);
                            bundle.putBoolean(KEY_APPROVE, true);
                            bundle.putString(KEY_NAME, news.getMaterial().name);
                            bundle.putString(KEY_URL, news.getMaterial().image);
                            bundle.putString(KEY_DATE, news.getTime());
                            break;
                        } else if ("d".equals(news.getMaterial().status)) {
                            bundle.putString(KEY_TYPE, "wp");
                            bundle.putLong(KEY_ID, news.getMaterial().id);
                            bundle.putBoolean(KEY_APPROVE, true);
                            bundle.putBoolean(KEY_APPROVE, false);
                            break;
                        }
                    }
                    // その他の場合
                    else if ("hs_info".equals(news.getType())) {
                        // The "hs" result carries only type and id for both statuses, with no
                        // KEY_APPROVE.
                        if ("a".equals(news.getMaterial().status)) {
                            bundle.putString(KEY_TYPE, "hs");
                            bundle.putLong(KEY_ID, news.getMaterial().id);
                            break;
                        } else if ("d".equals(news.getMaterial().status)) {
                            bundle.putString(KEY_TYPE, "hs");
                            bundle.putLong(KEY_ID, news.getMaterial().id);
                            break;
                        }
                    }
                    // I like it! News
                    else if ("good_info".equals(news.getType())) {
                        // For the three good_info types the target is the news item's user, not
                        // its material.
                        bundle.putString(KEY_TYPE, "user");
                        bundle.putLong(KEY_ID, news.getUser().id);
                        break;
                    } else if ("wp_good_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "user");
                        bundle.putLong(KEY_ID, news.getUser().id);
                        break;
                    } else if ("hs_good_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "user");
                        bundle.putLong(KEY_ID, news.getUser().id);
                        break;
                    }
                    // Comment News
                    else if ("comment_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "icon");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                        break;
                    } else if ("wp_comment_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "wp");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                        break;
                    } else if ("hs_comment_info".equals((news.getType()))) {
                        Logger.logError("[hs]id:" + news.getMaterial().id);
                        bundle.putString(KEY_TYPE, "hs");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                        break;
                    }
                    // 返信アイコン
                    else if ("reply_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "icon");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                        break;
                    } else if ("wp_reply_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "wp");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                        break;
                    } else if ("hs_reply_info".equals(news.getType())) {
                        Logger.logError("[TYPE_HS_REPLY_INFO]id:" + news.getMaterial().id);
                        bundle.putString(KEY_TYPE, "hs");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                        break;
                    } else if ("requestboard_post_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "request");
                        bundle.putLong(KEY_ID, news.board.id);
                        bundle.putLong("key_idowner", news.board.owner.id);
                        bundle.putLong("key_idother", news.getUser().id);
                        bundle.putString("key_idowner_name", news.board.owner.name);
                        break;
                    } else if ("requestboard_comment_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "request");
                        bundle.putLong(KEY_ID, news.board.id);
                        bundle.putLong("key_idowner", news.board.owner.id);
                        bundle.putLong("key_idother", UserPrefs.getUserId());
                        bundle.putString("key_idowner_name", news.board.owner.name);
                        break;
                    } else if ("requestboard_reply_info".equals(news.getType())) {
                        bundle.putString(KEY_TYPE, "request");
                        bundle.putLong(KEY_ID, news.board.id);
                        bundle.putLong("key_idowner", news.board.owner.id);
                        if (UserPrefs.getUserId() == (news.board.owner.id)) {
                            bundle.putLong("key_idother", news.getUser().id);
                        } else {
                            bundle.putLong("key_idother", UserPrefs.getUserId());
                        }
                        bundle.putString("key_idowner_name", news.board.owner.name);
                        break;
                    } else if (news.getType().contains("board")) {
                        bundle.putString(KEY_TYPE, "board");
                        bundle.putLong(KEY_ID, news.board.id);
                        break;
                    } else if ("cocoppa_play_request".equals(news.getType())) {
                        // The URL is handled through the inherited clickUrl. The bundle stays
                        // empty, so the result Intent that follows carries no KEY_TYPE.
                        clickUrl(news.subClickUrl, news.subClickType, news.clickType, news.clickUrl, "");
                        break;
                    }
                    // 該当しない場合はユーザへ (fall through)
                // ユーザアイコン
                case R.id.img_user_icon:
                    // Reached by a direct tap on the user icon or by fall-through from
                    // layout_main2. The result names the news item's user.
                    if (!TextUtils.isEmpty(String.valueOf(news.getUser().id)) && news.getUser().id > 0) {
                        bundle.putString(KEY_TYPE, "user");
                        bundle.putLong(KEY_ID, news.getUser().id);
                    } else {
                        bundle.putString(KEY_TYPE, "user");
                        bundle.putLong(KEY_ID, news.getUser().id);
                    }
                    break;
                case R.id.img_icon:
                    bundle.putString(KEY_TYPE, "icon");
                    bundle.putLong(KEY_ID, news.getMaterial().id);
                    break;
                // The material type picks "wp" or "hs". Any other type leaves the bundle empty,
                // yet the activity still finishes with RESULT_OK.
                case R.id.img_wallpaper_homescreen:
                    if ("wp".equals(news.getMaterial().type)) {
                        bundle.putString(KEY_TYPE, "wp");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                    } else if ("hs".equals(news.getMaterial().type)) {
                        bundle.putString(KEY_TYPE, "hs");
                        bundle.putLong(KEY_ID, news.getMaterial().id);
                    }
                    break;
                // Any other view id likewise finishes with an empty bundle.
                default:
                    break;
            }
            // Every path that does not throw ends here, handing the bundle to the host activity
            // and closing it.
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * 通信成功
     */
    @Override
    public void postSuccessExecute(String response, String apiName) {
        // A reply that arrives after the fragment is detached only releases the loading flag. It
        // touches no views or resources, since those need an attached fragment.
        if (!isAdded()) {
            mLoadingFlg = false;
            return;
        }

        Logger.logError(response);
        // Cleared before parsing so a scroll to the end can send the next page request.
        mLoadingFlg = false;
        // SearchNews
        if (apiName.contains("News/Search")) {
            // contains matches both "News/Search" and "News/Search/NextPage"; setNewsData tells
            // them apart.
            setNewsData(response, apiName);
        }
        // ReadAll
        else if (apiName.contains("News/ReadAll")) {
            // Only items already loaded are marked; pages fetched later keep the read state the
            // server sends.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setRead(1);
            }
            mAdapter.notifyDataSetChanged();
        }
        // PullToRefresh 終わった?
        if (mPullRefreshListView.isRefreshing()) {
            // Ends any refresh indicator still showing, though the pull mode is disabled in
            // onCreateView.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 通信失敗
     */
    @Override
    public void postFailedExcute(String response, String apiName, int responseCode) {
        // The reply is logged before the attach check. The inherited failure handling and the flag
        // reset run only while the fragment is attached.
        Logger.logWarning(response);
        if (!isAdded()) {
            return;
        }
        // The failure is passed to the inherited handler first; the loading flag is cleared after
        // it.
        super.postFailedExcute(response, apiName, responseCode);
        mLoadingFlg = false;
    }

    /**
     * Newsデータのセット
     *
     * @param response
     * @param apiName
     */
    private void setNewsData(String response, String apiName) {
        // JsonUtil.getResult extracts the payload from the raw response, and Gson maps it to
        // NewsList. A null NewsList changes nothing.
        String json = JsonUtil.getResult(response);
        Gson gson = new Gson();
        NewsList list = gson.fromJson(json, NewsList.class);

        if (list != null) {
            // An empty page hides the spinner footer. The empty view appears only if no items were
            // loaded before, so an empty next page keeps the rows already shown.
            if (list.list == null || list.list.size() == 0) {
                // FooterViewを削除
                try {
                    mListView.removeFooterView(mFooterView);
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
                // Only a first load that yields nothing shows the empty view.
                if(mList.size() == 0)
                {
                    setEmptyView();
                }
                return;
            }

            // Any name other than the next-page one replaces the list. The whole raw response, not
            // the extracted payload, is cached per tab, because onClick feeds it back through this
            // same method, which extracts it again.
            if (!"News/Search/NextPage".equals(apiName)) {
                //List Clear
                mList.clear();
                // mList and the adapter are both emptied before the new page is appended below.
                mAdapter.clear();

                //ListView data
                if ("comment".equals(mNewsType)) {
                    // The raw response is cached in the field of the current tab.
                    this.mCommentJson = response;
                } else if ("like".equals(mNewsType)) {
                    this.mLikeJson = response;
                } else if ("info".equals(mNewsType)) {
                    this.mExamJson = response;
                } else if ("actions".equals(mNewsType)) {
                    this.mFollowJson = response;
                }
            }

            // 次のサーバからデータ取ってくるかを判定
            mMoreFlg = list.more == 1;
            // 次のサーバからデータ取ってくる筒可能性あり
            if (mMoreFlg) {
                // With more == 1, the time of this page's last item becomes the older argument of
                // the next search.
                mOlder = list.list.get(list.list.size() - 1).getTime();
            }
            // 次のサーバからデータがない
            if (list.more == 0) {
                // FooterViewを削除
                try {
                    // more == 0 means the server has nothing further, so the spinner footer is
                    // dropped.
                    mListView.removeFooterView(mFooterView);
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
            }

            // mListに追加
            mList.addAll(list.list);
            // mSkip becomes the id of the last item in the whole list, which after the append is
            // this page's last item. For example, 20 items already held plus a page whose last id
            // is 345 gives mSkip 345 for the next request.
            mSkip = mList.get(mList.size() - 1).getId();
            // データを変更したことを通知
            mAdapter.notifyDataSetChanged();
        }
    }

    // リロードボタンが押される
    @Override
    public void onReloadBtnClick(String apiName) {
        // 読み取りする
        if ((mMoreFlg || "News/Search".equals(apiName)) && !mLoadingFlg) {
            // Reload resends the given API name with the current cursor. It is allowed when more
            // pages exist or for the first-page search, and only when nothing is in flight.
            mSearchTask = new SearchNewsTask(getActivity(), apiName, mNewsType, mOlder, mSkip, this);
            mSearchTask.excute();
            mLoadingFlg = true;
        }
    }

    /**
     * ボタンセット
     */
    private void setButton() {
        // The selected tab's text is orange and the others use the disabled colour. Each button
        // shows a right-hand arrow when its NotifyPrefs count is above zero; resource 0 means no
        // drawable.
        mCommentButton.setTextColor(mNewsType.equals("comment") ?
                getResources().getColor(R.color.orange) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_light));
        mCommentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getCommentsCount() > 0 ? R.drawable.yomitoku_read_arrow_up : 0, 0);
        mLikeButton.setTextColor(mNewsType.equals("like") ?
                getResources().getColor(R.color.orange) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_light));
        mLikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getLikesCount() > 0 ? R.drawable.yomitoku_read_arrow_up : 0, 0);
        mFollowButton.setTextColor(mNewsType.equals("actions") ?
                getResources().getColor(R.color.orange) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_light));
        mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getFollowsCount() > 0 ? R.drawable.yomitoku_read_arrow_up : 0, 0);
        mExamButton.setTextColor(mNewsType.equals("info") ?
                getResources().getColor(R.color.orange) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_light));
        mExamButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getScreeningsCount() > 0 ? R.drawable.yomitoku_read_arrow_up : 0, 0);
    }

    /**
     * EmptyViewSetUp
     */
    private void setEmptyView() {
        // These views belong to the instance inside the header wrapper; the texts depend on the
        // tab.
        TextView title = (TextView) mEmptyView.findViewById(R.id.title);
        TextView message = (TextView) mEmptyView.findViewById(R.id.message);
        Button button = (Button) mEmptyView.findViewById(R.id.button);

        // The else branch covers "info" and any other type.
        if (mNewsType.equals("like")) {
            title.setText(getString(R.string.like_send_please));
            message.setText(getString(R.string.empty_like));
            button.setText(getString(R.string.user_list));
        } else if (mNewsType.equals("comment")) {
            title.setText(getString(R.string.header_comment));
            message.setText(getString(R.string.empty_comment));
            button.setText(getString(R.string.latest_apps));
        } else if (mNewsType.equals("actions")) {
            title.setText(getString(R.string.follow_please));
            message.setText(getString(R.string.empty_follow));
            button.setText(getString(R.string.news_fragment_button));
        } else {
            title.setText(getString(R.string.msg_exam_wait));
            message.setText(getString(R.string.empty_exam));
            button.setText(getString(R.string.interesting_apps_publish));
        }
        // mNewsType is read when the button is tapped, not when this listener is set.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The result carries no id, only EMPTY and the tab, so the host decides where to
                // go.
                bundle.putString(KEY_TYPE, EMPTY);
                bundle.putString(KEY_EMPTY_TYPE, mNewsType);
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // A fresh panel is inflated on each call. Only the like tab shows the on/off text that
        // attaches and detaches it.
        final TextView onOffText = (TextView) mEmptyView.findViewById(R.id.onof_text);
        final View noHsContentView = mInflater.inflate(R.layout.option_no_player, null);
        final LinearLayout noHsContentLayout = (LinearLayout) mEmptyView.findViewById(R.id.no_player_layout);
        // The listener is installed first; then the layout is emptied and the tag set to "close",
        // so the first tap always adds the panel.
        if (mNewsType.equals("like")) {
            onOffText.setVisibility(View.VISIBLE);
            noHsContentLayout.setVisibility(View.VISIBLE);
            final ScaleImageView imageView = (ScaleImageView) noHsContentView.findViewById(R.id.image);
            noHsContentView.setBackgroundColor(getResources().getColor(R.color.darker_accent_color1));
            noHsContentView.setPadding(1, 1, 1, 1);
            imageView.setOnTouchListener(null);
            ((Button) noHsContentView.findViewById(R.id.button)).setText(getString(R.string.user_list));
            ((Button) noHsContentView.findViewById(R.id.button)).setVisibility(View.GONE);
            // The tag tracks whether the panel is attached: "close" adds it and sets "open", while
            // "open" removes child 0 and sets "close". This relies on the panel being the layout's
            // only child.
            onOffText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onOffText.getTag().equals("close")) {
                        noHsContentView.setBackgroundColor(getResources().getColor(R.color.mask));
                        noHsContentLayout.addView(noHsContentView);
                        onOffText.setTag("open");
                    } else {
                        noHsContentView.setBackgroundColor(getResources().getColor(R.color.background_main_accent_color));
                        noHsContentLayout.removeViewAt(0);
                        onOffText.setTag("close");
                    }
                }
            });
            // Dropping any panel left from an earlier call keeps at most one child in the layout.
            noHsContentLayout.removeAllViews();
            onOffText.setTag("close");
        } else {
            onOffText.setVisibility(View.GONE);
            noHsContentLayout.setVisibility(View.GONE);
            noHsContentLayout.removeAllViews();
        }
        // The empty view is made visible inside its header wrapper, and the adapter is notified.
        mEmptyView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * ButtonとかClickぜんぶこっちに
     */
    @Override
    public void onClick(View v) {
        // Only the four header buttons register this listener. Switching tabs restarts paging from
        // the top and then shows either the cached first page or a fresh request.
        int id = v.getId();
        String json = "";
        mEmptyView.setVisibility(View.GONE);
        // mSkip goes back to 0 here and mOlder back to the current time below, the same cursor
        // that onCreate starts with.
        mSkip = 0;
        // A search still running for the tab left behind is cancelled, so its reply neither fills
        // nor is kept for the new tab, and it no longer holds back paging.
        if (mSearchTask != null) {
            // cancel(false) is called on the stored task, which is the most recent one sent by
            // getJson, paging or reload.
            mSearchTask.cancel(false);
        }
        // Cleared so the new tab's request is not blocked by the cancelled one.
        mLoadingFlg = false;
        switch (id) {
            case R.id.news_lv_hd_btn_1:
                json = mLikeJson;
                mNewsType = "like";
                break;
            case R.id.news_lv_hd_btn_2:
                json = mCommentJson;
                mNewsType = "comment";
                break;
            case R.id.news_lv_hd_btn_3:
                json = mFollowJson;
                mNewsType = "actions";
                break;
            case R.id.news_lv_hd_btn_4:
                json = mExamJson;
                mNewsType = "info";
                break;
        }
        // Colours and arrows follow the new mNewsType set by the switch above.
        setButton();
        mList.clear();
        mAdapter.clear();
        // A fresh adapter over the same emptied mList is bound, so no rows from the old tab
        // remain.
        mAdapter = null;
        mAdapter = new NewsListAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);

        // The time uses the same format and locale as in onCreate, so both first requests send the
        // same kind of value.
        mOlder = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date()).toString();

        // The footer is re-added only while at most one footer is counted, the same threshold
        // onLastItemVisible uses before removing it.
        if (mListView.getFooterViewsCount() <= 1) {
            // FooterViewセット
            mListView.addFooterView(mFooterView);
        }

        // A cached first page is replayed as "News/Search", which replaces the list and re-caches
        // itself. It also resets mOlder and mSkip from that page, so scrolling on fetches later
        // pages from the server.
        if (TextUtils.isEmpty(json)) {
            getJson("News/Search", mNewsType);
        } else {
            setNewsData(json, "News/Search");
        }
    }
}
