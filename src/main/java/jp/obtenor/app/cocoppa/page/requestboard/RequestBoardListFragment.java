/*
 * Shows a request board in one of two modes, chosen by the "type" argument. REQUEST lists the
 * requests sent to one user under a header card with a post button, and loads further pages when
 * the last row becomes visible. COMMENT shows one request as a board card above its comments, with
 * a "see more" row that prepends older pages and an input bar for posting comments with an
 * optional attached material. onCreate reads type and id, onCreateView builds each mode's headers
 * and footers, and onActivityCreated either starts the first search or rebinds the state it kept.
 * Search results return to postSuccessExecute, keyed by url, which updates requestList, totalCount
 * and page.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.network.request.ShortCommentTask;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardTask.RequestBoardType;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CCBoardView;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCMaterialSelectView;
import jp.obtenor.app.cocoppa.widget.CCTranslateImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class RequestBoardListFragment extends BaseNavigationFragment implements TextWatcher,
        ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener, PullToRefreshBase.OnLastItemVisibleListener,
        BaseNavigationFragment.ReloadListener, ApiCallback, RequestBoardAdapter.OnItemActionListener {

    private View rootView;
    private LinearLayout headerLayout;
    private MultiButtonListView listView;
    private View footerView;
    private FrameLayout mBottomLayout;
    private Button mPostButton;
    private LinearLayout mMoreLayout;
    private CCBoardView mBoardView;

    /**
     * Guards onLastItemVisible against starting a second page load. requestSearch sets it, and a
     * Request/Search result or failure clears it.
     */
    private boolean isLoading;
    private RequestBoardType type;
    /**
     * Holds the user id in REQUEST mode and the request id in COMMENT mode, as written by the two
     * factory methods.
     */
    private long id;

    @InjectView(R.id.CCMaterialSelectView)
    CCMaterialSelectView mCCMaterialSelectView;
    @InjectView(R.id.layout_text_colord)
    RelativeLayout mCommentArea;
    @InjectView(R.id.comment_color_mask)
    FrameLayout mCommentAreaCover;
    @InjectView(R.id.comment_line_input)
    EditText mEditText;
    @InjectView(R.id.plus_image)
    ImageView mPlus;
    @InjectView(R.id.layout_comment)
    LinearLayout mShortCommentLayout;
    @InjectView(R.id.image_layout)
    RelativeLayout mSubmit;
    @InjectView(R.id.v2_background_image_delete)
    ImageView mTmpDelete;
    @InjectView(R.id.CCMaterial_image)
    CCMaterialImageView mTmpImage;
    @InjectView(R.id.v2_background_image_layout)
    RelativeLayout mTmpLayout;
    @InjectView(R.id.translate_image)
    CCTranslateImageView mTranslate;

    private RequestBoardAdapter mAdapter;

    /**
     * The request drawn on the board card in COMMENT mode. It stays null until the first page
     * arrives. It is package-visible, and RequestLikeClickListener reads it directly.
     */
    RequestSearchList.RequestSearch request;

    /**
     * The material picked to attach to the next comment. While it is non-null the preview is
     * shown, and onSubmit sends its type and id.
     */
    private CCMaterialImageView.MaterialBuilder tmpMaterial;
    /**
     * The next page number to fetch. After every Request/Search result it is incremented, so page
     * 1 replaces the list and later pages append (REQUEST) or prepend (COMMENT).
     */
    private int page = 1;
    /**
     * Set from the server count on page 1 and then adjusted locally by posts and deletions. It is
     * compared against requestList.size() to decide whether more pages remain.
     */
    private int totalCount = 0;
    private List<RequestSearchList.RequestSearch> requestList = new ArrayList<>();
    private boolean canAddRequest = false;
    private String header = "";
    /**
     * False when the viewer is neither the requester nor the board owner. This blocks setReplyTo
     * from both the board's comment button and the item reply icons.
     */
    private boolean canComment = true;
    /**
     * The active reply. Its name ("Re:" plus a user name) is kept as a prefix in the edit text,
     * and afterTextChanged drops the target once that prefix is changed.
     */
    private RequestSearchList.Reply replyTarget;
    /**
     * The last seen bottom edge of the comment area, used by onGlobalLayout. 0 means it has not
     * been measured yet.
     */
    private int lastBottom = 0;

    /**
     * Cached text from ShortCommentTask. It is null until the first successful fetch, after which
     * getShortComment reuses it without a new request.
     */
    private String shortComment = null;

    /**
     * Builds a REQUEST-mode fragment for one user. user_image and user_name are read later, only
     * when bindRequestHeader fills the header.
     */
    public static final RequestBoardListFragment newRequestInstance(long userId, final String userImage, final String userName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", RequestBoardType.REQUEST);
        bundle.putLong("id", userId);
        bundle.putString("user_image", userImage);
        bundle.putString("user_name", userName);
        RequestBoardListFragment result = new RequestBoardListFragment();
        result.setArguments(bundle);
        return result;
    }

    /**
     * Builds a COMMENT-mode fragment for one request. ownerUserId and reqestUserId decide in
     * onCreateView whether the current user may comment.
     */
    public static final RequestBoardListFragment newCommentInstance(long requestId, String ownerUserName,
                                                                    long ownerUserId, long reqestUserId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", RequestBoardType.COMMENT);
        bundle.putLong("id", requestId);
        bundle.putString("owner_user_name", ownerUserName);
        bundle.putLong("owner_user_id", ownerUserId);
        bundle.putLong("request_user_id", reqestUserId);
        RequestBoardListFragment result = new RequestBoardListFragment();
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle written by newRequestInstance or newCommentInstance,
        // because type drives every later mode branch.
        type = (RequestBoardType) getArguments().getSerializable("type");
        id = getArguments().getLong("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.c_list_frame_multibutton_white, container, false);
        ButterKnife.inject(this, rootView);
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is disabled. The wrapper is used only for its inner list and its
        // last-item-visible callback.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView = (MultiButtonListView) pullToRefreshListView.getRefreshableView();
        if (type.equals(RequestBoardType.REQUEST)) {
            headerLayout = (LinearLayout) inflater.inflate(R.layout.v2_request_board_header, null);
            headerLayout.setVisibility(View.GONE);
            mBottomLayout = (FrameLayout) headerLayout.findViewById(R.id.v2_button_layout);
            mPostButton = (Button) headerLayout.findViewById(R.id.v2_fixed_button);

            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.addView(headerLayout);
            // Passing false as isSelectable keeps the header row from acting as a clickable list
            // item.
            listView.addHeaderView(frameLayout, null, false);
            listView.setHeaderDividersEnabled(true);

            // The footer stays in the list, and updateFooter shows or hides it depending on
            // whether requestList is still shorter than totalCount.
            footerView = inflater.inflate(R.layout.r_request_list_footer, null);
            FrameLayout footerLayout = new FrameLayout(getActivity());
            footerLayout.addView(footerView);
            listView.addFooterView(footerLayout, null, false);

            // Only REQUEST mode pages on scroll. COMMENT mode fetches older pages through the more
            // row instead.
            pullToRefreshListView.setOnLastItemVisibleListener(this);

            if (id == UserPrefs.getUserId()) {
                AppPrefs.trackPageView("pv_mypage_request_top");
            } else {
                AppPrefs.trackPageView("pv_userpage_request_top");
            }

        } else {
            String ownerUserName = getArguments().getString("owner_user_name");
            long ownerUserId = getArguments().getLong("owner_user_id");
            long reqestUserId = getArguments().getLong("request_user_id");

            mCCMaterialSelectView
                    .hideItem(CCMaterialSelectView.SelectType.HS)
                    .hideItem(CCMaterialSelectView.SelectType.KISEKAE)
                    .hideItem(CCMaterialSelectView.SelectType.LIKE)
                    .setData(ownerUserId, ownerUserName)
                    .setFragment(this);

            mCommentArea.setVisibility(View.VISIBLE);

            mBoardView = new CCBoardView(getActivity(), 1);
            mBoardView.setBackgroundColor(getResources().getColor(R.color.r_request_list_header_bg));
            mBoardView.setVisibility(View.GONE);

            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            linearLayout.addView(mBoardView);

            mMoreLayout = (LinearLayout) inflater.inflate(R.layout.r_request_list_item_more, null);
            linearLayout.addView(mMoreLayout);

            listView.addHeaderView(linearLayout, null, false);
            listView.setHeaderDividersEnabled(true);

            mSubmit.setVisibility(View.INVISIBLE);
            mEditText.addTextChangedListener(this);
            mEditText.setOnEditorActionListener(this);

            mPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pivot uses half the width for both axes. The icon turns to 45 degrees
                    // when toggle returns true and back to 0 otherwise. setFillAfter holds the
                    // final angle until onClose clears it.
                    int xy = v.getWidth() / 2;
                    RotateAnimation rotate = new RotateAnimation(45, 0, xy, xy);
                    if (mCCMaterialSelectView.toggle()) {
                        rotate = new RotateAnimation(0, 45, xy, xy);
                    }

                    rotate.setDuration(100);
                    rotate.setFillAfter(true);
                    mPlus.startAnimation(rotate);
                }
            });

            mCCMaterialSelectView.setOnOpenCloseListener(new CCMaterialSelectView.OpenCloseListener() {
                @Override
                public void onOpen() {
                    MyApplication.hideKeyboard(rootView);
                }

                @Override
                public void onClose() {
                    mPlus.clearAnimation();
                }
            });

            View view = new View(getActivity());
            // Adds a blank 120dp footer row of full width (-1 is MATCH_PARENT) after the last
            // comment.
            view.setLayoutParams(new AbsListView.LayoutParams(-1, NumberUtil.dpToPx(120)));
            listView.addFooterView(view, null, false);

            // Only the requester or the board owner can comment. For them the cover is hidden and
            // the layout listener is attached. For anyone else the cover stays visible, canComment
            // becomes false, and onGlobalLayout is never registered.
            if (UserPrefs.getUserId() == reqestUserId || UserPrefs.getUserId() == ownerUserId) {
                mCommentAreaCover.setVisibility(View.GONE);
                mCommentArea.getViewTreeObserver().addOnGlobalLayoutListener(this);

            } else {
                mCommentAreaCover.setVisibility(View.VISIBLE);
                canComment = false;
            }

            if (UserPrefs.getUserId() == ownerUserId) {
                AppPrefs.trackPageView("pv_mypage_request_detail");
            } else {
                AppPrefs.trackPageView("pv_userpage_request_detail");
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpActionBar(getString(R.string.request), true);

        isLoading = false;
        // A null adapter means the first creation, so page 1 is fetched. Otherwise the instance
        // kept its list, so the same adapter is reattached and headers, buttons and any attachment
        // preview are redrawn without a new request.
        if (mAdapter == null) {
            mAdapter = new RequestBoardAdapter(getActivity(), requestList, type, this);
            listView.setAdapter(mAdapter);
            requestSearch(true);
        } else {
            listView.setAdapter(mAdapter);
            if (type.equals(RequestBoardType.REQUEST)) {
                bindRequestHeader();
                updateReplyButton();
                updateFooter();
            } else {
                // request is still null if the first page never arrived, in which case the board
                // card stays hidden.
                if (request != null) {
                    bindBoard();
                }
                updateMoreButton();
            }

            if (tmpMaterial != null) {
                showTmpImage();
            }
        }
    }

    /**
     * Fetches the page held in page. The result returns to postSuccessExecute under url
     * Request/Search. The false loading flag is used only by scroll-triggered paging.
     */
    private void requestSearch(boolean loading) {
        isLoading = true;
        new RequestBoardTask(getActivity(), "Request/Search",
                loading, this, type, id, page, false).excute();
    }

    @Override
    public void postSuccessExecute(String result, String url) {
        Logger.logError(result);
        // Responses can arrive after the fragment is detached. Returning early keeps the code from
        // touching views or resources then.
        if (!isAdded()) {
            return;
        }

        if (url.equals("Request/Search")) {
            isLoading = false;
            RequestSearchList searchList = new Gson().fromJson(JsonUtil.getResult(result), RequestSearchList.class);

            if (type.equals(RequestBoardType.COMMENT)) {
                // Each COMMENT page is reversed before use, so rows appear in the opposite order
                // to the server's list.
                Collections.reverse(searchList.list);
            }

            if (page == 1) {
                totalCount = searchList.count;
                requestList.clear();
                requestList.addAll(searchList.list);
                mAdapter.notifyDataSetChanged();

                if (type.equals(RequestBoardType.REQUEST)) {
                    header = searchList.header;
                    bindRequestHeader();
                    // Posting a new request is allowed only when the server reports icon or
                    // wallpaper requests open and the viewer is not the board's own user.
                    if ((searchList.iconRequest == 1 || searchList.wpRequest == 1) && (id != UserPrefs.getUserId())) {
                        canAddRequest = true;
                    }
                    updateReplyButton();
                    updateFooter();
                } else {
                    request = searchList.request;
                    bindBoard();
                    updateMoreButton();
                }
            } else if (page > 1) {
                if (type.equals(RequestBoardType.REQUEST)) {
                    requestList.addAll(searchList.list);
                    mAdapter.notifyDataSetChanged();
                    updateFooter();
                } else {
                    // Older comments are inserted at the top. The offset of child 1 is read before
                    // the adapter refreshes, then the selection moves down by the number of new
                    // rows plus 2, so the rows already on screen stay put. Example: with 10 new
                    // comments and child 1 at top 30, the call is setSelectionFromTop(12, 30).
                    requestList.addAll(0, searchList.list);

                    int top = listView.getChildAt(1) != null ? listView.getChildAt(1).getTop() : 0;
                    mAdapter.notifyDataSetChanged();

                    listView.setSelectionFromTop(searchList.list.size() + 2, top);
                    updateMoreButton();
                }
            }

            // page advances after every search result, page 1 included, so the next call asks for
            // the following page.
            page++;

        } else if (url.equals("Request/SearchNEW")) {
            // Sent after a successful post with page 1. Only the first returned item is used, and
            // it is appended unless its id equals the last listed item's id, so a repeated result
            // is not added twice. totalCount and the board's comment count each rise by one.
            RequestSearchList searchList = new Gson().fromJson(JsonUtil.getResult(result), RequestSearchList.class);
            if (searchList.list != null && searchList.list.size() > 0) {
                RequestSearchList.RequestSearch requestSearch = searchList.list.get(0);
                if (requestList.size() == 0 || requestList.get(requestList.size() - 1).id != requestSearch.id) {
                    requestList.add(requestSearch);
                    mAdapter.notifyDataSetChanged();
                    totalCount++;
                    request.commentCount++;
                    bindBoard();
                }
            }
        }
    }

    private void updateReplyButton() {
        // On the viewer's own board the whole button area is hidden. Elsewhere it is shown, and
        // the post button inside it appears only when canAddRequest is set.
        if (id == UserPrefs.getUserId()) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
            mPostButton.setVisibility(canAddRequest ? View.VISIBLE : View.GONE);
            mPostButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    openRequestMaterial();
                }
            });
        }
    }

    /**
     * Fills the REQUEST header from the arguments and the current header text. It runs again after
     * edits and deletions, so counts and the no-message view follow totalCount.
     */
    private void bindRequestHeader() {
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView) headerLayout.findViewById(R.id.v2_user_name)).setText(getArguments().getString("user_name"));

        ((CCUserImageView) headerLayout.findViewById(R.id.list_user_image)).setBuilder(new CCUserImageView.Builder(getArguments().getString("user_image"))
                .withUserId(id).withTheme(CCUserImageView.Theme.DARK));
        ((TextView) headerLayout.findViewById(R.id.request_text)).setText(header);
        ((CCTranslateImageView) headerLayout.findViewById(R.id.translate_image)).setBuilder(
                new CCTranslateImageView.TranslateSource(header)
        );

        TextView replyCount = (TextView) headerLayout.findViewById(R.id.reply_count);
        replyCount.setText(Integer.toString(totalCount));
        // The reply count is shown only to the board's own user. INVISIBLE keeps its space in the
        // layout.
        replyCount.setVisibility(id == UserPrefs.getUserId() ? View.VISIBLE : View.INVISIBLE);
        //編集ボタン
        if (id != UserPrefs.getUserId()) {
            headerLayout.findViewById(R.id.edit).setVisibility(View.INVISIBLE);
        } else {
            headerLayout.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 111 is matched in onActivityResult, which reads the edited
                    // message back into header.
                    startActivityForResult(RequestBoardEditMessageActivity.createIntent(getActivity(), header), 111);
                }
            });
        }
        //無言ui
        headerLayout.findViewById(R.id.no_message).setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: with totalCount 25 and 10 comments loaded, rest is 15 and goes into the see_more
     * text. A tap fetches the next page, and the row hides once everything is listed.
     */
    private void updateMoreButton() {
        if (totalCount > requestList.size()) {
            int rest = totalCount - requestList.size();
            ((TextView) mMoreLayout.findViewById(R.id.more)).setText(getString(R.string.see_more, rest));
            mMoreLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSearch(true);
                }
            });
        } else {
            mMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the board card from request on every call, so request must be non-null here.
     * RequestLikeClickListener calls it to redraw after a like changes.
     */
    final void bindBoard() {
        mBoardView.setVisibility(View.VISIBLE);

        CCBoardView.BoardBuilder builder = new CCBoardView.BoardBuilder(request);
        builder.withUserBuilder(new CCUserImageView.Builder(request.user).withTheme(CCUserImageView.Theme.DARK));
        builder.withMaterialBuilder(new CCMaterialImageView.MaterialBuilder(request.material).setBackground(CCMaterialImageView.BackgroundStyle.BROWN));
        mBoardView.setBuilder(builder);

        mBoardView.text.setText(RequestSearchList.createText(getActivity(), request));

        // Clearing the listener makes taps on the card body do nothing.
        mBoardView.board.setOnClickListener(null);

        mBoardView.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canComment) {
                    setReplyTo(request, false);
                }
            }
        });

        mBoardView.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the board's request itself, using the REQUEST type name with this
                // fragment's id (the request id in COMMENT mode), and goes back on success if the
                // fragment is still attached.
                deleteRequest(RequestBoardType.REQUEST.typeName, id, new ApiCallback() {
                    @Override
                    public void postSuccessExecute(String result, String url) {
                        if (isAdded()) {
                            backFragment();
                        }
                    }

                    @Override
                    public void postFailedExcute(String result, String url, int statusCode) {
                    }
                });
            }
        });

        mBoardView.like.setOnClickListener(new RequestLikeClickListener(this));
    }

    @Override
    public void postFailedExcute(String result, String url, int statusCode) {
        Logger.logError(result);
        if (!isAdded()) {
            return;
        }
        if (url.equals("Request/Search")) {
            // Clearing the flag lets a later scroll or reload try again. The base class then
            // handles the failure.
            isLoading = false;
        }
        super.postFailedExcute(result, url, statusCode);
    }

    @Override
    public void onReloadBtnClick(String url) {
        // Only the page search is retried from the reload button. Other failed urls are ignored
        // here.
        if (url.equals("Request/Search")) {
            requestSearch(true);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Skips the call while a load is running or once every item counted by totalCount is
        // listed.
        if (!isLoading && requestList.size() < totalCount) {
            requestSearch(false);
        }
    }

    private void updateFooter() {
        if (requestList.size() >= totalCount) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // CCMaterialSelectView gets the result first. If it handles it, the picked material
        // becomes tmpMaterial with a white background and is previewed. Otherwise only an OK
        // result for request code 111 with data updates the header message.
        if (!CCMaterialSelectView.handleActivityResult(requestCode, resultCode, data, new CCMaterialSelectView.MaterialSelectListener() {
            @Override
            public void onMaterialSelected(String uri, long materialId, String type) {
                tmpMaterial = new CCMaterialImageView.MaterialBuilder(
                        CCMaterialImageView.MaterialType.fromValue(type),
                        materialId,
                        uri
                ).setBackground(CCMaterialImageView.BackgroundStyle.WHITE);
                showTmpImage();
            }
        })) {
            if (resultCode == Activity.RESULT_OK &&
                    requestCode == 111 && data != null) {
                header = data.getStringExtra(RequestBoardEditMessageActivity.ExtraKey.MESSAGE.toString());
                bindRequestHeader();
            }
        }
    }

    private void setReplyTo(RequestSearchList.RequestSearch replyTo, boolean isComment) {
        // An old target's prefix is cleared first, so only one "Re:" prefix stays in the field.
        if (replyTarget != null) {
            mEditText.setText("");
        }

        replyTarget = new RequestSearchList.Reply();
        replyTarget.isReplyToComment = isComment;
        // A comment reply stores the comment's id. A board reply uses this fragment's id and the
        // request owner's name. Example: replying to the board of user Ann after typing "hi" gives
        // the text "Re:Ann hi".
        if (isComment) {
            replyTarget.name = "Re:" + replyTo.user.name;
            replyTarget.id = replyTo.id;
        } else {
            replyTarget.name = "Re:" + request.user.name;
            replyTarget.id = id;
        }
        String text = mEditText.getText().toString();
        mEditText.setText(replyTarget.name + " " + text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit also refreshes the translate button with the current text.
        StringUtil.limitLines(mEditText, s.toString(), 1);

        mTranslate.setBuilder(new CCTranslateImageView.TranslateSource(s.toString()));

        int length = s.length();
        if (length == 0) {
            mSubmit.setVisibility(View.INVISIBLE);
        } else if (replyTarget == null) {
            mSubmit.setVisibility(View.VISIBLE);
        } else {
            // The reply prefix must stay at position 0 followed by a space. It is then shaded, and
            // submit shows only if text follows it. Example: for "Re:Ann" (6 chars), "Re:Ann ok"
            // has length 9, more than 7, so submit shows, while "Re:Ann " hides it.
            String text = s.toString();
            if (length >= replyTarget.name.length() + 1 && text.contains(replyTarget.name + " ") &&
                    text.indexOf(replyTarget.name) == 0) {

                BackgroundColorSpan span = new BackgroundColorSpan(0xFFF6F6F6);
                s.setSpan(span, 0, replyTarget.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (length - (replyTarget.name.length() + 1) > 0) {
                    mSubmit.setVisibility(View.VISIBLE);
                } else {
                    mSubmit.setVisibility(View.INVISIBLE);
                }
            } else {
                // Any edit into the prefix drops the target and empties the field. The nested text
                // change then sees length 0, which is handled by the first branch.
                replyTarget = null;
                mEditText.setText("");
                mSubmit.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the key-down event of an editor action is consumed, to hide the keyboard. Actions
        // arriving with a null event return false and are left to the default handling.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            MyApplication.hideKeyboard(rootView);
            return true;
        }
        return false;
    }

    private void showTmpImage() {
        mTmpLayout.setVisibility(View.VISIBLE);
        mTmpImage.setBuilder(tmpMaterial);
        // The listeners are cleared so the preview only displays the attachment and reacts to no
        // taps or touches.
        mTmpImage.setOnClickListener(null);
        mTmpImage.setOnTouchListener(null);
    }

    @OnClick(R.id.v2_background_image_delete)
    void clearTmp() {
        mTmpLayout.setVisibility(View.GONE);
        // Dropping tmpMaterial means the next onSubmit sends an empty type and id 0.
        tmpMaterial = null;
    }

    @OnClick(R.id.image_layout)
    void onSubmit() {
        String comment = mEditText.getText().toString();
        String materialType = "";
        long materialId = 0;

        if (tmpMaterial != null) {
            materialType = tmpMaterial.type.value;
            materialId = tmpMaterial.materialId;
        }

        if (replyTarget != null) {
            // replace strips every occurrence of the prefix and space, not just the leading one. A
            // board reply passes the stored id as replyRequestId, a comment reply as
            // replyCommentId, and a plain comment passes 0 for both.
            final String body = comment.replace(replyTarget.name + " ", "");
            long commentId = replyTarget.id;
            if (replyTarget.isReplyToComment) {
                postComment(body, materialId, materialType, 0, commentId);
            } else {
                postComment(body, materialId, materialType, commentId, 0);
            }
        } else {
            postComment(comment, materialId, materialType, 0, 0);
        }
    }

    /**
     * Sends the comment through ApiTask under url Request/Post. On success it empties the input,
     * reply target and attachment, then asks for page 1 under Request/SearchNEW so
     * postSuccessExecute can append the new comment. Failures are only logged.
     */
    private void postComment(final String comment, final long materialId,
                             final String materialType ,final long replyRequestId, final long replyCommentId) {
        new ApiTask(getActivity(), new Callable() {
            @Override
            public Object call() throws Exception {
                return execute();
            }

            public String execute() throws Exception {
                return ApiClient2.postRequestReply(id, comment, materialId, materialType, replyRequestId, replyCommentId);
            }
        }, new ApiCallback() {
            @Override
            public void postSuccessExecute(String result, String url) {
                if (!isAdded()) {
                    return;
                }
                if (mEditText != null) {
                    mEditText.setText("");
                    replyTarget = null;
                }

                clearTmp();

                // Fetches page 1 rather than the current page because only the first returned item
                // is appended.
                new RequestBoardTask(getActivity(), "Request/SearchNEW",
                        false, RequestBoardListFragment.this, type, id, 1, true).excute();
            }

            @Override
            public void postFailedExcute(String result, String url, int statusCode) {
                Logger.logError(result);
            }
        }, "Request/Post", true).excute();
    }

    /**
     * Shows a confirm dialog. The delete call runs only from the right (OK) button, the Back
     * button does nothing, and the outcome goes to listener. The type and id parameters shadow the
     * fields of the same names.
     */
    private void deleteRequest(final String type, final long id, final ApiCallback listener) {
        ConfirmDialogFragment.ButtonListener buttonListener = new ConfirmDialogFragment.ButtonListener() {
            @Override
            public void onClickLeftButton() {
            }

            @Override
            public void onClickRightButton() {
                new ApiTask(getActivity(), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return execute();
                    }

                    public String execute() throws Exception {
                        return ApiClient2.deleteRequest(type, id);
                    }
                }, listener, "Request/Delete", true).excute();
            }
        };

        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment(buttonListener);
        showDoubleButtonDialog(
                getString(R.string.delete), getString(R.string.delete_confirm),
                getString(R.string.back), "OK",
                confirmDialog
        );
    }

    /**
     * Follows the bottom edge of the comment area on each layout pass. When it moves up while the
     * area is visible, the material selector slides out. Example: lastBottom 1800 and now 1100
     * triggers slideOut and stores 1100. A later 1800 is only recorded.
     */
    @Override
    public void onGlobalLayout() {
        int now = mCommentArea.getBottom();

        if (lastBottom == 0) {
            lastBottom = now;
        } else if (now >= lastBottom) {
            lastBottom = now;
        } else {
            if (mCommentArea.getVisibility() == View.VISIBLE) {
                mCCMaterialSelectView.slideOut();
            }
            lastBottom = now;
        }
    }

    @Override
    public void onItemAction(View view, final int position) {
        // Views with no id are ignored before the item lookup.
        if (view.getId() == -1) {
            return;
        }

        final RequestSearchList.RequestSearch request = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.root_item:
            case R.id.comment_count_textView:
                // Opens the comment board for the tapped request, passing this board's user name
                // and id as the owner and the item's author as requester.
                nextFragment(newCommentInstance(request.id, getArguments().getString("user_name"), id, request.user.id));
                break;
            case R.id.delete_button:
                deleteRequest(type.typeName, request.id, new ApiCallback() {
                    @Override
                    public void postSuccessExecute(String result, String url) {
                        if (!isAdded()) {
                            return;
                        }
                        // Local counts follow the server after a delete. position is used both for
                        // the lookup and for removal from requestList.
                        totalCount--;
                        requestList.remove(position);
                        mAdapter.notifyDataSetChanged();

                        if (type.equals(RequestBoardType.COMMENT)) {
                            // In COMMENT mode the board card's comment count drops too. In REQUEST
                            // mode the header is redrawn so its count and no-message view update.
                            RequestBoardListFragment.this.request.commentCount--;
                            bindBoard();
                        } else {
                            bindRequestHeader();
                        }
                    }

                    @Override
                    public void postFailedExcute(String result, String url, int statusCode) {
                    }
                });
                break;
            case R.id.good_iconView:
                // The like is toggled from the item's current state: isGood 0 sends a like,
                // anything else sends an unlike.
                if (isLogined(UrgeSigninDialogFragment.Reason.LIKE))
                    AppUtils.setLiked(getActivity(), "request", (request.isGood == 0),
                            request.id, SearchResultCallback.create(this, request));
                break;
            case R.id.hideable_iconView:
                // In REQUEST mode this icon opens the request's comment board. In COMMENT mode it
                // starts a reply to that comment if commenting is allowed.
                if (type.equals(RequestBoardType.REQUEST)) {
                    nextFragment(newCommentInstance(request.id, getArguments().getString("user_name"), id, request.user.id));
                } else {
                    if (canComment) {
                        setReplyTo(request, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Changes the like flag and count in place and redraws the list, skipping all of it when the
     * fragment is detached. Example: goodCount 4 with isGood true becomes isGood 1 and goodCount
     * 5.
     */
    void setGood(RequestSearchList.RequestSearch request, boolean isGood) {
        if (isAdded()) {
            if (isGood) {
                request.isGood = 1;
                request.goodCount++;
            } else {
                request.isGood = 0;
                request.goodCount--;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    void openRequestMaterial() {
        // Opens the request screen for this board's user only when isLogined passes for the
        // COMMENT reason.
        if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
            startActivity(new RequestMaterialActivity.IntentBuilder(id).toIntent(getActivity()));
        }
    }

    @OnClick(R.id.layout_comment)
    void getShortComment() {
        // A cached text opens the dialog at once. Otherwise it is fetched first, stored in
        // shortComment and then shown, unless the fragment has been detached by then.
        if (!TextUtils.isEmpty(shortComment)) {
            ViewHelpers.showShortCommentDialog(getActivity(),
                    shortComment, mEditText, "request_form");
        } else {
            new ShortCommentTask(getActivity(), new ApiCallback() {
                @Override
                public void postSuccessExecute(String result, String url) {
                    if (!isAdded()) {
                        return;
                    }
                    shortComment = result;
                    ViewHelpers.showShortCommentDialog(getActivity(),
                            shortComment, mEditText, "request_form");
                }

                @Override
                public void postFailedExcute(String result, String url, int statusCode) {
                }
            }, "request").excute();
        }
    }

}
