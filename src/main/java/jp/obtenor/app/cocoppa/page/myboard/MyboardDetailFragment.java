/*
 * Shows one myboard post with its comment thread, and lets the user reply, attach a material,
 * like, translate and delete. Server results come back through postSuccessExecute, which branches
 * on the API name string. A full search fills the list or adds pages to the front of commentList,
 * a post schedules a one-item recent fetch 1000 ms later, and that fetch appends to the list.
 * Reply state (isReplying, replyPrefix, replyUserId, myboardId) changes only through
 * setReplyTarget, and afterTextChanged keeps it in line with the input text. Material state is set
 * in onActivityResult and cleared after sending or when the remove image is tapped.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.LikeState;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.ShortCommentTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardCommentList;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.page.TranslateHelper;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardDeleteTask;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardSearchTask;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardReplyTask;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.user.UserSearchFragment;
import jp.obtenor.app.cocoppa.store.StoreTopFragment;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCMaterialSelectView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.cocoppa.widget.CustomToast;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * マイボードコメントページ
 *
 */
public class MyboardDetailFragment extends BaseNavigationFragment implements TextWatcher,
    View.OnClickListener, View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener, ApiCallback,
    MyboardCommentAdapter.OnCommentActionListener {

    /**
     * Builds the fragment from a full Myboard, so onCreateView can bind the header before any
     * network result arrives.
     */
    public static final MyboardDetailFragment newInstance(MyboardList.Myboard myboard) {
        MyboardDetailFragment fragment = new MyboardDetailFragment();
        Bundle args = MyboardList.setBundle(new Bundle(), myboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance plus the focus flag. onCreate turns the flag into shouldFocusInput, so
     * the first page-1 result starts a reply to the board owner.
     */
    public static final MyboardDetailFragment newInstanceWithFocus(MyboardList.Myboard myboard) {
        MyboardDetailFragment fragment = new MyboardDetailFragment();
        Bundle args = MyboardList.setBundle(new Bundle(), myboard);
        args.putBoolean("__args_set_focus__", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the id. onCreate then finds no Myboard, onCreateView builds a placeholder with
     * this id, and the header is bound when the first search returns.
     */
    public static final MyboardDetailFragment newInstanceById(long myboardId) {
        MyboardDetailFragment fragment = new MyboardDetailFragment();
        Bundle args = new Bundle();
        args.putLong("key_myboard_id", myboardId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the header view, the comments and the footer spacer, in that order.
     */
    private ListView commentListView;
    /** コメント送信用コンテナ */
    private RelativeLayout sendContainer, materialContainer;
    /** コメント投稿用入力窓 */
    private EditText commentInput;
    /** コメント送信ボタン */
    private ImageView sendButton;
    /**
     * Injected in onCreateView. expandButton toggles it, and onGlobalLayout slides it out when the
     * input container moves up.
     */
    @InjectView(R.id.ccmaterial_select_view)
    CCMaterialSelectView mCCMaterialSelectView;
    /** 素材削除用 */
    private ImageView materialImageView,expandButton;
    /** 一覧更新ボタン */
    private LinearLayout loadMoreButton;
    /** ボタン用テキスト表示(コメント数) */
    private TextView loadMoreText;
    private ImageView likeButton, deleteButton;
    /** 「いいね」表示用テキスト */
    private TextView likeCountView;
    /** コメント返信先指定のコンテナ */
    private LinearLayout replyContainer;
    /**
     * Replaced by the server copy on every page-1 search result. Its isGood and goodCount can be
     * overwritten by the cached like state in updateLikeState.
     */
    private MyboardList.Myboard myboard;
    /** マイボードコメントを保持するObject */
    private MyboardCommentList commentList;
    /**
     * Created on every page-1 result over commentList.list. Later pages and new comments change
     * that same list and then call notifyDataSetChanged.
     */
    private MyboardCommentAdapter commentAdapter;
    /** マイボードコメントリストのHeaderView */
    private LinearLayout headerView;
    /**
     * Target id passed to the post tasks. It equals myboard.id unless setReplyTarget stored the
     * board id of a comment being replied to.
     */
    private long myboardId;
    /** コメント返信先判断用(コメントがnullのデフォルトでFalse) **/
    private Boolean isReplying = false;

    /** 返信先ID **/
    private long replyUserId = -1;
    /**
     * コメント返信先のマークを入力窓に表示用
     **/
    private String replyPrefix;
    /**
     * Used once: it is cleared after the first page-1 result starts the reply to the owner.
     */
    private Boolean shouldFocusInput = false;
    /**
     * Bottom of the input container at the last layout; 0 means no layout has been recorded yet.
     */
    private int lastBottom = 0;
    /** 現在の表示ページ*/
    private int currentPage = 1;
    private RelativeLayout inputContainer;
    /** 素材ID保持用 **/
    private long materialId;
    /** 素材URL保持用 **/
    private String materialImageUrl;
    /** 素材Type保持用*/
    private String materialType;
    /**
     * True from a material selection until the next send or removal. While true, a send with empty
     * text is allowed.
     */
    private Boolean hasMaterialAttached = false;
    /**
     * True unless the arguments turn it off; with no arguments at all it stays false. When false,
     * the input area and the quote icon are hidden, and the value is passed to the adapter.
     */
    private boolean showCommentInput;
    /**
     * Result of the short-comment API, fetched on the first tap and reused after that.
     */
    private String shortCommentText = null;
    /** View保持用*/
    private View rootView;
    @InjectView(R.id.short_comment_layout)
    LinearLayout mShortCommentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // A null result means the fragment came from newInstanceById; onCreateView then builds
            // a placeholder board.
            myboard = MyboardList.getFromBundle(args);
            if (myboard != null) {
                myboardId = myboard.id;
                if (args.containsKey("__args_set_focus__"))
                    shouldFocusInput = args.containsKey("__args_set_focus__");
                // Defaults to true when the key is absent.
                showCommentInput = args.getBoolean("__args_commnet__", true);
            } else {
                showCommentInput = true;
            }
        }
        // These names match the apiName values checked in postSuccessExecute and are added before
        // super.onCreate runs. The recent-comment name is the search name with a suffix, so its
        // result can be told apart from a page load.
        singleDialogApis.add("Myboard/Search__flag_get_recent_comment__");
        singleDialogApis.add("Myboard/Search");
        singleDialogApis.add("Myboard/Post");
        singleDialogApis.add("Myboard/Create");
        super.onCreate(savedInstanceState);
    }

    /**
     * Logs a different page name when the signed-in user owns the board. Nothing is logged while
     * myboard is null.
     */
    private void trackPageView() {
        if (myboard != null) {
            if (myboard.userId == UserPrefs.getUserId()) {
                AppPrefs.trackPageView("pv_mypage_myboard_detail");
            } else {
                AppPrefs.trackPageView("pv_userpage_myboard_detail");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myboard_detail_fragment_view, null);
        ButterKnife.inject(this, view);
        commentListView = (ListView)view.findViewById(R.id.listview);
        replyContainer = (LinearLayout)view.findViewById(R.id.reply_container);
        replyContainer.setOnClickListener(this);
        inputContainer = (RelativeLayout)view.findViewById(R.id.input_container);
        inputContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The input area is shown only to signed-in users, and a false showCommentInput below can
        // still hide it.
        if (UserPrefs.isLoggedIn()) {
            inputContainer.setVisibility(View.VISIBLE);
        } else {
            inputContainer.setVisibility(View.GONE);
        }
        expandButton = (ImageView)view.findViewById(R.id.follow_icon);
        sendButton = (ImageView)view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        sendContainer = (RelativeLayout)view.findViewById(R.id.send_container);
        sendContainer.setOnClickListener(this);
        commentInput = (EditText)view.findViewById(R.id.comment_input);
        commentInput.setOnKeyListener(this);
        commentInput.addTextChangedListener(this);
        materialContainer = (RelativeLayout)view.findViewById(R.id.material_container);
        materialContainer.setVisibility(View.GONE);
        materialImageView = (ImageView) view.findViewById(R.id.v2_background_image_delete);
        materialImageView.setOnClickListener(this);
        // コメントリストのHeader情報作成（コメント以外の情報など）
        headerView = (LinearLayout)inflater.inflate(R.layout.myboard_detail_fragment_header_view, null);
        // The header is added as not selectable, so every list position is shifted by one.
        // postSuccessExecute adds 1 for this when it restores the scroll position.
        commentListView.addHeaderView(headerView, null, false);
        likeCountView = (TextView)headerView.findViewById(R.id.good_count_textView);
        likeCountView.setOnClickListener(this);
        likeButton = (ImageView)headerView.findViewById(R.id.good_iconView);
        likeButton.setOnClickListener(this);
        deleteButton = (ImageView)headerView.findViewById(R.id.delete_button);
        // コメントリストのFooter情報作成（若干の空きスペース）
        View footerView = new View(getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, NumberUtil.dpToPx(120.0F)));
        commentListView.addFooterView(footerView, null, false);

        loadMoreButton = (LinearLayout)headerView.findViewById(R.id.load_more_button);
        loadMoreText = (TextView)headerView.findViewById(R.id.load_more_text);

        headerView.findViewById(R.id.kisekaeIconView).setOnClickListener(this);
        headerView.findViewById(R.id.hideable_iconView).setOnClickListener(this);

        // Placeholder for newInstanceById: only the id is set, which is all loadComments needs.
        // bindMyboardInfo runs later, when the first page-1 result arrives.
        if (myboard == null) {
            myboard = new MyboardList.Myboard();
            myboard.id = getArguments().getLong("key_myboard_id", 0);
            myboardId = myboard.id;
        } else {
            bindMyboardInfo();
        }
        if (!showCommentInput) {
            inputContainer.setVisibility(View.GONE);
            headerView.findViewById(R.id.hideable_iconView).setVisibility(View.GONE);
        }
        rootView = view;
        mCCMaterialSelectView.setFragment(this);
        // コメント入力窓にアイコン追加ボタン
        expandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rotation pivot is (width/2, width/2). When toggle() returns true the icon
                // turns from 0 to 45 degrees, otherwise from 45 back to 0, and fillAfter keeps the
                // final angle.
                final int common = v.getWidth() / 2;
                RotateAnimation animation = new RotateAnimation(45, 0, common,
                        common);
                if (mCCMaterialSelectView.toggle()) {
                    animation = new RotateAnimation(0, 45, common, common);
                }
                animation.setDuration(100);
                animation.setFillAfter(true);
                expandButton.startAnimation(animation);
            }
        });
        mCCMaterialSelectView.setOnOpenCloseListener(new CCMaterialSelectView.OpenCloseListener() {
            @Override
            public void onOpen() {
                // Opening the picker hides the soft keyboard, and closing it clears the rotation
                // kept on the expand icon.
                MyApplication.hideKeyboard(rootView);
            }

            @Override
            public void onClose() {
                expandButton.clearAnimation();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpActionBar(getString(R.string.my_board_fragment_factory_title), true);

        applyLengthFilter();
        // An existing adapter means the comments were already loaded while the fragment kept its
        // fields. The list is reattached without fetching again; otherwise page currentPage loads
        // with a mask.
        if (commentAdapter != null) {
            commentListView.setAdapter(commentAdapter);
            updateMoreButton();
            trackPageView();
        } else {
            loadComments(true);
        }

        // Restores the preview of an attached material when the view is rebuilt. A materialId of
        // -1 marks that no material is attached.
        if (hasMaterialAttached && !TextUtils.isEmpty(materialImageUrl) && !TextUtils.isEmpty(materialType) && materialId != -1) {
            materialContainer.setVisibility(View.VISIBLE);
            createMaterialView(materialType, materialImageUrl);
        }
    }

    /**
     * Fetches page currentPage. The result is handled under the Myboard/Search name: page 1
     * replaces the list and higher pages are added to the front.
     */
    private void loadComments(Boolean showMask) {
        new MyboardSearchTask(getActivity(), "comment_list", myboard.id, currentPage,
                "Myboard/Search", showMask, this)
                .excute();
    }

    // 最新１件コメントを取得しリストに追加
    private void loadRecentComment() {
        // Always fetches page 1 without a mask. postSuccessExecute keeps only element 0 of this
        // result and appends it.
        new MyboardSearchTask(getActivity(), "comment_list", myboard.id, 1,
                "Myboard/Search__flag_get_recent_comment__", false, this).excute();
    }

    /**
     * マイボードコメント投稿処理
     *
     * @param myboardId
     * @param comment
     * @param showMask
     */
    private void postComment(long myboardId, String comment, Boolean showMask) {
        // Passes the shown board's id and the target id separately. replyUserId is read when the
        // task is built, so it is -1 when not replying.
        new MyboardReplyTask(getActivity(), this.myboard.id, myboardId, comment, replyUserId,
                "Myboard/Post", showMask, this)
                .excute();
    }

    /**
     * 素材付きコメント投稿処理
     *
     * @param myboardId
     * @param comment
     * @param materialType
     * @param materialId
     * @param showMask
     */
    private void postMaterialComment(long myboardId, String comment, String materialType,
            long materialId, Boolean showMask) {
        // Same as postComment plus the material type and id; both tasks report under the name
        // Myboard/Post.
        new MyboardReplyTask(getActivity(), this.myboard.id, myboardId, comment, materialType,
                materialId, replyUserId,
                "Myboard/Post", showMask, this)
                .excute();
    }

    @Override
    public void postSuccessExecute(String apiBody, String apiName) {
        Logger.logError(apiBody);
        // Results that arrive after the fragment has been detached are ignored.
        if (!isAdded()) {
            return;
        }
        if (apiName.equals("Myboard/Search")) {
            // 全件取得結果のコメントを設定する
            if (currentPage == 1) {
                commentList = new Gson().fromJson(JsonUtil.getResult(apiBody),
                        MyboardCommentList.class);
                myboard = commentList.myboard;
                myboard.commentCount = commentList.count;
                bindMyboardInfo();

                // The page is reversed before it is shown. The recent-comment branch appends its
                // element 0 at the end, so both branches use the same inverted order.
                Collections.reverse(commentList.list);
                commentAdapter = new MyboardCommentAdapter(getActivity(), commentList.list, this, showCommentInput);
                commentListView.setAdapter(commentAdapter);

                updateMoreButton();
                // The focus request from newInstanceWithFocus is applied only here, once the
                // owner's name and id are known.
                if (shouldFocusInput) {
                    shouldFocusInput = false;
                    setReplyTarget(true, myboard.userName, myboard.userId, myboard.id);
                }
                trackPageView();
            } else if (currentPage > 1) {
                // Later pages are reversed the same way and inserted in front of the comments
                // already shown.
                MyboardCommentList newList = new Gson().fromJson(JsonUtil.getResult(apiBody),
                        MyboardCommentList.class);
                Collections.reverse(newList.list);
                commentList.list.addAll(0, newList.list);
                // Saves the top offset of the second visible child, then selects the position past
                // the inserted rows. For example, with 10 new rows the old first comment moves to
                // position 11 (10 plus 1 for the header) and is put back at the same offset, so
                // the list does not jump.
                View v = commentListView.getChildAt(1);
                int top = (v == null) ? 0 : v.getTop();
                commentAdapter.notifyDataSetChanged();
                commentListView
                        .setSelectionFromTop(newList.list.size() + 1/* ListView shift */, top);
                updateMoreButton();
            }
        } else if (apiName.equals("Myboard/Post")) {
            /* コメント投稿APIの成功処理 */
            // もし投稿対象は自分でない場合
            if (myboard.userId != UserPrefs.getUserId()) {
                // コメント投稿ダイアログ表示
                SimpleUser2 simpleUser =  new SimpleUser2();
                // The dialog shows the board's current isFollow value; the local copy is set to 1
                // only after the dialog is shown. This branch runs only for another user's board.
                simpleUser.id = myboard.userId;
                simpleUser.name = myboard.userName;
                simpleUser.image = myboard.userImage;
                simpleUser.country = myboard.country;
                simpleUser.isFollow = myboard.isFollow;
                MyboardCommentConfirmDialogFragment.show(simpleUser,  getFragmentManager());
                myboard.isFollow = 1;
            }
            // API呼ぶ前に1sec休む
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Runs 1000 ms after the post succeeds and fetches only the newest comment
                    // instead of reloading every page.
                    loadRecentComment();

                }
            }, 1000);
        } else if (apiName.equals("Myboard/Search__flag_get_recent_comment__")) {
            // 最新コメント表示
            MyboardCommentList newList = new Gson().fromJson(JsonUtil.getResult(apiBody),
                    MyboardCommentList.class);
            // Appends the first element of the page-1 result at the bottom. The total count and
            // the more button are not recalculated here.
            commentList.list.add(newList.list.get(0));
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserClick(long userId) {
        nextFragment(UserDetailFragment.newInstance(userId));
    }

    @Override
    public void onQuoteComment(String comment) {
        // Quoting here means translating: the text is passed to TranslateHelper.
        TranslateHelper.translate(getActivity(), comment);
    }

    @Override
    public void onReplyComment(String userName, long userId, long myboardId) {
        // isLogined takes the reason for its sign-in prompt, and the reply starts only when it
        // returns true.
        if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
            setReplyTarget(true, userName, userId, myboardId);
        }
    }

    @Override
    public void onDeleteComment(final int position) {
        ConfirmDialogFragment.ButtonListener listener = new ConfirmDialogFragment.ButtonListener() {
            @Override
            public void onClickRightButton() {
                // position indexes commentList.list, the list the adapter shows. On success, the
                // item at that same index is removed and the adapter refreshed.
                MyboardCommentList.MyboardComment commet = commentList.list.get(position);
                // Myboardコメント削除API
                new MyboardDeleteTask(getActivity(), true, "", commet.id,
                        new ApiCallback() {

                            @Override
                            public void postSuccessExecute(String apiBody, String apiName) {
                                if (!isAdded())
                                    return;
                                commentList.list.remove(position);
                                commentAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void postFailedExcute(String apiBody, String apiName, int errorCode) {
                            }

                        }).excute();
            }

            @Override
            public void onClickLeftButton() {
            }
        };
        ConfirmDialogFragment dialog = new ConfirmDialogFragment(listener);
        showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                getString(R.string.base_page_fragment_2),
                getString(R.string.base_page_fragment), "OK", dialog);
    }

    /**
     * Entering reply mode clears any earlier prefix first and widens the length filter before
     * setText, so the prefixed text is not cut. The input then becomes replyPrefix, a space and
     * any text already typed, with the cursor at the end. For example, userName abc with "hi"
     * typed gives replyPrefix "Re:abc " and input "Re:abc  hi". Leaving reply mode restores the
     * board id, sets replyUserId to -1 and empties the input.
     */
    private void setReplyTarget(Boolean isReply, String userName, long userId, long myboardId) {
        if (isReply) {
            if (isReplying) {
                commentInput.setText("");
            }
            isReplying = true;
            replyPrefix = "Re:" + userName + " ";
            this.myboardId = myboardId;
            this.replyUserId = userId;
            applyLengthFilter();
            commentInput.setText(replyPrefix + " " + commentInput.getText().toString());
            int position = commentInput.length();
            Selection.setSelection(commentInput.getText(), position);
            showKeyboard();
        } else {
            isReplying = false;
            replyPrefix = "";
            this.myboardId = myboard.id;
            this.replyUserId = -1;
            applyLengthFilter();
            commentInput.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // The send button does not post; it translates the typed text with the reply prefix
        // removed. Posting is handled by sendContainer.
        if (sendButton == v) {
            String comment = commentInput.getText().toString();
            if (isReplying) {
                comment = comment.replace(replyPrefix + " ", "");
            }
            onQuoteComment(comment);
        } else if (sendContainer == v) {
            // コメント投稿処理
            String comment = commentInput.getText().toString();
            if (isReplying) {
                // Removes the prefix and the space added by setReplyTarget, so "Re:abc  hi"
                // becomes "hi".
                comment = comment.replace(replyPrefix + " ", "");
            }
            // コメントが空白の場合は投稿させずに処理する
            if (StringUtil.isBlank(comment) && !hasMaterialAttached) {
                // Reached only when the text is blank and no material is attached.
                Toast.makeText(getActivity(), getString(R.string.myboard_detail_fragment), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // When a material is attached it takes this path, and any text is sent along with
                // it.
                if (hasMaterialAttached) {
                    postMaterialComment(myboardId, comment, materialType, materialId, true);
                } else {
                    postComment(myboardId, comment, true);
                }
                // Resetting happens after the post task was built, because replyUserId is
                // read at construction and setReplyTarget(false) sets it to -1.
                hasMaterialAttached = false;
                materialContainer.setVisibility(View.GONE);
                materialType = null;
                materialId = -1;
                materialImageUrl = null;
                setReplyTarget(false, "", -1, 0);
                commentInput.setText("");
                focusCommentInput();
            }
        } else if (loadMoreButton == v) {
            // Moves to the next page before loading. updateMoreButton later treats currentPage*10
            // as the number of comments already loaded.
            currentPage++;
            loadComments(true);
        } else if (materialImageView == v) {
            materialContainer.setVisibility(View.GONE);
            hasMaterialAttached = false;
            materialType = null;
            materialId = -1;
            materialImageUrl = null;
            // Setting the same text again runs afterTextChanged, so the send area's visibility
            // reflects the removed material.
            commentInput.setText(commentInput.getText());
        } else if (v == replyContainer) {
            showKeyboard();
        } else if (v == likeButton && myboard != null) {
            if (isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
                // isGood 0 means not liked, so the tap creates a like; any other value deletes it.
                if (myboard.isGood == 0) {
                    new LikeCreateTask(getActivity(), "Like/Create", "myboard",
                            myboard.id, new ApiCallback() {

                        @Override
                        public void postSuccessExecute(String apiBody, String apiName) {
                            // The global like cache is written before the isAdded check, so the
                            // new state is kept even if this fragment is gone. updateLikeState
                            // then reads the same values back from the cache.
                            MyApplication.putMyboardLike(myboard.id, 1,
                                    myboard.goodCount + 1);
                            if (!isAdded())
                                return;
                            myboard.isGood = 1;
                            myboard.goodCount++;
                            updateLikeState();
                            CustomToast.show(CustomToast.ToastType.LIKE_ON);
                        }

                        @Override
                        public void postFailedExcute(String apiBody, String apiName, int errorCode) {
                        }
                    })
                            .excute();
                } else {
                    ArrayList<NameValue> params = new ArrayList<NameValue>();
                    params.add(new NameValue("myboard", myboard.id));
                    new LikeDeleteTask(getActivity(), "Like/Delete", params, new ApiCallback() {

                        @Override
                        public void postSuccessExecute(String apiBody, String apiName) {
                            // Mirrors the create path, storing 0 and goodCount - 1.
                            MyApplication.putMyboardLike(myboard.id, 0,
                                    myboard.goodCount - 1);
                            if (!isAdded())
                                return;
                            myboard.isGood = 0;
                            myboard.goodCount--;
                            updateLikeState();
                            CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                        }

                        @Override
                        public void postFailedExcute(String apiBody, String apiName, int errorCode) {
                        }
                    }).excute();
                }
            }
        } else if (v == likeCountView && myboard.goodCount > 0) {
            // Taken only when goodCount is above 0. With no likes, the tap falls through to the id
            // switch, which has no case for this view, so nothing happens.
            nextFragment(UserSearchFragment
                    .newInstance("myboard", this.myboard.id));
        } else if (v == deleteButton) { // Myboard削除
            ConfirmDialogFragment.ButtonListener listener = new ConfirmDialogFragment.ButtonListener() {

                @Override
                public void onClickRightButton() {
                    // Deletes the whole board. After success, a one-button dialog is shown, and
                    // its button leaves this page through backFragment.
                    new MyboardDeleteTask(getActivity(), true, "", myboard.id,
                            new ApiCallback() {

                                @Override
                                public void postSuccessExecute(String apiBody,
                                        String apiName) {
                                    if (!isAdded())
                                        return;
                                    showSingleButtonDialog(
                                            getString(R.string.myboard_detail_fragment_2),
                                            getString(R.string.base_page_fragment_2),
                                            getString(R.string.item_select_folder_fragment_5),
                                            new MessageDialogFragment(
                                                    new MessageDialogFragment.ButtonListener() {

                                                        @Override
                                                        public void onClickButton() {
                                                                backFragment();
                                                        }
                                                    }));
                                }

                                @Override
                                public void postFailedExcute(String apiBody, String apiName, int errorCode) {
                                }

                            }).excute();
                }

                @Override
                public void onClickLeftButton() {
                }
            };
            ConfirmDialogFragment dialog = new ConfirmDialogFragment(listener);
            showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                    getString(R.string.base_page_fragment_2),
                    getString(R.string.base_page_fragment), "OK", dialog);
        } else {
            // Remaining clicks are routed by view id. The user name opens the owner's page, the
            // hideable icon starts a reply to the owner after the sign-in check, and the kisekae
            // icon translates the board's text.
            switch (v.getId()) {
                case R.id.myboard_detail_fragment:
                case R.id.user_name_view:/*User画像、ユーザ名タップ*/
                    onUserClick(myboard.userId);
                    break;
                case R.id.hideable_iconView:/*引用ボタン*/
                    if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
                        setReplyTarget(true, myboard.userName, myboard.userId, myboard.id);
                    }
                    break;
                case R.id.kisekaeIconView:
                    onQuoteComment(myboard.comment);
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable str) {
        // INVISIBLE, not GONE, is used as the hidden state of the send area, so its space stays in
        // the layout.
        int old = View.INVISIBLE;
        final int length = str.length();
        if (length > 0) {
            String s = str.toString();
            if (isReplying) {
                // In reply mode, the text must still start with replyPrefix followed by one more
                // space. Then a background color span covers the prefix, and the send area shows
                // only if something follows. For example, "Re:abc  hi" gives 10 - 7 - 1 = 2 > 0,
                // while "Re:abc  " gives 0. Any edit into the prefix leaves reply mode, which
                // clears the input and runs this method again with empty text.
                if (length >= replyPrefix.length() + 1
                        && s.contains(replyPrefix + " ")
                        && s.indexOf(replyPrefix) == 0) {
                    final BackgroundColorSpan bgSpan = new BackgroundColorSpan(
                            0xFFF6F6F6);
                    str.setSpan(bgSpan, 0, replyPrefix.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sendContainer.setVisibility(length - replyPrefix.length() - 1 > 0
                            || hasMaterialAttached ? View.VISIBLE : old);
                } else {
                    setReplyTarget(false, "", -1, 0);
                }
            } else {
                // Outside reply mode, any non-empty text shows the send area.
                sendContainer.setVisibility(View.VISIBLE);
            }
        } else if (length == 0 && hasMaterialAttached) {
            // Empty text still allows sending when a material is attached.
            sendContainer.setVisibility(View.VISIBLE);
        } else {
            sendContainer.setVisibility(old);
        }
    }

    /**
     * Allows 140 characters of comment on top of the reply prefix and its space. For example,
     * prefix "Re:abc " (7 characters) gives 7 + 1 + 140 = 148, and no reply gives 140.
     */
    private void applyLengthFilter() {
        // 入力文字数を制限する
        InputFilter[] filterArray = new InputFilter[1];
        int replyPrefixLength = isReplying ? (replyPrefix.length() + 1) : 0;
        filterArray[0] = new InputFilter.LengthFilter(replyPrefixLength + 140);
        commentInput.setFilters(filterArray);
    }

    /**
     * Counts 10 comments per page. With 25 in total, page 1 shows the button with 15 left, page 2
     * shows it with 5 left, and page 3 hides it because 25 is not above 30.
     */
    private void updateMoreButton() {
        // 取得できるコメント数よりも多い場合のみ実行する
        int restCount = 0;
        if (commentList.count > currentPage * 10) {
            // まだ取得してないコメント数を取得する
            restCount = commentList.count - currentPage * 10;
            loadMoreText.setText(getString(R.string.myboard_detail_fragment_load_more_text, restCount));
            loadMoreButton.setVisibility(View.VISIBLE);
            loadMoreButton.setOnClickListener(this);
        } else {
            loadMoreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Material picks are handled in onMaterialSelected. When handleActivityResult returns
        // false, a canceled result carrying the store flag opens StoreTopFragment.
        if (!CCMaterialSelectView.handleActivityResult(requestCode, resultCode, data,
                new CCMaterialSelectView.MaterialSelectListener() {

                    @Override
                    public void onMaterialSelected(String imageUrl, long id, String type) {
                        materialImageUrl = imageUrl;
                        materialId = id;
                        materialType = type;
                        hasMaterialAttached = true;
                        materialContainer.setVisibility(View.VISIBLE);
                        createMaterialView(materialType, materialImageUrl);
                        // Setting the same text again runs afterTextChanged, so the send area
                        // appears even when the input is empty.
                        commentInput.setText(commentInput.getText());
                    }
                })) {
            if (resultCode == Activity.RESULT_CANCELED && data != null
                    && data.getBooleanExtra("_args_goto_store_flg_", false)) {
                nextFragment(new StoreTopFragment());
            }
        }
    }

    /**
     * Moves the cursor to the end, then asks the input method to show the keyboard for the input.
     */
    private void showKeyboard() {
        final int position = commentInput.length();
        Selection.setSelection(commentInput.getText(), position);
        InputMethodManager imm = (InputMethodManager)MyApplication.getContext()
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, 0);
    }

    /**
     * Keeps focus on the input but hides the keyboard. Used after sending, on Enter and in onStop.
     */
    private void focusCommentInput() {
        commentInput.requestFocus();
        MyApplication.hideKeyboard(commentInput);
    }

    @Override
    public void onStop() {
        super.onStop();
        focusCommentInput();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Enter on key down is consumed, so no line break is typed; the keyboard is hidden
                // instead.
                case KeyEvent.KEYCODE_ENTER:
                    focusCommentInput();
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    @Override
    public void onGlobalLayout() {
        int bottom = inputContainer.getBottom();
        // The first layout only records the bottom. After that, a bottom smaller than the last one
        // means the input container moved up, and the picker slides out if it is visible. For
        // example, 1800 then 1100 slides it out, and lastBottom becomes the new value in either
        // case.
        if (lastBottom == 0) {
            lastBottom = bottom;
        } else {
            if (bottom >= lastBottom) {
                lastBottom = bottom;
            } else {
                if (mCCMaterialSelectView.getVisibility() == View.VISIBLE) {
                    mCCMaterialSelectView.slideOut();
                }
                lastBottom = bottom;
            }
        }
    }

    /** MaterialContainerに表示させる */
    private RelativeLayout createMaterialView(String materialType, String materialImage) {
        // Picks one of two preview layouts by type. "icon" shows the material_container_id block
        // with image_id and hides hide_view_id; any other type swaps the two blocks and uses
        // image_id_2.
        int hideViewId = 0;
        int materialContainerId = 0;
        int materialViewId = 0;
        if (materialType.equals("icon")) {
            hideViewId = R.id.hide_view_id;
            materialContainerId = R.id.material_container_id;
            materialViewId = R.id.image_id;
        } else {
            hideViewId = R.id.material_container_id;
            materialContainerId = R.id.hide_view_id;
            materialViewId = R.id.image_id_2;
        }
        // This local container is the block picked by type, not the materialContainer field, which
        // callers make visible separately.
        final RelativeLayout materialContainer = (RelativeLayout)rootView
                .findViewById(materialContainerId);
        materialContainer.setVisibility(View.VISIBLE);
        rootView.findViewById(hideViewId).setVisibility(View.GONE);
        ScaleImageView commentThumbnail = (ScaleImageView)rootView.findViewById(materialViewId);

        BitmapUtil.loadImage(getActivity(), 0, materialImage, commentThumbnail);
        // The preview cannot be touched or clicked, and only icons get the extra background
        // drawable.
        commentThumbnail.setOnTouchListener(null);
        commentThumbnail.setClickable(false);
        if (materialType.equals("icon")) {
            commentThumbnail.setBackgroundResource(R.drawable.base_page_fragment_item_image_view);
        }
        return materialContainer;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears the menu so this page adds no items of its own.
        menu.clear();
    }

    /**
     * Fills the header from myboard. Called once the full board is known, either from the
     * arguments in onCreateView or from every page-1 search result.
     */
    private void bindMyboardInfo() {
        CCUserImageView myboardUserImageView = (CCUserImageView)headerView.findViewById(R.id.cc_user_image_view);
        myboardUserImageView.setBuilder(new CCUserImageView.Builder(myboard.userImage)
        .withCountry(myboard.country)
        .withUserId(myboard.userId)
        .withTheme(CCUserImageView.Theme.DARK));

        TextView userNameTextView = (TextView)headerView.findViewById(R.id.user_name_view);
        userNameTextView.setText(myboard.userName);
        userNameTextView.setOnClickListener(this);
        TextView commentTextView = (TextView)headerView.findViewById(R.id.comment_text_view);
        commentTextView.setText(myboard.comment);

        TextView updateDateTextView = (TextView)headerView.findViewById(R.id.update_date_text_view);
        updateDateTextView.setText(DateUtil.formatRelativeTime(myboard.date));

        TextView commentCountView = (TextView)headerView.findViewById(R.id.comment_count_textView);
        commentCountView.setText(NumberUtil.formatWithCommas(myboard.commentCount));
        CCMaterialImageView commentThumbnail = (CCMaterialImageView)headerView.findViewById(R.id.comment_thumbnail);
        // The thumbnail is shown only for boards that have a material image.
        if (!TextUtils.isEmpty(myboard.materialImage)) {
            commentThumbnail.setVisibility(View.VISIBLE);
            commentThumbnail.setBuilder(new CCMaterialImageView.MaterialBuilder(
                    CCMaterialImageView.MaterialType.fromValue(myboard.materialType),
                    myboard.materialId, myboard.materialImage)
                    .setMode(myboard.kisekaeFlg)
                    .setBackground(CCMaterialImageView.BackgroundStyle.BROWN));
        }

        // Only the owner can delete: the listener is set for the owner, and the button is hidden
        // for everyone else.
        if (UserPrefs.getUserId() == myboard.userId) {
            deleteButton.setOnClickListener(this);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        updateLikeState();
    }

    private void updateLikeState() {
        // A cached LikeState overrides the server values. Its isGood and goodCount fields hold
        // what the like callbacks store through putMyboardLike.
        if (MyApplication.getMyboardLike(myboard.id) != null) {
            LikeState countStamp = MyApplication.getMyboardLike(myboard.id);
            myboard.isGood = countStamp.isGood;
            myboard.goodCount = countStamp.goodCount;
        }
        // isGood 0 selects the not-liked image; any other value selects the liked one.
        if (myboard.isGood == 0) {
            likeButton.setImageResource(R.drawable.base_page_fragment_like_image);
        } else {
            likeButton.setImageResource(R.drawable.base_page_fragment_like_image_2);
        }
        likeCountView.setText(NumberUtil.formatWithCommas(myboard.goodCount));
    }

    @OnClick(R.id.short_comment_layout)
    void getShortComment() {
        // The short-comment text is fetched on the first tap and cached, so later taps show the
        // dialog without calling the API.
        if (!TextUtils.isEmpty(shortCommentText)) {
            ViewHelpers.showShortCommentDialog(getActivity(), shortCommentText, commentInput,
                    "myboard");
        } else {
            ApiCallback listener = new ApiCallback() {

                @Override
                public void postSuccessExecute(String apiBody, String apiName) {
                    if (!isAdded())
                        return;
                    shortCommentText = apiBody;
                    ViewHelpers.showShortCommentDialog(getActivity(), shortCommentText, commentInput,
                            "myboard");
                }

                @Override
                public void postFailedExcute(String apiBody, String apiName, int errorCode) {
                }
            };
            // The requested kind depends on ownership: "myboard" for the owner's own board,
            // "myboard_comment" otherwise.
            new ShortCommentTask(getActivity(), listener,
                    (myboard.userId == UserPrefs.getUserId()) ? "myboard" : "myboard_comment")
                    .excute();
        }
    }
}
