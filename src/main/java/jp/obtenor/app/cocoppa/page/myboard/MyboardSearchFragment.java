/*
 * Shows boards from the server in a paged list, with two header tabs that set isLocal for
 * MyboardListSearchTask and a header button that starts posting. postSuccessExecute clears the
 * shared list when a response reports page 1 and appends otherwise, and the footer hides once the
 * list holds the server's total count. Two fields order the requests: filterSerial rises on each
 * tab change so replies for an old tab are dropped, and loading blocks paging while a request is
 * out. Row taps go through onMyboardAction, which acts like MyBoardFragmentFactory's handler
 * except that a row tap opens the poster's boards.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.android.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.page.TranslateHelper;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardListSearchTask;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardDeleteTask;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.user.UserSearchFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CustomToast;

public class MyboardSearchFragment extends BaseNavigationFragment implements View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener,
        BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback,
        MyboardAdapter.OnMyboardActionListener {

    private PullToRefreshListView listView;
    private MultiButtonListView multiButtonListView;
    private Button allTabButton;
    private Button localTabButton;
    private View footerView;
    private boolean isLocal;
    /**
     * Created in onCreate and handed to the adapter, so every clear or addAll must be followed by
     * notifyDataSetChanged.
     */
    private List<MyboardList.Myboard> myboardList;
    private MyboardAdapter adapter;
    /**
     * Set by loadList and cleared on a successful reply or by onReloadBtnClick; while true,
     * onLastItemVisible requests nothing.
     */
    private boolean loading = false;
    private int page = 1;
    /**
     * Total board count, taken from each page 1 reply; paging stops once the list reaches it.
     */
    private int totalCount = 0;
    /**
     * Request generation; loadList captures it and a reply is used only if it has not changed
     * since.
     */
    private int filterSerial = 0;

    public static MyboardSearchFragment newInstance() {
        return new MyboardSearchFragment();
    }

    /**
     * Marks the instance to start on the local tab.
     */
    public static MyboardSearchFragment newLocalInstance() {
        MyboardSearchFragment fragment = new MyboardSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_local", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so loaded boards survive a rebuilt view.
        myboardList = new ArrayList<MyboardList.Myboard>();
        Bundle args = getArguments();
        if (null != args) {
            isLocal = args.getBoolean("is_local", false);
        } else {
            isLocal = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myboard_search_fragment_view, null);
        // The header carries the tabs and the post button, and scrolls with the list.
        View header = inflater.inflate(R.layout.myboard_search_fragment_header, null);
        footerView = inflater.inflate(R.layout.item_select_folder_fragment_footer_progress, null);

        allTabButton = (Button) header.findViewById(R.id.all_tab_button);
        localTabButton = (Button) header.findViewById(R.id.local_tab_button);
        allTabButton.setOnClickListener(this);
        localTabButton.setOnClickListener(this);
        header.findViewById(R.id.button).setOnClickListener(this);
        this.listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.listView.setOnLastItemVisibleListener(this);
        this.multiButtonListView = (MultiButtonListView) this.listView.getRefreshableView();
        // Header and footer are added before onActivityCreated sets the adapter.
        this.multiButtonListView.addHeaderView(header);
        multiButtonListView.addFooterView(footerView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getString(R.string.myboard_search_fragment_title);
        setUpActionBar(title, true);
        // First start: builds the adapter over the empty list, then clicks the tab matching
        // isLocal, which loads page 1; a rebuilt view only restores colors, footer and adapter.
        if (adapter == null) {
            adapter = new MyboardAdapter(getActivity(), myboardList, this);
            multiButtonListView.setAdapter(adapter);
            onClick(isLocal ? localTabButton : allTabButton);
        } else {
            updateTabColors();
            updateFooterVisibility();
            multiButtonListView.setAdapter(adapter);
        }
    }

    private void loadList(boolean isRefresh) {
        loading = true;
        // Captured at call time so the callback can tell whether the tab changed meanwhile.
        final int requestSerial = filterSerial;
        MyboardListSearchTask listSearchTask = new MyboardListSearchTask(getActivity(), isLocal, -1, page, "Myboard/Search", isRefresh, new ApiTask.ApiCallback() {
            @Override
            public void postSuccessExecute(String resultJson, String apiName) {
                // A response for a filter that has since been replaced is dropped.
                if (requestSerial == filterSerial) {
                    MyboardSearchFragment.this.postSuccessExecute(resultJson, apiName);
                }
            }

            @Override
            public void postFailedExcute(String resultJson, String apiName, int resultCode) {
                // Failures are passed on whatever the serial.
                MyboardSearchFragment.this.postFailedExcute(resultJson, apiName, resultCode);
            }
        });
        listSearchTask.excute();
    }

    @Override
    public void postSuccessExecute(String resultJson, String apiName) {
        // loading is cleared even when the fragment is detached or the API name does not match.
        super.postSuccessExecute(resultJson, apiName);
        loading = false;
        if (isAdded()) {
            Logger.logError(resultJson);
            if ("Myboard/Search".equals(apiName)) {
                MyboardList board = new Gson().fromJson(JsonUtil.getResult(resultJson), MyboardList.class);
                // The reply's own page number decides the reset: after a tab switch from page 3,
                // the page 1 reply clears the list and sets the new total.
                if (board.page == 1) {
                    totalCount = board.count;
                    myboardList.clear();
                }
                myboardList.addAll(board.list);
                adapter.notifyDataSetChanged();
                updateFooterVisibility();
            }
        }
    }

    private void updateFooterVisibility() {
        // all items loaded
        if (myboardList.size() >= totalCount) {
            footerView.setVisibility(View.GONE);
        }
    }

    private void onFilterSelected(int view) {
        // The clicked button's id alone sets the mode.
        isLocal = view == R.id.local_tab_button;
        // Raised before loadList so the new request captures the new value and replies already in
        // flight are dropped.
        filterSerial++;
        updateTabColors();
        footerView.setVisibility(View.VISIBLE);
        // Paging starts over for the new tab; loading is not checked, so a switch can start a
        // request while another is pending.
        page = 1;
        loadList(true);
    }

    private void updateTabColors() {
        int colorOn = getActivity().getResources().getColor(R.color.myboard_search_fragment_color_on);
        int colorOff = getActivity().getResources().getColor(R.color.myboard_post_activity_2);

        allTabButton.setTextColor(isLocal ? colorOff : colorOn);
        // The selected tab gets colorOn and the other colorOff.
        localTabButton.setTextColor(!isLocal ? colorOff : colorOn);
    }

    @Override
    public void onLastItemVisible() {
        // With totalCount 23 and 10 boards loaded and no request out, page becomes 2 and the next
        // page is fetched.
        if (myboardList.size() < totalCount) {
            if (loading == false) {
                page++;
                loadList(false);
            }
        }
    }

    @Override
    public void onReloadBtnClick(String fragmentTag) {
        // Retries the current page as a refresh; the footer turns invisible, keeping its space,
        // and page is not reset.
        loading = false;
        footerView.setVisibility(View.INVISIBLE);
        loadList(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                // Posting needs a signed-in user; the fragment opened is a first instance for that
                // user, which launches the post screen at once.
                if (isLogined(UrgeSigninDialogFragment.Reason.POST)) {
                    nextFragment(MyBoardFragmentFactory.newFirstInstance(UserPrefs.getUserId(),
                            UserPrefs.getUserImage()));
                    break;
                }
                break;
            case R.id.all_tab_button:
            case R.id.local_tab_button:
                onFilterSelected(view.getId());
                break;
        }
    }

    @Override
    public void onMyboardAction(View view, final int position) {
        // The position indexes myboardList, the list the adapter shows.
        final MyboardList.Myboard myboard = myboardList.get(position);
        switch (view.getId()) {
            case R.id.userName_textView:
                nextFragment(UserDetailFragment.newInstance(myboard.userId));
                break;
            case R.id.root_item:
                // Fragment :: マイボード
                nextFragment(MyBoardFragmentFactory.newInstance(myboard.userId));
                break;
            case R.id.good_count_textView:
                // Opened even when the like count is zero.
                nextFragment(UserSearchFragment.newInstance("myboard", myboard.id));
                break;
            case R.id.comment_count_textView:
                // Fragment :: 投稿詳細
                nextFragment(MyboardDetailFragment.newInstance(myboard));
                break;
            case R.id.delete_button:
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                    @Override
                    public void onClickRightButton() {
                        // The delete reply may arrive after detach, which the isAdded check
                        // covers.
                        MyboardDeleteTask boardTask = new MyboardDeleteTask(getActivity(), true, "", myboard.id, new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(String resultJson, String apiName) {
                                if (isAdded()) {
                                    // The board captured when the button was tapped is removed,
                                    // if it is still in the list.
                                    myboardList.remove(myboard);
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
                if (isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
                    if (myboard.isGood == 0) {
                        // Sends a like when isGood is 0 and an unlike otherwise; local state
                        // changes only after the server succeeds.
                        LikeCreateTask timedTask1 = new LikeCreateTask(getActivity(), "Like/Create", "myboard", myboard.id, new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(String resultJson, String apiName) {
                                // The shared store gets count + 1 before the board object changes;
                                // refresh and toast need the fragment attached.
                                MyApplication.putMyboardLike(myboard.id, 1, myboard.goodCount + 1);
                                myboard.isGood = 1;
                                myboard.goodCount++;
                                if (MyboardSearchFragment.this.isAdded()) {
                                    MyboardSearchFragment.this.adapter.notifyDataSetChanged();
                                    CustomToast.show(CustomToast.ToastType.LIKE_ON);
                                }
                            }

                            @Override
                            public void postFailedExcute(String resultJson, String apiName, int resultCode) {
                            }
                        });
                        timedTask1.excute();
                    } else {
                        ArrayList<NameValue> nameValues = new ArrayList<NameValue>();
                        nameValues.add(new NameValue("myboard", myboard.id));
                        LikeDeleteTask likeCanelTask = new LikeDeleteTask(getActivity(), "Like/Delete", nameValues, new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(String resultJson, String apiName) {
                                // A count of 3 becomes 2 in both the store and the board object.
                                MyApplication.putMyboardLike(myboard.id, 0, myboard.goodCount - 1);
                                myboard.isGood = 0;
                                myboard.goodCount--;
                                if (MyboardSearchFragment.this.isAdded()) {
                                    MyboardSearchFragment.this.adapter.notifyDataSetChanged();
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
                // Opens the detail with comment input focused, without first storing the like
                // state in MyApplication.
                nextFragment(MyboardDetailFragment.newInstanceWithFocus(myboard));
                break;
            case R.id.kisekaeIconView:
                // Hands the board's comment text to TranslateHelper.
                TranslateHelper.translate(getActivity(), myboard.comment);
                break;
        }
    }
}
