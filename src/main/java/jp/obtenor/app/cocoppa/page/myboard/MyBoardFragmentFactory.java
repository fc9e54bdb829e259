/*
 * Lists one user's boards in a paged list, ten per page, fetched by MyboardSearchTask and extended
 * as the last row scrolls into view. The fragment is its own API callback: postSuccessExecute
 * builds myboardList and the adapter on page 1, appends on later pages, and puts a freshly posted
 * board on top for responses tagged "_new_". A first instance opens MyboardPostActivity straight
 * away, and onActivityResult then either moves on to another fragment or fetches the new post. Row
 * taps arrive through onMyboardAction, which navigates, deletes, toggles likes or translates,
 * changing myboardList and refreshing the adapter in place.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.page.TranslateHelper;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardDeleteTask;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardSearchTask;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.user.UserSearchFragment;
import jp.obtenor.app.cocoppa.store.StoreTopFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CustomToast;

/**
 * Shows one user's boards, ten per page, loaded through MyboardSearchTask. When userId is the
 * signed-in user's id, it also adds a post menu item and tracks a different page view.
 */
public class MyBoardFragmentFactory extends BaseNavigationFragment
        implements PullToRefreshBase.OnLastItemVisibleListener, ApiTask.ApiCallback,
        MyboardAdapter.OnMyboardActionListener {

    /**
     * The underlying list view, used to attach the adapter and to add or remove the footer.
     */
    private PullToRefreshListView listView;
    private MultiButtonListView multiButtonListView;
    /**
     * Progress row added in onCreateView; it is removed once the loaded pages cover the total
     * count and is never added back by this class.
     */
    private LinearLayout footerView;

    /**
     * Holds the server's total count and the board list the adapter shows; null until the first
     * page arrives, and kept when the view is rebuilt so onActivityCreated can reattach it.
     */
    private MyboardList myboardList;
    private MyboardAdapter adapter;

    /**
     * One-based number of the last page requested; the count checks assume ten boards per page, so
     * a count of 25 needs pages 1 to 3.
     */
    private int page = 1;
    /**
     * True only for instances from newFirstInstance, and cleared once the post screen is launched
     * so a rebuilt view does not launch it again.
     */
    private Boolean isFirst = false;
    /**
     * Set from arguments in onCreate and read only by the root_item and comment_count_textView
     * taps.
     */
    private boolean showComments;
    /**
     * Compared with UserPrefs.getUserId() to choose the menu and the tracked page view.
     */
    private long userId;

    /**
     * Leaves the comment flag out of the arguments, so onCreate reads it as true.
     */
    public final static MyBoardFragmentFactory newInstance(long userId) {
        Bundle args = new Bundle();
        args.putLong("__args_user_id__", userId);
        args.putBoolean("__args_is_first__", false);

        MyBoardFragmentFactory instance = new MyBoardFragmentFactory();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Sets the first-instance flag, so onActivityCreated opens the post screen with request code
     * 1990 instead of loading the list.
     */
    public final static MyBoardFragmentFactory newFirstInstance(long userId, String userImage) {
        Bundle args = new Bundle();
        args.putLong("__args_user_id__", userId);
        args.putBoolean("__args_is_first__", true);

        MyBoardFragmentFactory instance = new MyBoardFragmentFactory();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Creates an instance with showComments false, so the two detail-opening tap targets in
     * onMyboardAction do nothing.
     */
    public final static MyBoardFragmentFactory newInstanceNoComment(long userId) {
        Bundle args = new Bundle();
        args.putLong("__args_user_id__", userId);
        args.putBoolean("__args_is_first__", false);
        args.putBoolean("__args_commnet__", false);

        MyBoardFragmentFactory instance = new MyBoardFragmentFactory();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds the three API names to the base class's singleDialogApis list before the base
        // onCreate runs.
        super.singleDialogApis.add("Myboard/Search");
        super.singleDialogApis.add("Myboard/Post");
        super.singleDialogApis.add("Myboard/Create");
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("__args_user_id__");
            isFirst = args.getBoolean("__args_is_first__");
            // Defaults to true when the key is absent, which is the case for newInstance and
            // newFirstInstance.
            showComments = args.getBoolean("__args_commnet__", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the host attaches the returned view itself.
        final View view = inflater.inflate(R.layout.my_board_fragment_factory_view, null);
        this.listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Pull-to-refresh is off; paging through onLastItemVisible is the only way new data loads.
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.listView.setOnLastItemVisibleListener(this);
        this.multiButtonListView = (MultiButtonListView) this.listView.getRefreshableView();

        //loading
        this.footerView = (LinearLayout) inflater.inflate(R.layout.item_select_folder_fragment_footer_progress, null);
        // Added before any adapter is set, so the progress row shows while page 1 loads.
        this.multiButtonListView.addFooterView(footerView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getString(R.string.my_board_fragment_factory_title);
        setUpActionBar(title, true);
        // The first-instance path skips loading and tracking; the list is filled later from the
        // "_new_" response that onActivityResult requests.
        if (isFirst) {
            Intent intent = new Intent(getActivity().getApplicationContext(), MyboardPostActivity.class);
            startActivityForResult(intent, 1990);
            isFirst = false;
        } else {
            // A non-null adapter means the view was rebuilt with data kept, so the same adapter is
            // reattached without a new request; with count 8 and page 1, 8 <= 10 removes the
            // footer again.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                multiButtonListView.setAdapter(adapter);
                if (myboardList.count <= page * 10) multiButtonListView.removeFooterView(footerView);
            } else {
                // No data yet: start again from page 1 as a refresh.
                page = 1;
                loadList(true);
            }
            if (userId == UserPrefs.getUserId()) {
                AppPrefs.trackPageView("pv_mypage_myboard_top");
            } else {
                AppPrefs.trackPageView("pv_userpage_myboard_top");
            }
        }
    }

    /**
     * Requests the current page for userId; the empty string sits where onActivityResult passes
     * "_new_", the value postSuccessExecute tests apiName against.
     */
    private void loadList(Boolean isRefresh) {
        MyboardSearchTask task = new MyboardSearchTask(getActivity(), "myboard_list", userId, page, "", isRefresh, this);
        task.excute();
    }

    @Override
    public void postSuccessExecute(String resultJson, String apiName) {
        // Responses that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            Logger.logError(resultJson);
            // While myboardList is still null, as after a first-instance post, a "_new_" response
            // skips this branch and, with page at 1, becomes the whole first page.
            if ("_new_".equals(apiName) && myboardList != null) {
                MyboardList board = new Gson().fromJson(JsonUtil.getResult(resultJson), MyboardList.class);
                // Only the first board of the response is inserted, at index 0, ahead of the
                // boards already shown, so the response must hold at least one board.
                myboardList.list.add(0, board.list.get(0));
                adapter.notifyDataSetChanged();
            } else {
                // Page 1 replaces the list and adapter; later pages append to the same list, and
                // the footer for those is handled in onLastItemVisible.
                if (page == 1) {
                    myboardList = new Gson().fromJson(JsonUtil.getResult(resultJson), MyboardList.class);
                    Logger.logError(myboardList.count, myboardList.page);
                    adapter = new MyboardAdapter(getActivity(), myboardList.list, this);
                    multiButtonListView.setAdapter(adapter);
                    // With count 25 on page 1, 25 > 10 keeps the footer for further paging; with
                    // count 7 it is removed at once.
                    if (myboardList.count <= page * 10)
                        multiButtonListView.removeFooterView(footerView);
                } else if (page > 1) {
                    MyboardList subboardList = new Gson().fromJson(JsonUtil.getResult(resultJson), MyboardList.class);
                    myboardList.list.addAll(subboardList.list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    //************************************************************ *******************************************************************************
    //     Menu
    //************************************************************ *******************************************************************************
    /**
     * onCreateOptionsMenu:メニューを生成
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both branches clear the menu; only the owner's page gets the add item, whose id 1 is
        // matched in onOptionsItemSelected.
        if (userId == UserPrefs.getUserId()) {
            menu.clear();
            MenuItem addItem = menu.add(0, 1, 0, getString(R.string.my_board_fragment_factory_add_item));
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 这一句是强制更新一次 Menu，即所谓的 invalidate 方法强制的更新 menu
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Uses request code 2013, so unlike the 1990 launch no result path here calls
                // backFragment.
                Intent intent = new Intent(getActivity().getApplicationContext(), MyboardPostActivity.class);
                startActivityForResult(intent, 2013);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logError("resultCode:" + resultCode + "(0)" + "   data:" + data);
        // RESULT_OK means a post was made; the action chosen on its confirm dialog comes back
        // under "_intent_event_".
        if (resultCode == Activity.RESULT_OK) {
            // 投稿成功
            if (data != null) {
                MyboardPostConfirmDialogFragment.ConfirmAction action = (MyboardPostConfirmDialogFragment.ConfirmAction) data.getSerializableExtra("_intent_event_");
                switch (action) {
                    case COMMENT: // コメント閲覧ボタンクリック
                        // For the first-instance launch (1990) backFragment runs before the next
                        // fragment is opened; for 2013 it does not.
                        if (requestCode == 1990) backFragment();
                        // -1 marks a missing board id, which falls back to the local search list.
                        long myboardId = data.getLongExtra("_intent_myboard_id_", -1);
                        if (myboardId != -1) {
                            nextFragment(MyboardDetailFragment.newInstanceById(myboardId));
                            return;
                        }
                        nextFragment(MyboardSearchFragment.newLocalInstance());
                        return;
                    case READMORE: // もっと見るボタンクリック
                        if (requestCode == 1990) backFragment();
                        nextFragment(MyboardSearchFragment.newLocalInstance());
                        return;
                    default:
                        break;
                }
            }
            // Any other action, or no data, fetches page 1 tagged "_new_" without touching the
            // page field, so postSuccessExecute puts the new board on top.
            MyboardSearchTask task = new MyboardSearchTask(getActivity(), "myboard_list", userId, 1, "_new_", false, this);
            task.excute();

        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            // A cancel that carries data can ask to open the store instead.
            boolean showStore = data.getBooleanExtra("_args_goto_store_flg_", false);
            if (showStore) {
                nextFragment(new StoreTopFragment());
            }

        } else {
            // Reached for any other result, including RESULT_CANCELED with null data, as when the
            // user backs out of the post screen; a first instance then leaves as well.
            if (requestCode == 1990) backFragment();
        }
    }

    //************************************************************ *******************************************************************************
    //     ListView events
    //************************************************************ *******************************************************************************
    @Override
    public void onLastItemVisible() {
        // With count 25: page 1 moves to 2 (25 > 10), page 2 moves to 3 (25 > 20), then 25 > 30
        // fails and the footer is removed.
        if (myboardList.count > page * 10) {
            page++;
            loadList(false);
        } else multiButtonListView.removeFooterView(footerView);
    }

    @Override
    public void onMyboardAction(View view, final int position) {
        // The position indexes myboardList.list, the same list the adapter was built over.
        final MyboardList.Myboard myboard = myboardList.list.get(position);
        switch (view.getId()) {
            case R.id.userName_textView:
                nextFragment(UserDetailFragment.newInstance(myboard.userId));
                break;
            case R.id.root_item:
                if (showComments) {
                    // Stores the board's current like state in MyApplication before opening its
                    // detail.
                    MyApplication.putMyboardLike(myboard.id, myboard.isGood, myboard.goodCount);
                    // Fragment :: 投稿詳細
                    nextFragment(MyboardDetailFragment.newInstance(myboard));
                }
                break;
            case R.id.comment_count_textView:
                if (showComments) {
                    MyApplication.putMyboardLike(myboard.id, myboard.isGood, myboard.goodCount);
                    nextFragment(MyboardDetailFragment.newInstance(myboard));
                }
                break;
            case R.id.good_count_textView:
                // The list of users who liked is opened only when the like count is above zero.
                if (myboard.goodCount > 0)
                    nextFragment(UserSearchFragment.newInstance("myboard", myboard.id));
                break;
            case R.id.delete_button:
                // The right button sends the delete request; the left button only closes the
                // dialog.
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                    @Override
                    public void onClickRightButton() {
                        // The callback checks isAdded before touching the list, since the reply
                        // can arrive after the fragment is detached.
                        MyboardDeleteTask boardTask = new MyboardDeleteTask(getActivity(), true, "", myboard.id, new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(String resultJson, String apiName) {
                                if (isAdded()) {
                                    // The board captured when the button was tapped is removed.
                                    myboardList.list.remove(myboard);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void postFailedExcute(String resultJson, String apiName, int resultCode) {
                            }
                        });
                        boardTask.excute();
                    }

                    @Override
                    public void onClickLeftButton() {
                    }
                });
                showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                        getString(R.string.base_page_fragment_2),
                        getString(R.string.base_page_fragment), "OK", confirmDialog);
                break;
            case R.id.good_iconView:
                // Likes need a signed-in user; isLogined gates the request and takes the LIKE
                // reason.
                if (isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
                    if (myboard.isGood == 0) {
                        // 未点赞状态,点击后行为:提交一次点赞
                        LikeCreateTask timedTask1 = new LikeCreateTask(getActivity(), "Like/Create", "myboard", myboard.id, new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(String resultJson, String apiName) {
                                // Local state changes only after the server succeeds: the shared
                                // store gets count + 1, and the board object is updated even when
                                // detached, but refresh and toast need the fragment attached.
                                MyApplication.putMyboardLike(myboard.id, 1, myboard.goodCount + 1);
                                myboard.isGood = 1;
                                myboard.goodCount++;
                                if (MyBoardFragmentFactory.this.isAdded()) {
                                    MyBoardFragmentFactory.this.adapter.notifyDataSetChanged();
                                    CustomToast.show(CustomToast.ToastType.LIKE_ON);
                                }
                            }

                            @Override
                            public void postFailedExcute(String resultJson, String apiName, int resultCode) {
                            }
                        });
                        timedTask1.excute();
                    } else {
                        // 已点赞状态,点击后行为:提交一次取消点赞
                        ArrayList<NameValue> nameValues = new ArrayList<NameValue>();
                        // The delete request names the board by id under the "myboard" key.
                        nameValues.add(new NameValue("myboard", myboard.id));
                        LikeDeleteTask likeCanelTask = new LikeDeleteTask(getActivity(), "Like/Delete", nameValues, new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(String resultJson, String apiName) {
                                // Mirrors the like path with count - 1, so a count of 3 becomes 2
                                // in both the store and the board object.
                                MyApplication.putMyboardLike(myboard.id, 0, myboard.goodCount - 1);
                                myboard.isGood = 0;
                                myboard.goodCount--;
                                if (MyBoardFragmentFactory.this.isAdded()) {
                                    MyBoardFragmentFactory.this.adapter.notifyDataSetChanged();
                                    CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                                }
                            }

                            @Override
                            public void postFailedExcute(String resultJson, String apiName, int resultCode) {
                            }
                        });
                        likeCanelTask.excute();
                    }
                }
                break;
            case R.id.hideable_iconView:
                // Stores the like state, then opens the detail with the comment input focused.
                MyApplication.putMyboardLike(myboard.id, myboard.isGood, myboard.goodCount);
                // Fragment :: 投稿詳細コメントを入力
                nextFragment(MyboardDetailFragment.newInstanceWithFocus(myboard));
                break;
            case R.id.kisekaeIconView:
                // Hands the board's comment text to TranslateHelper.
                TranslateHelper.translate(getActivity(), myboard.comment);
                break;
        }
    }
}
