/*
 * Shows the signed-in member's own page or, when logged out, a sign-in prompt. The member page
 * holds a profile header, a play-avatar or dress-up area, three shortcut tiles, request settings,
 * my-board and request-board previews and material strips. Loading starts only when the view
 * exists and the page has been made visible. Three API calls then run in parallel through
 * jdeferred, and their results fill user, userTasteList and myFavoriteList before bindUserData
 * redraws everything from user. user, the raw JSON strings and the fold and tab flags outlive the
 * view, so a recreated view is rebound without a new fetch. Activity results, pull-to-refresh,
 * deletes and retries all reload through loadData.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.FieldLabel;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.RequestAboutDialogFragment;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.entry.LoginActivity;
import jp.obtenor.app.cocoppa.extra.news.NewsActivity;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Accounts;
import jp.obtenor.app.cocoppa.network.gsonmodel.CocoPPaPlay;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavoriteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTasteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.page.folder.FolderSearchFragment;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.list.MypageDownloadFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyBoardFragmentFactory;
import jp.obtenor.app.cocoppa.page.myboard.MyboardAdapter;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardPostActivity;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardDeleteTask;
import jp.obtenor.app.cocoppa.page.request.CheckedChangeListener;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardAdapter;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardEditMessageActivity;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardListFragment;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardTask;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.CircleTransform;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.PicassoProvider;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.AvatarDressupView;
import jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView;
import jp.obtenor.app.cocoppa.widget.CCMypageTab;
import jp.obtenor.app.cocoppa.widget.CCTranslateImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.customviews.ScaleImageView;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the refresh listener of mScrollView and as the row action listener of both board
 * adapters. Those adapters call back with a view and a position that index user.myboard and
 * user.requestBoard.
 */
public class MyPageFragment extends BaseNavigationFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>,
        MyboardAdapter.OnMyboardActionListener, RequestBoardAdapter.OnItemActionListener {

    /**
     * getRefreshableView returns the inner ScrollView, which scrollToTop scrolls and which
     * onCreateView sets up for focus.
     */
    @InjectView(R.id.refresh_detail_scroll)
    PullToRefreshScrollView mScrollView;
    @InjectView(R.id.layout_main)
    LinearLayout mMainLayout;
    /** not log in **/
    @InjectView(R.id.layout_login)
    View mNoLoginLayout;
    /**
     * Its text is wrapped in an underline tag in onCreateView.
     */
    @InjectView(R.id.btn_login)
    TextView mLoginButton;

    @InjectView(R.id.user_image)
    ImageView mUserImageView;
    @InjectView(R.id.user_imageview_country)
    ImageView mUserCountryImageView;
    @InjectView(R.id.user_imageview_gender)
    ImageView mUserGenderImageView;
    @InjectView(R.id.user_name)
    TextView mUserNameView;
    @InjectView(R.id.user_id)
    TextView mUserIdView;
    @InjectView(R.id.web)
    View mWeb;
    @InjectView(R.id.user_description)
    TextView mDescriptionView;
    /**
     * Its height is set to half the screen width in onCreateView. When the user has no cover
     * image, bindUserData gives it a background from AVATAR_ICON_IDS.
     */
    @InjectView(R.id.large_image)
    ScaleImageView mCoverImageView;
    @InjectView(R.id.large_image2)
    ImageView mCover2ImageView;
    @InjectView(R.id.opacity)
    ImageView mCoverShadowView;
    @InjectView(R.id.box)
    LinearLayout mUserDataLayout;
    @InjectView(R.id.text_follow)
    TextView mTextFollowCount;
    @InjectView(R.id.text_follower)
    TextView mTextFollowerCount;
    @InjectView(R.id.avatar)
    ScaleImageView mAvatar;
    @InjectView(R.id.banner_image)
    ScaleImageView mPlayBannerImage;
    @InjectView(R.id.banner_title)
    TextView mPlayBannerText;
    @InjectView(R.id.layout_banner)
    View mPlayBanner;

    /**
     * When showPlayAvatar is 1, bindUserData shows this area if a large image exists, and the
     * dummy area otherwise.
     */
    @InjectView(R.id.avatar_actual)
    View mOfficialAvatarArea;
    /**
     * Besides being toggled by bindUserData, this view is the root that the dress-up controller's
     * views are looked up in.
     */
    @InjectView(R.id.avatar_dummy)
    View mDummyAvatarArea;

    /**
     * The three tiles get either a thumbnail of the user's first matching item or a placeholder
     * image. The choice also decides which list their click opens.
     */
    @InjectView(R.id.material_like_button)
    ScaleImageView mToLikeButton;
    @InjectView(R.id.material_download_button)
    ScaleImageView mToDownloadButton;
    @InjectView(R.id.material_works_button)
    ScaleImageView mToWorksButton;

    @InjectView(R.id.layout_cocoppa_play)
    View mCCPlayLayout;

    /** request area **/
    @InjectView(R.id.layout_request)
    View mRequestLayout;
    @InjectView(R.id.request_leave)
    View mRequestBoardHeader;
    @InjectView(R.id.request_leave_divider)
    View mRequestBoardHeaderDivider;
    /**
     * Its text is passed to the post screen, and it is cleared at the start of every loadData.
     */
    @InjectView(R.id.title_edito)
    EditText mPostEdit;

    /**
     * Selecting one tab shows its layout and hides the other's. The choice is remembered in
     * myboardTabSelected.
     */
    @InjectView(R.id.title_myboard)
    CCMypageTab mMyboardTab;
    @InjectView(R.id.layout_myboard_tab)
    View mMyboardLayout;
    /**
     * Rebuilt on each bind with at most three rows, each followed by a 1dp divider.
     */
    @InjectView(R.id.myboard)
    LinearLayout mMyboard;
    @InjectView(R.id.btn_myboard_all)
    Button mMyboardReadmoreButton;
    @InjectView(R.id.btn_myboard_all_ldivider)
    View mMyboardReadmoreButtonDivider;
    @InjectView(R.id.title_request_board)
    CCMypageTab mRequestBoardTab;
    @InjectView(R.id.layout_request_board_tab)
    View mRequestBoardLayout;
    @InjectView(R.id.request_board)
    LinearLayout mRequestBoard;
    @InjectView(R.id.btn_request_board)
    Button mRequestBoardReadmoreButton;
    @InjectView(R.id.btn_request_board_divider)
    View mRequestBoardReadmoreButtonDivider;

    /**
     * Shown when the user has no boards. The request-board counterpart follows user status instead
     * of list size.
     */
    @InjectView(R.id.myboard_empty)
    View mMyboardEmpty;
    @InjectView(R.id.request_board_empty)
    View mRequestBoardEmpty;

    @InjectView(R.id.layout_material)
    View mHssArea;
    @InjectView(R.id.hs)
    CCHorizontalMaterialView mHss;
    @InjectView(R.id.icon)
    CCHorizontalMaterialView mIcons;
    @InjectView(R.id.wp)
    CCHorizontalMaterialView mWps;

    /**
     * Each button shows a news badge while the matching NotifyPrefs count is above zero.
     */
    @InjectView(R.id.button_like)
    Button mLikeButton;
    @InjectView(R.id.button_comment)
    Button mCommentButton;
    @InjectView(R.id.button_follow)
    Button mFollowButton;
    @InjectView(R.id.button_exam)
    Button mExamButton;

    //region avatar dressup
    class AvatarDressupLayoutController {
        /**
         * The panel's picture. The click handlers set or clear one hat, body and hair on it.
         */
        @InjectView(R.id.user_avatar)
        AvatarDressupView mAvatarDressupView;
        /**
         * All four tab arrays are indexed 0 head, 1 body, 2 goods, the same values tabIndexMap
         * returns.
         */
        @InjectViews({R.id.tab_head_line, R.id.tab_body_line, R.id.tab_goods_line})
        View[] mTabLines;
        @InjectViews({R.id.tab_head, R.id.tab_body, R.id.tab_goods})
        View[] mTabBgs;
        @InjectViews({R.id.tab_head_content, R.id.tab_body_content, R.id.tab_goods_content})
        View[] mTabContents;
        @InjectViews({R.id.img_tab_head, R.id.img_tab_body, R.id.img_tab_goods})
        ImageView[] mTabImages;
        /**
         * Maps a tab view id to its index in the tab arrays. It is filled in the constructor.
         */
        final Map<Integer, Integer> tabIndexMap = new HashMap<>();
        /**
         * Selected-tab icons by tab index. tabInactiveImages below holds the unselected icons at
         * the same indices.
         */
        final int[] tabActiveImages = new int[] {
                R.drawable.img_btn_setting_a, R.drawable.img_cate_body_a, R.drawable.img_cate_itemsa
        };
        final int[] tabInactiveImages = new int[] {
                R.drawable.img_btn_setting, R.drawable.img_cate_body, R.drawable.img_cate_items
        };
        @InjectViews({R.id.btn_head_01_focus, R.id.btn_head_02_focus, R.id.btn_head_03_focus, R.id.btn_head_04_focus,
                R.id.btn_head_05_focus, R.id.btn_head_06_focus})
        View[] mHeadFocuses;
        /**
         * Maps a head button id to a pair: the index of its focus marker in mHeadFocuses and the
         * hat it applies. The body and hair maps follow the same shape.
         */
        final Map<Integer, Pair<Integer, AvatarDressupView.Hat>> headViewMap = new HashMap<>();
        @InjectViews({R.id.btn_body_01_focus, R.id.btn_body_02_focus, R.id.btn_body_03_focus, R.id.btn_body_04_focus,
                R.id.btn_body_05_focus, R.id.btn_body_06_focus})
        View[] mBodyFocuses;
        final Map<Integer, Pair<Integer, AvatarDressupView.Body>> bodyViewMap = new HashMap<>();
        @InjectViews({R.id.btn_goods_01_focus, R.id.btn_goods_02_focus, R.id.btn_goods_03_focus, R.id.btn_goods_04_focus,
                R.id.btn_goods_05_focus, R.id.btn_goods_06_focus})
        View[] mGoodsFocuses;
        final Map<Integer, Pair<Integer, AvatarDressupView.Hair>> hairViewMap =  new HashMap<>();

        AvatarDressupLayoutController() {
            tabIndexMap.put(R.id.tab_head, 0);
            tabIndexMap.put(R.id.tab_body, 1);
            tabIndexMap.put(R.id.tab_goods, 2);

            headViewMap.put(R.id.btn_head_01, Pair.create(0, AvatarDressupView.Hat._1));
            headViewMap.put(R.id.btn_head_02, Pair.create(1, AvatarDressupView.Hat._2));
            headViewMap.put(R.id.btn_head_03, Pair.create(2, AvatarDressupView.Hat._3));
            headViewMap.put(R.id.btn_head_04, Pair.create(3, AvatarDressupView.Hat._4));
            headViewMap.put(R.id.btn_head_05, Pair.create(4, AvatarDressupView.Hat._5));
            headViewMap.put(R.id.btn_head_06, Pair.create(5, AvatarDressupView.Hat._6));

            bodyViewMap.put(R.id.btn_body_01, Pair.create(0, AvatarDressupView.Body._1));
            bodyViewMap.put(R.id.btn_body_02, Pair.create(1, AvatarDressupView.Body._2));
            bodyViewMap.put(R.id.btn_body_03, Pair.create(2, AvatarDressupView.Body._3));
            bodyViewMap.put(R.id.btn_body_04, Pair.create(3, AvatarDressupView.Body._4));
            bodyViewMap.put(R.id.btn_body_05, Pair.create(4, AvatarDressupView.Body._5));
            bodyViewMap.put(R.id.btn_body_06, Pair.create(5, AvatarDressupView.Body._6));

            hairViewMap.put(R.id.btn_goods_01, Pair.create(0, AvatarDressupView.Hair._1));
            hairViewMap.put(R.id.btn_goods_02, Pair.create(1, AvatarDressupView.Hair._2));
            hairViewMap.put(R.id.btn_goods_03, Pair.create(2, AvatarDressupView.Hair._3));
            hairViewMap.put(R.id.btn_goods_04, Pair.create(3, AvatarDressupView.Hair._4));
            hairViewMap.put(R.id.btn_goods_05, Pair.create(4, AvatarDressupView.Hair._5));
            hairViewMap.put(R.id.btn_goods_06, Pair.create(5, AvatarDressupView.Hair._6));
        }

        /**
         * First resets all three tabs, then marks the tapped one. For tab_body, index 1 makes
         * tab_body_line visible, its background base_white, tab_body_content visible and its icon
         * img_cate_body_a.
         */
        @OnClick({R.id.tab_head, R.id.tab_body, R.id.tab_goods})
        void onClickTab(View view) {
            Stream.of(mTabLines).forEach(v -> v.setVisibility(View.INVISIBLE));
            Stream.of(mTabBgs).forEach(this::highlightTabBackground);
            Stream.of(mTabContents).forEach(v -> v.setVisibility(View.GONE));

            // The loop bound is fixed at 3, the length of the tab arrays and of both drawable
            // arrays.
            for (int i = 0; i < 3; i++) {
                mTabImages[i].setImageResource(tabInactiveImages[i]);
            }

            // tabIndexMap.get is unboxed, so only the three tab ids wired by the click binding may
            // reach this point.
            mTabLines[tabIndexMap.get(view.getId())].setVisibility(View.VISIBLE);
            mTabBgs[tabIndexMap.get(view.getId())].setBackgroundColor(getResources().getColor(R.color.base_white));
            mTabContents[tabIndexMap.get(view.getId())].setVisibility(View.VISIBLE);
            mTabImages[tabIndexMap.get(view.getId())]
                    .setImageResource(tabActiveImages[tabIndexMap.get(view.getId())]);
            // Logs one analytics event per tab under the "ccplay_mypage" category.
            switch (view.getId()) {
                case R.id.tab_body:
                    AppPrefs.trackEvent("ccplay_mypage", "tab_body");
                    break;

                case R.id.tab_goods:
                    AppPrefs.trackEvent("ccplay_mypage", "tab_goods");
                    break;

                case R.id.tab_head:
                    AppPrefs.trackEvent("ccplay_mypage", "tab_head");
                    break;
            }
        }

        /**
         * Paints a tab background with newsno_base_btn. onClickTab applies it to every tab before
         * setting the chosen one to base_white.
         */
        final void highlightTabBackground(View view) {
            view.setBackgroundColor(getResources().getColor(R.color.newsno_base_btn));
        }

        /**
         * Acts as a toggle. Tapping the focused head clears the hat and its marker. Any other head
         * hides every marker, then marks itself and applies its hat.
         */
        @OnClick({R.id.btn_head_01, R.id.btn_head_02, R.id.btn_head_03, R.id.btn_head_04, R.id.btn_head_05, R.id.btn_head_06})
        void onClickHead(View view) {
            int index = headViewMap.get(view.getId()).first;
            if (mHeadFocuses[index].getVisibility() == View.VISIBLE) {
                mHeadFocuses[index].setVisibility(View.INVISIBLE);
                mAvatarDressupView.setHat(null);
            } else {
                Stream.of(mHeadFocuses).forEach(v -> v.setVisibility(View.INVISIBLE));
                mHeadFocuses[index].setVisibility(View.VISIBLE);
                mAvatarDressupView.setHat(headViewMap.get(view.getId()).second);
            }
            mAvatarDressupView.invalidate();
            // Recorded on both select and deselect, for example tapping btn_head_03 gives index 2
            // and "head_3". It is written to the fragment's field and sent as the event action.
            headId = "head_" + String.valueOf(index + 1);
            AppPrefs.trackEvent("ccplay_mypage", headId);
        }

        /**
         * Works like onClickHead for bodies, recording "body_" plus the 1-based position.
         */
        @OnClick({R.id.btn_body_01, R.id.btn_body_02, R.id.btn_body_03, R.id.btn_body_04, R.id.btn_body_05, R.id.btn_body_06})
        void onClickBody(View view) {
            int index = bodyViewMap.get(view.getId()).first;
            if (mBodyFocuses[index].getVisibility() == View.VISIBLE) {
                mBodyFocuses[index].setVisibility(View.INVISIBLE);
                mAvatarDressupView.setBody(null);
            } else {
                Stream.of(mBodyFocuses).forEach(v -> v.setVisibility(View.INVISIBLE));
                mBodyFocuses[index].setVisibility(View.VISIBLE);
                mAvatarDressupView.setBody(bodyViewMap.get(view.getId()).second);
            }
            mAvatarDressupView.invalidate();
            bodyId = "body_" + String.valueOf(index + 1);
            AppPrefs.trackEvent("ccplay_mypage", bodyId);

        }

        /**
         * Works like onClickHead for the goods row, applying hair and recording "hair_" plus the
         * 1-based position.
         */
        @OnClick({R.id.btn_goods_01, R.id.btn_goods_02, R.id.btn_goods_03, R.id.btn_goods_04, R.id.btn_goods_05,
                R.id.btn_goods_06})
        void onClickHair(View view) {
            int index = hairViewMap.get(view.getId()).first;
            if (mGoodsFocuses[index].getVisibility() == View.VISIBLE) {
                mGoodsFocuses[index].setVisibility(View.INVISIBLE);
                mAvatarDressupView.setHair(null);
            } else {
                Stream.of(mGoodsFocuses).forEach(v -> v.setVisibility(View.INVISIBLE));
                mGoodsFocuses[index].setVisibility(View.VISIBLE);
                mAvatarDressupView.setHair(hairViewMap.get(view.getId()).second);
            }
            mAvatarDressupView.invalidate();
            goodsId = "hair_" + String.valueOf(index + 1);
            AppPrefs.trackEvent("ccplay_mypage", goodsId);
        }

        /**
         * Hides every marker, clears all three parts and restores the three default ids. Unlike
         * the part handlers, it sends no analytics event.
         */
        @OnClick(R.id.avatar_reset)
        void onClickAvatarReset(View view) {
            Stream.of(mBodyFocuses).forEach(v -> v.setVisibility(View.INVISIBLE));
            Stream.of(mGoodsFocuses).forEach(v -> v.setVisibility(View.INVISIBLE));
            Stream.of(mHeadFocuses).forEach(v -> v.setVisibility(View.INVISIBLE));
            mAvatarDressupView.setBody(null);
            mAvatarDressupView.setHair(null);
            mAvatarDressupView.setHat(null);
            mAvatarDressupView.invalidate();
            goodsId = "goods_default";
            headId = "head_default";
            bodyId = "body_default";
        }
    }
    /**
     * Recreated in every onCreateView, because it holds views of the newly inflated layout.
     */
    private AvatarDressupLayoutController avatarLayoutController;
    //endregion

    private View rootView;

    /**
     * Null until the first successful load. onCreateView uses it to choose between an immediate
     * rebind and a load.
     */
    private DetailUser user;

    /**
     * Raw responses kept from the last load. The edit screen needs both, and the info menu item
     * needs detailUserJson.
     */
    private String detailUserJson;
    private String userDataJson;

    /**
     * Both lists are only handed to the user popup.
     */
    private ContentUserTasteList userTasteList;
    private ContentMyFavoriteList myFavoriteList;

    /**
     * Created only when bindUserData takes the creator branch, and onPause reads its collapsed
     * state.
     */
    private ViewHelpers.CollapseToggle requestAreaFolder;
    /**
     * Set by the dress-up controller's handlers and reset to these defaults by its reset button.
     */
    private String bodyId = "body_default";
    private String headId = "head_default";
    private String goodsId = "goods_default";
    @FieldLabel(value = "foldRequestArea")
    boolean requestAreaFolded = false;
    @FieldLabel(value = "myboardTabSelected")
    boolean myboardTabSelected = true;

    /**
     * loadIfReady needs both flags. viewCreated is set in onCreateView and visibleHinted when the
     * page is first shown.
     */
    private boolean viewCreated = false;
    private boolean visibleHinted = false;

    /**
     * Maps an account type string to its icon view id. It is filled in the constructor.
     */
    private final Map<String, Integer> avatarViewIdMap = new HashMap<>();
    /**
     * Indexed by user id modulo 5, for example id 12 gives 12 % 5 = 2, which is prof_bg_03.
     */
    private static final int[] AVATAR_ICON_IDS = {
        R.drawable.prof_bg_01, R.drawable.prof_bg_02, R.drawable.prof_bg_03, R.drawable.prof_bg_04,
        R.drawable.prof_bg_05
    };

    /**
     * Fragments need a public no-argument constructor for re-creation, so the map is filled here
     * rather than from arguments.
     */
    public MyPageFragment() {
        avatarViewIdMap.put("twitter", R.id.avatar_twitter);
        avatarViewIdMap.put("facebook", R.id.avatar_facebook);
        avatarViewIdMap.put("tencent", R.id.avatar_tencent);
        avatarViewIdMap.put("google", R.id.avatar_google);
        avatarViewIdMap.put("play", R.id.avatar_cocoppaplay);
        avatarViewIdMap.put("amazon", R.id.avatar_amazon);
    }

    /**
     * Delegates to startUserEdit, which does nothing until a load has stored both JSON strings.
     */
    @OnClick(R.id.btn_edit)
    void editProfile() {
        startUserEdit();
    }

    /**
     * Opens a list only when it has at least one entry, so a count of 0 leaves the tap without
     * effect.
     */
    @OnClick({R.id.txt_follows, R.id.txt_follower})
    void goFollowFollower(View v) {
        switch (v.getId()) {
            case R.id.txt_follows:
                if (user.followCount >= 1)
                    nextFragment(UserSearchFragment.newFollowListInstance(user.id));
                break;
            case R.id.txt_follower:
                if (user.followerCount >= 1)
                    nextFragment(UserSearchFragment.newFollowerListInstance(user.id));
                break;
        }
    }

    /**
     * Does nothing when the user has no cocoppaplay data. Otherwise it branches on the clicked
     * view's id and passes clickUrl a URL, its click type, a second click type and a second URL.
     */
    @OnClick({R.id.my_page_fragment, R.id.layout_banner, R.id.button_go_squareup })
    void avaterClicked (View v) {

        if( user.cocoppaplay == null ) return;

        switch (v.getId()) {
            case R.id.my_page_fragment: {
                // The launch event is counted only when AppUtils.canOpenUrl accepts the registered
                // URL. clickUrl is called either way.
                if (AppUtils.canOpenUrl(getActivity(), user.cocoppaplay.registedUrl)) {
                    AppPrefs.trackEvent("launch_ccplay", "mypage");
                }
                clickUrl(user.cocoppaplay.registedUrl, user.cocoppaplay.registedClickType, user.cocoppaplay.unregistClickType, user.cocoppaplay.unregistUrl, "");
                break;
            }
            case R.id.layout_banner: {
                // Only the first banner entry is used, the same one bindUserData displays.
                if ( user.cocoppaplay.banner == null || user.cocoppaplay.banner.isEmpty() ) return;
                CocoPPaPlay.Banner bn = user.cocoppaplay.banner.get(0);
                if (AppUtils.canOpenUrl(getActivity(), bn.subClick)) {
                    AppPrefs.trackEvent("launch_ccplay", "mypage");
                }
                clickUrl(bn.subClick, bn.subClickType, bn.clickType, bn.click, "");
                break;
            }
            case R.id.button_go_squareup: {
                // Sends the stored analytics value as the event label, with no canOpenUrl check,
                // before following the same registered and unregistered URLs.
                AppPrefs.trackEventWithLabel("ccplay_mypage", "ccplay_btn", String.valueOf(AppPrefs.getMypageCcpPlayAnalytics()));

                clickUrl(user.cocoppaplay.registedUrl, user.cocoppaplay.registedClickType, user.cocoppaplay.unregistClickType, user.cocoppaplay.unregistUrl, "");
                break;
            }
        }
    }

    @OnClick(R.id.title_button_post)
    void post() {
        Intent intent = new Intent(getActivity(), MyboardPostActivity.class);
        intent.putExtra("_args_text_", mPostEdit.getText().toString());
        // Started through the activity with request code 402, which openRequestBoardPost also
        // uses.
        getActivity().startActivityForResult(intent, 402);
    }

    /**
     * Shows the same dialog as showRequestBoardHelp, which differs only in taking the clicked View
     * for use as a listener.
     */
    @OnClick(R.id.btn_request_board_help)
    void requestBoardHelp() {
        RequestAboutDialogFragment.showAbout(getFragmentManager());
    }

    /**
     * Needs both JSON strings and an attached activity. Before the first successful load a tap
     * does nothing. Request code 401 is not filtered in onActivityResult, so any return reloads.
     */
    private void startUserEdit() {
        if (!TextUtils.isEmpty(detailUserJson) && !TextUtils.isEmpty(userDataJson)
                && getActivity() != null) {
            Intent intent = new Intent(getActivity(), UserEditActivity.class);
            intent.putExtra("key_detail_user_json", detailUserJson);
            intent.putExtra("key_user_data_json", userDataJson);
            getActivity().startActivityForResult(intent, 401);
        }
    }

    /**
     * Passes the last loaded user and both taste and favorite lists to the popup.
     */
    @OnClick(R.id.box)
    void showUserPopup() {
        new UserPopupDialogFragment(user, userTasteList, myFavoriteList)
                .show(getFragmentManager(), "");
    }

    /**
     * Hands the loaded user to the image dialog.
     */
    @OnClick(R.id.user_image)
    void showUserImage() {
        new UserImageDialogFragment(user).show(getFragmentManager(), "");
    }

    /**
     * Entry and login share REQUEST_LOGIN. Any result from either triggers a reload in
     * onActivityResult.
     */
    @OnClick(R.id.btn_entry)
    void entry() {
        Intent intent = new Intent(getActivity(), EntryActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_LOGIN);
    }

    @OnClick(R.id.btn_login)
    void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * The menu is cleared before inflating, so items from earlier inflations do not stack. The
     * info item is removed while logged out.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.options_menu_mypage, menu);

        if(!UserPrefs.isLoggedIn())
            menu.removeItem(R.id.option_info);
        // The second argument is true when the back stack has entries.
        setUpActionBar(getString(R.string.title_name_mypage), getFragmentManager().getBackStackEntryCount() != 0);
    }

    /**
     * Returns true for option_info even when detailUserJson is still null and nothing opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.option_info:
                if(detailUserJson != null)
                    nextFragment(UserDetailFragment.newInstance(user.id, true, detailUserJson), false, false, null);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * setHasOptionsMenu lets onCreateOptionsMenu run for this fragment.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Injects the page, then the dress-up controller under mDummyAvatarArea. It sizes the header
     * and keeps the root hidden until bindUserData shows it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        // A null parent means the layout's root layout parameters are not applied by the inflater.
        rootView = inflater.inflate(R.layout.fragment_user_page, null);
        ButterKnife.inject(this, rootView);
        avatarLayoutController = new AvatarDressupLayoutController();
        // Must follow the fragment injection, because mDummyAvatarArea is only set by it.
        ButterKnife.inject(avatarLayoutController, mDummyAvatarArea);

        // Wraps the current label in an underline tag, for example "Login" becomes an underlined
        // "Login".
        mLoginButton.setText(Html.fromHtml("<u>" + mLoginButton.getText() + "</u>"));
        // The header areas are made half as tall as the screen is wide, for example 1080 px wide
        // gives 540 px.
        int height = MyApplication.getScreenWidth((Context) getActivity()) / 2;

        // Clears any touch listener on the cover and banner views so they only display images.
        mCoverImageView.setOnTouchListener(null);
        mCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mCover2ImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mCoverShadowView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mUserDataLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mPlayBannerImage.setOnTouchListener(null);

        mScrollView.setOnRefreshListener(this);
        // the page's scroll view takes focus before its parts (also by touch), so that the page opens at its top,
        // not scrolled down to the board field; keys move on from it as from any scroll view
        mScrollView.getRefreshableView().setFocusableInTouchMode(true);
        mScrollView.getRefreshableView().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Stays hidden until bindUserData, so a half-filled page is not shown.
        rootView.setVisibility(View.GONE);
        // A recreated view reuses the loaded user without a network call. A first view waits for
        // visibility.
        if (user != null)
            bindUserData();
        else
            loadIfReady();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the toggle's state before pausing so the next bind reopens the request area the same
     * way.
     */
    @Override
    public void onPause() {
        if (requestAreaFolder != null)
            requestAreaFolded = requestAreaFolder.isCollapsed();
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Can be called before onCreateView, which is why getActivity is checked and loading goes
     * through loadIfReady.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser) {
            visibleHinted = true;
            AppPrefs.trackPageView("pv_mypage_top");
            // The visit count rises on every visible hint, but only while logged in.
            if( UserPrefs.isLoggedIn() ) AppPrefs.setMypageVisitedCount(AppPrefs.getMypageVisitedCount() + 1);

            // Rebuilds the menu so option_info matches the current login state.
            if( getActivity() != null ) getActivity().invalidateOptionsMenu();
            // Later visits do not refetch once user is set. Reloads come from refresh, activity
            // results and retries.
            if( user == null) loadIfReady();
        }
    }

    /**
     * Whichever of onCreateView and the first visible hint comes second starts the load.
     */
    private void loadIfReady() {
        if (visibleHinted && viewCreated) {
            loadData(true);
        }
    }

    /**
     * showProgress is false for pull-to-refresh, whose header already shows progress. A logged-out
     * user only gets bindUserData, which shows the login layout.
     */
    private void loadData(boolean showProgress) {
        mPostEdit.setText(null);
        if (!UserPrefs.isLoggedIn()) {
            bindUserData();
        } else {
            if (showProgress) showLoadingDialog();
            // The three calls run in the background. Results keep argument order, so index 0 is
            // the user detail, 1 the taste list and 2 the favorites. The first rejection goes to
            // fail, and always runs after either outcome.
            new AndroidDeferredManager().when(MyPageFragment::loadDetailUser,
                    MyPageFragment::loadUserTaste,
                    MyPageFragment::loadMyFavorite)
                    .fail(this::onLoadFailed)
                    .done(this::onLoadSucceeded)
                    .always(this::onLoadAlways);
        }
    }

    /**
     * The argument 5 is passed to the detail request as is. Any exception thrown here rejects the
     * combined promise.
     */
    static Object loadDetailUser() throws Exception {
        return ApiClient2.checkResponse(ApiClient2.getUserDetail(UserPrefs.getUserId(), 5));
    }

    static Object loadUserTaste() throws Exception {
        return ApiClient2.checkResponse(ApiClient2.getUserTaste());
    }

    static Object loadMyFavorite() throws Exception {
        return ApiClient2.checkResponse(ApiClient2.getMyFavorite());
    }

    /**
     * The list openers take a View only so they fit as click-listener method references in
     * bindUserData.
     */
    final void openFolderSearch(View v) {
        nextFragment(FolderSearchFragment.init(UserPrefs.getUserId()));
    }

    final void openLikeList(View v) {
        nextFragment(NoWorkNoDlLikeFragment.newInstance(NoWorkNoDlLikeFragment.FragmentType.LIKE));
    }

    final void openIconList(View v) {
        nextFragment(MypageDownloadFragment.newInstance(UserPrefs.getUserId(), "icon"));
    }

    final void openDownloadList(View v) {
        nextFragment(NoWorkNoDlLikeFragment.newInstance(NoWorkNoDlLikeFragment.FragmentType.DL));
    }

    /**
     * Scrolls the inner ScrollView so mMainLayout's top edge is at the top of the view.
     */
    final void scrollToTop(View v) {
        mScrollView.getRefreshableView().scrollTo(0, mMainLayout.getTop());
    }

    final void openWorkList(View v) {
        nextFragment(NoWorkNoDlLikeFragment.newInstance(NoWorkNoDlLikeFragment.FragmentType.WORKS));
    }

    /**
     * Folds the request area 300 ms after a box is checked while both boxes are checked. For
     * example, icon already checked and wallpaper just checked folds it; unchecking never does.
     */
    void onRequestChecked(CheckBox iconCheck, CheckBox wallpaperCheck, boolean checked) {
        if (checked && iconCheck.isChecked() && wallpaperCheck.isChecked()) {
            new Handler().postDelayed(this::foldRequestArea, 300);
        }
    }

    /**
     * The delayed call may run after the fragment is detached, so it acts only while added.
     */
    final void foldRequestArea() {
        if (isAdded())
            requestAreaFolder.collapse();
    }

    final void showRequestBoardHelp(View v) {
        RequestAboutDialogFragment.showAbout(getFragmentManager());
    }

    /**
     * Views other than the two tabs change nothing. The choice is stored so the next bind selects
     * the same tab.
     */
    final void onTabSelected(View v) {
        if (v.equals(mMyboardTab)) {
            mMyboardTab.setSelected(true);
            mMyboardLayout.setVisibility(View.VISIBLE);
            mRequestBoardTab.setSelected(false);
            mRequestBoardLayout.setVisibility(View.GONE);
            myboardTabSelected = true;
        } else if (v.equals(mRequestBoardTab)) {
            mMyboardTab.setSelected(false);
            mMyboardLayout.setVisibility(View.GONE);
            mRequestBoardTab.setSelected(true);
            mRequestBoardLayout.setVisibility(View.VISIBLE);
            myboardTabSelected = false;
        }
    }

    final void openMyboardList(View v) {
        nextFragment(MyBoardFragmentFactory.newInstance(user.id));
    }

    /**
     * Unlike post, this starts the screen from the fragment itself, so its 402 result comes back
     * to this fragment's onActivityResult.
     */
    final void openRequestBoardPost(View v) {
        Intent intent = RequestBoardEditMessageActivity.createIntent(getActivity(),
                user.requestHeader);
        startActivityForResult(intent, 402);
    }

    /**
     * The rejection value is treated as a Throwable and handed to processApiException with
     * onRefreshFailed.
     */
    void onLoadFailed(OneReject oneReject) {
        processApiException((Throwable) oneReject.getReject(), this::onRefreshFailed);
    }

    /**
     * Runs after success and after failure, so the loading dialog is hidden on both paths.
     */
    void onLoadAlways(Promise.State state, MultipleResults multipleResults, OneReject oneReject) {
        hideLoadingDialog();
    }

    /**
     * Results can arrive after the fragment is detached, hence the isAdded guard. On a
     * JSONException the error is logged, a retry is offered and bindUserData is skipped, so the
     * page keeps its previous state.
     */
    void onLoadSucceeded(MultipleResults multipleResults) {
        if (!isAdded()) return;

        try {
            // user_data is read from the raw response. If the key is missing, getString throws
            // JSONException and the catch below offers a retry.
            String result = (String) multipleResults.get(0).getResult();
            userDataJson = new JSONObject(result).getString("user_data");
            detailUserJson = JsonUtil.getResult((String) multipleResults.get(0).getResult());
            user = JsonUtil.parseJson(detailUserJson, DetailUser.class);
            // The result indices follow the order of the callables in loadData.
            userTasteList = JsonUtil.parseJson(JsonUtil.getResult((String) multipleResults.get(1).getResult()), ContentUserTasteList.class);
            myFavoriteList = JsonUtil.parseJson(JsonUtil.getResult((String) multipleResults.get(2).getResult()), ContentMyFavoriteList.class);

            bindUserData();

            showCoachMarks();
        } catch (JSONException e) {
            Logger.logWarning(e);
            onRefreshFailed();
        }
    }

    /**
     * Three tips are shown once per install: content, a scroll tip that depends on whether a play
     * large image exists, and the icon tip.
     */
    private void showCoachMarks() {
        final List<Integer> coachIds = new ArrayList<Integer>();
        coachIds.add(R.layout.coach_mypage_content);

        if (user.cocoppaplay != null && !TextUtils.isEmpty(user.cocoppaplay.largeImage)) {
            coachIds.add(R.layout.coach_mypage_scroll_app);
        } else {
            coachIds.add(R.layout.coach_mypage_scroll);
        }
        coachIds.add(R.layout.coach_mypage_icon);

        // Marked only after the dialogs are requested, so later loads skip them.
        if (!CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.MYPAGE)) {
            showCoachDialogs(coachIds);
            CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.MYPAGE);
        }

    }

    /**
     * Stops the pull-to-refresh animation before the error dialog, whose retry reloads with
     * progress.
     */
    final void onRefreshFailed() {
        mScrollView.onRefreshComplete();
        showNetworkErrorDialog(this::retryLoad);
    }

    final void retryLoad() {
        loadData(true);
    }

    /**
     * Needs both a login and a loaded user to fill the page. Otherwise it shows the login layout.
     * Either way it ends any refresh and makes the root visible.
     */
    private void bindUserData() {
        if (UserPrefs.isLoggedIn() && user != null) {
            mNoLoginLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);

            // A non-blank image URL is loaded with a circle transform, and a blank one falls back
            // to the bundled avatar bitmap.
            if (!StringUtil.isBlank(user.image)) {
                PicassoProvider.getInstance(getActivity()).load(user.image).transform(new CircleTransform()).into(mUserImageView);
            } else {
                Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar);
                mUserImageView.setImageBitmap(bitmapLogo);
            }

            mUserNameView.setText(user.name);

            if (TextUtils.isEmpty(user.pName)) {
                mUserIdView.setText("");
            } else {
                mUserIdView.setText("@" + user.pName);
            }

            if (StringUtil.isBlank(user.description)) mDescriptionView.setVisibility(View.GONE);
            else {
                mDescriptionView.setVisibility(View.VISIBLE);
                mDescriptionView.setText(user.description);
            }

            mUserCountryImageView.setImageBitmap(FlagImageCache.loadFlagImage(user.country));

            // 1 shows the boy badge and 2 the girl badge. Any other value makes the badge
            // INVISIBLE, so it keeps its space.
            switch (user.genderStatus) {
                case 1:
                    mUserGenderImageView.setVisibility(View.VISIBLE);
                    mUserGenderImageView.setImageResource(R.drawable.bd_boy);
                    break;

                case 2:
                    mUserGenderImageView.setVisibility(View.VISIBLE);
                    mUserGenderImageView.setImageResource(R.drawable.bd_girl);
                    break;

                default:
                    mUserGenderImageView.setVisibility(View.INVISIBLE);
                    break;
            }
            
            mWeb.setVisibility(TextUtils.isEmpty(user.url) ? View.GONE : View.VISIBLE);

            bindAccountIcons();

            if (TextUtils.isEmpty(user.coverImage)) {
                // The id is cast to int before the modulo that picks one of the five backgrounds.
                mCoverImageView.setBackgroundResource(AVATAR_ICON_IDS[(int)user.id % AVATAR_ICON_IDS.length]);
            } else {
                BitmapUtil.loadImage(getActivity(), 0, user.coverImage, mCoverImageView);
            }

            mTextFollowCount.setText(NumberUtil.formatWithCommas(user.followCount));
            mTextFollowerCount.setText(NumberUtil.formatWithCommas(user.followerCount));

            // Removes any click listener a previous bind may have left on the avatar.
            mAvatar.setOnClickListener(null);

            if (user.cocoppaplay != null) {

                // Only showPlayAvatar equal to 1 shows the play layout. Any other value hides it,
                // while the banner below is still handled.
                if (user.cocoppaplay.showPlayAvatar == 1) {
                    mCCPlayLayout.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(user.cocoppaplay.largeImage)) {
                        mOfficialAvatarArea.setVisibility(View.VISIBLE);
                        mDummyAvatarArea.setVisibility(View.GONE);
                        BitmapUtil.loadImage(getActivity(), 0, user.cocoppaplay.largeImage, mAvatar);
                    } else if (!TextUtils.isEmpty(user.cocoppaplay.defaultLargeImage)) {
                        mOfficialAvatarArea.setVisibility(View.GONE);
                        mDummyAvatarArea.setVisibility(View.VISIBLE);
                        try {
                            // The second-to-last path segment picks the avatar type. For
                            // ".../3/x.png" it is "3", giving C, and a segment outside 1 to 4
                            // keeps A. A path with no "/" splits into one part, so index -1 throws
                            // and skips both setAvatarType and the event.
                            String[] split = user.cocoppaplay.defaultLargeImage.split("/");
                            AvatarDressupView.AvatarType avatarType = AvatarDressupView.AvatarType.A;
                            switch (split [split.length - 2]) {
                                case "1":
                                    avatarType = AvatarDressupView.AvatarType.A;
                                    break;
                                case "2":
                                    avatarType = AvatarDressupView.AvatarType.B;
                                    break;
                                case "3":
                                    avatarType = AvatarDressupView.AvatarType.C;
                                    break;
                                case "4":
                                    avatarType = AvatarDressupView.AvatarType.D;
                                    break;

                            }
                            avatarLayoutController.mAvatarDressupView.setAvatarType(avatarType);
                            AppPrefs.trackEvent("ccplay_mypage", "open_mypage");
                        } catch (Exception e) {
                            // a malformed image path leaves the avatar type unset
                        }
                    } else {
                        mOfficialAvatarArea.setVisibility(View.GONE);
                        mDummyAvatarArea.setVisibility(View.VISIBLE);
                    }
                }else {
                    mCCPlayLayout.setVisibility(View.GONE);
                }

                // Only the first banner is shown, and an empty or null list hides the banner view.
                if( user.cocoppaplay.banner != null && user.cocoppaplay.banner.size() >= 1) {
                    mPlayBanner.setVisibility(View.VISIBLE);
                    CocoPPaPlay.Banner bn = user.cocoppaplay.banner.get(0);
                    BitmapUtil.loadImage(getActivity(), 0, bn.image, mPlayBannerImage);
                    mPlayBannerText.setText(bn.title);
                } else {
                    mPlayBanner.setVisibility(View.GONE);
                }

            }

            AppPrefs.getMypageCcpPlayAnalytics();

            // Turns a loaded picture into a 210 by 140 tile by cropping a 3:2 band from it. A null
            // result leaves the tile's image as it was.
            class ThumbnailListener implements ImageLoadTask.ImageResultListener {
                String type;
                ScaleImageView target;

                ThumbnailListener (String type, ScaleImageView target) {
                    this.type = type;
                    this.target = target;
                }

                @Override
                public void getImageExcute(Bitmap result) {
                    if (result != null) {
                        Bitmap bitmap = Bitmap.createBitmap(210, 140, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // The crop band keeps the source width at a 3:2 ratio, for example a 300
                        // by 600 source gives height 200. Centred, the source rectangle is 0,200
                        // to 300,400, scaled to 210 by 140.
                        int height = (int)(result.getWidth() * 140f / 210);

                        switch (type) {
                            case "icon":

                                canvas.drawBitmap(
                                        result,
                                        new Rect(0, (result.getHeight() - height) / 2,
                                                result.getWidth(), height + (result.getHeight() - height) / 2),
                                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                        null);
                                break;

                            // Home-screen items crop from the top instead, for example 0,0 to
                            // 300,200 for the same source.
                            case "hs":
                                canvas.drawBitmap(
                                        result,
                                        new Rect(0, 0, result.getWidth(), height),
                                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                        null);
                                break;

                            case "wp":
                            default:
                                canvas.drawBitmap(
                                        result,
                                        new Rect(0, (result.getHeight() - height) / 2,
                                                result.getWidth(), height + (result.getHeight() - height) / 2),
                                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                        null);
                                break;
                        }

                        target.setImageBitmap(bitmap);
                    }
                }
            }

            // With liked material, the tile shows the first item and opens the folder search.
            // Otherwise it shows the like placeholder and opens the like list.
            if (!user.goodMaterial.isEmpty()) {

                DetailUser.Item item = user.goodMaterial.get(0);

                new ImageLoadTask(getActivity(),
                        item.image,
                        1,
                        false,
                        new ThumbnailListener(item.type, mToLikeButton)).execute();

                mToLikeButton.setOnClickListener(this::openFolderSearch);
            } else {
                mToLikeButton.setImageResource(R.drawable.img_pict_likeit);
                mToLikeButton.setOnClickListener(this::openLikeList);
            }

            if (!user.downloadMaterial.isEmpty()) {

                DetailUser.Item item = user.downloadMaterial.get(0);

                new ImageLoadTask(getActivity(),
                        item.image,
                        1,
                        false,
                        new ThumbnailListener(item.type, mToDownloadButton)).execute();

                mToDownloadButton.setOnClickListener(this::openIconList);
            } else {
                mToDownloadButton.setImageResource(R.drawable.img_pict_bt_dl);
                mToDownloadButton.setOnClickListener(this::openDownloadList);
            }

            // Home screens come first, then icons, then wallpapers. A user with no home screens
            // but some icons gets the first icon as the works tile.
            List<DetailUser.Item> items = new ArrayList<>();
            items.addAll(user.hss);
            items.addAll(user.icons);
            items.addAll(user.wps);

            if (items.size() >= 1) {

                DetailUser.Item item = items.get(0);

                new ImageLoadTask(getActivity(),
                        item.image,
                        1,
                        false,
                        new ThumbnailListener(item.type, mToWorksButton)).execute();

                mToWorksButton.setOnClickListener(this::scrollToTop);
            } else {
                mToWorksButton.setImageResource(R.drawable.img_pict_works);
                mToWorksButton.setOnClickListener(this::openWorkList);
            }

            // Only users with status "creator" get the request area. Everyone else has it hidden.
            if ("creator".equals(user.userStatus)) {
                mRequestLayout.setVisibility(View.VISIBLE);

                CheckBox iconCheck = (CheckBox) mRequestLayout.findViewById(R.id.request_icon_check);
                CheckBox wallpaperCheck = (CheckBox) mRequestLayout.findViewById(R.id.request_wallpaper_check);

                CheckedChangeListener.ToggleListener listener =
                        checked -> onRequestChecked(iconCheck, wallpaperCheck, checked);

                // Each box starts checked when its request field is 1. Its CheckedChangeListener
                // is attached after the state is set.
                iconCheck.setChecked(user.iconRequest == 1);
                iconCheck.setOnCheckedChangeListener(new CheckedChangeListener(getActivity(), "icon", listener));

                wallpaperCheck.setChecked(user.wpRequest == 1);
                wallpaperCheck.setOnCheckedChangeListener(new CheckedChangeListener(getActivity(), "wp", listener));

                mRequestLayout.findViewById(R.id.request_title_wrapper).setOnClickListener(this::showRequestBoardHelp);

                requestAreaFolder = new ViewHelpers.CollapseToggle(mRequestLayout.findViewById(R.id.expand),
                        R.drawable.btn_arrow_up,
                        R.drawable.btn_arrow_dwon,
                        Arrays.asList(mRequestLayout.findViewById(R.id.request_content)));

                // Restores the fold state saved in onPause, or the initial false on a first bind.
                if (requestAreaFolded)
                    requestAreaFolder.collapse();
                else
                    requestAreaFolder.expand();

            } else {
                mRequestLayout.setVisibility(View.GONE);
            }

            // Both tabs share this listener, and it is called once below to apply the remembered
            // selection.
            View.OnClickListener tabListener = this::onTabSelected;
            mMyboardTab.setText(getResources().getString(R.string.mypage_tab_myboard));
            mMyboardTab.setOnClickListener(tabListener);
            mRequestBoardTab.setText(getResources().getString(R.string.request_board_tab));
            mRequestBoardTab.setOnClickListener(tabListener);

            mMyboardReadmoreButton.setOnClickListener(this::openMyboardList);

            bindMyboard();

            mRequestBoardHeader.findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.base_white));
            ((TextView) mRequestBoardHeader.findViewById(R.id.userName_textView)).setText(user.name);
            ((CCUserImageView) mRequestBoardHeader.findViewById(R.id.cc_user_image_view)).setBuilder(new CCUserImageView.Builder(user.image).withUserId(user.id).withTheme(CCUserImageView.Theme.WHITE));
            ((TextView)mRequestBoardHeader.findViewById(R.id.request_leave_content)).setText(user.requestHeader);

            CCTranslateImageView transRequest = (CCTranslateImageView)mRequestBoardHeader.findViewById(R.id.button_translate);
            transRequest.setBuilder(new CCTranslateImageView.TranslateSource(user.requestHeader));

            TextView requestCount = (TextView)mRequestBoardHeader.findViewById(R.id.comment_text);
            requestCount.setText(Integer.toString(user.requestCount));
            requestCount.setVisibility(View.VISIBLE);
            mRequestBoardHeader.findViewById(R.id.button_help).setOnClickListener(this::openRequestBoardPost);

            // The mention view is shown only while the request count is 0.
            if (user.requestCount == 0)
                mRequestBoardHeader.findViewById(R.id.request_mention).setVisibility(View.VISIBLE);
            else
                mRequestBoardHeader.findViewById(R.id.request_mention).setVisibility(View.GONE);
            bindRequestBoard();

            // Must run after both boards are bound, so the selected tab's layout is visible and
            // the other is hidden.
            tabListener.onClick(myboardTabSelected ? mMyboardTab : mRequestBoardTab);

            // Routes strip clicks by kind. An i of 1 opens the store detail page for icons and
            // wallpapers. Other values, and every home screen, open the item page.
            CCHorizontalMaterialView.OnMaterialClickListener materialClickListener = new CCHorizontalMaterialView.OnMaterialClickListener() {
                @Override
                public void onItemClick(Object o, String s, long id, int i) {
                    switch (s) {
                        case "hs":
                            nextFragment(HsDetailFragment.openItemPage(id));
                            break;
                        case "icon":
                            if (i == 1)
                                nextFragment(StoreDetailFragment.newInstance("icon", id, true));
                            else
                                nextFragment(IconDetailFragment.openItemPage(id));
                            break;
                        case "wp":
                            if (i == 1)
                                nextFragment(StoreDetailFragment.newInstance("wp", id, true));
                            else
                                nextFragment(WallpaperDetailFragment.openItemPage(id));
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onMoreClick(Object o, String s) {
                    // The tag is the one set in bindMaterials: 0 for home screens, 1 for icons, 2
                    // for wallpapers.
                    switch ((Integer) o) {
                        case 0:
                            nextFragment(BaseListFragment.initHs(new SearchContent(), "custom", user.id, -1L, -1L, user.id == UserPrefs.getUserId() ? "1" : "0", "approved", user.id == UserPrefs.getUserId() ? 1 : 0, getString(R.string.title_name_user_page), true, false, false, "myself"));
                            break;
                        case 1:
                            nextFragment(BaseListFragment.initIcon(new SearchContent(), user.id, -1L, -1L, -1L, -1, "myself", -1, "approved", user.id == UserPrefs.getUserId() ? 1 : 0, getString(R.string.title_name_user_page), true, false, false));
                            break;
                        case 2:
                            nextFragment(BaseListFragment.initWp(new SearchContent(), user.id, -1L, -1L, -1L, -1, "myself", -1, "approved", user.id == UserPrefs.getUserId() ? 1 : 0, getString(R.string.title_name_user_page), true, false, false));
                            break;
                    }

                }
            };

            // Converts each DetailUser.Item to a MaterialItem and gives the strip its title, kind,
            // shared listener and tag.
            class MaterialListBinder {
                void bindMaterials(CCHorizontalMaterialView view, int tittleId, String kind, List<DetailUser.Item> items, int tag) {

                    List<CCHorizontalMaterialView.MaterialItem> mis = new ArrayList<>();

                    for (DetailUser.Item item : items) {
                        mis.add(CCHorizontalMaterialView.MaterialItem.fromDetailItem(item));
                    }

                    view.setBuilder(new CCHorizontalMaterialView.MaterialBuilder().setTitle(getResources().getString(tittleId))
                            .setItems(mis)
                            .setKind(kind)
                            .setListener(materialClickListener)
                            .setTag(tag));
                }
            }

            MaterialListBinder binder = new MaterialListBinder();

            // Each strip is bound only when its list has at least one item, and is hidden
            // otherwise.
            if (user.hss.size() >= 1) {
                mHssArea.setVisibility(View.VISIBLE);
                binder.bindMaterials(mHss, R.string.mypage_material_title_hss, "hs", user.hss, 0);
            } else {
                mHssArea.setVisibility(View.GONE);
            }

            if (user.icons.size() >= 1) {
                mIcons.setVisibility(View.VISIBLE);
                binder.bindMaterials(mIcons, R.string.mypage_material_title_icons, "icon", user.icons, 1);
            } else {
                mIcons.setVisibility(View.GONE);
            }

            if (user.wps.size() >= 1) {
                mWps.setVisibility(View.VISIBLE);
                binder.bindMaterials(mWps, R.string.mypage_material_title_wps, "wp", user.wps, 2);
            } else {
                mWps.setVisibility(View.GONE);
            }

            updateNewsBadges();
        } else {
            mNoLoginLayout.setVisibility(View.VISIBLE);
            // hidden, the member's parts take no touch, key or screen reader while signed out; kept laid out, so
            // that signing in gives key focus to the top of the page, not to a part found in an unlaid page
            mScrollView.setVisibility(View.INVISIBLE);
        }

        // Ends a pull-to-refresh that started this load. A load without a pull leaves the header
        // untouched.
        if (mScrollView.isRefreshing()) mScrollView.onRefreshComplete();
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * A drawable id of 0 removes the right-hand badge, so only a positive count shows news_icon.
     */
    private void updateNewsBadges() {
        mLikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getLikesCount() > 0 ? R.drawable.news_icon : 0, 0);
        mCommentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getCommentsCount() > 0 ? R.drawable.news_icon : 0, 0);
        mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getFollowsCount() > 0 ? R.drawable.news_icon : 0, 0);
        mExamButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, NotifyPrefs.getScreeningsCount() > 0 ? R.drawable.news_icon : 0, 0);
    }

    /**
     * The four news buttons differ only in key_type. All use REQUEST_NOTICE, so the page reloads
     * on return.
     */
    @OnClick(R.id.button_like)
    void goLike() {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        intent.putExtra("key_type", "like");
        getActivity().startActivityForResult(intent, REQUEST_NOTICE);
        // Called right after starting the activity so the custom animations apply to that
        // transition.
        getActivity().overridePendingTransition(R.anim.animation_alpha, R.anim.animation_down);
    }

    @OnClick(R.id.button_comment)
    void goComment() {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        intent.putExtra("key_type", "comment");
        getActivity().startActivityForResult(intent, REQUEST_NOTICE);
        getActivity().overridePendingTransition(R.anim.animation_alpha, R.anim.animation_down);
    }

    @OnClick(R.id.button_follow)
    void goFollows() {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        intent.putExtra("key_type", "actions");
        getActivity().startActivityForResult(intent, REQUEST_NOTICE);
        getActivity().overridePendingTransition(R.anim.animation_alpha, R.anim.animation_down);
    }

    @OnClick(R.id.button_exam)
    void goExam() {
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        intent.putExtra("key_type", "info");
        getActivity().startActivityForResult(intent, REQUEST_NOTICE);
        getActivity().overridePendingTransition(R.anim.animation_alpha, R.anim.animation_down);
    }

    /**
     * Only a canceled 402 result is ignored. For example, the post screen returning RESULT_OK
     * reloads, and every other request code reloads regardless of result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 402 && resultCode == Activity.RESULT_CANCELED)
            return;
        loadData(true);
    }

    /**
     * Clears the container first so repeated binds do not duplicate rows. The adapter creates each
     * row with no recycled view and no parent.
     */
    private void bindMyboard() {
        mMyboard.removeAllViews();
        MyboardAdapter adapter = new MyboardAdapter(getActivity(), user.myboard, this);
        adapter.hideUserImage = true;
        adapter.userImageListener = CCUserImageView.Theme.WHITE;

        // Shows at most three rows. For example, 5 boards give 3 rows with dividers and a visible
        // read-more button, and 0 boards show only the empty view.
        int count = Math.min(user.myboard.size(), 3);
        for (int i = 0; i < count; i++) {
            mMyboard.addView(adapter.getView(i, null, null));
            View divider = LayoutInflater.from(getActivity()).inflate(R.layout.divider_horizontal_grey, null);
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, NumberUtil.dpToPx(1f)));
            mMyboard.addView(divider);
        }
        mMyboardEmpty.setVisibility(user.myboard.size() == 0 ? View.VISIBLE : View.GONE);
        mMyboardReadmoreButton.setVisibility(user.myboard.size() >= 4 ? View.VISIBLE : View.GONE);
        mMyboardReadmoreButtonDivider.setVisibility(user.myboard.size() < 4 ? View.GONE : View.VISIBLE);
    }

    /**
     * position indexes user.myboard, the list the adapter was built from. The tapped child's id
     * chooses the action.
     */
    @Override
    public void onMyboardAction(View v, int position) {
        MyboardList.Myboard board = user.myboard.get(position);

        switch (v.getId()) {
            case R.id.root_item:
            case R.id.comment_count_textView:
                MyApplication.putMyboardLike(board.id, board.isGood, board.goodCount);
                nextFragment(MyboardDetailFragment.newInstance(board));
                break;
            case R.id.good_count_textView:
                if (board.goodCount > 0)
                    nextFragment(UserSearchFragment.newInstance("myboard", board.id));
                break;
            case R.id.good_iconView:
                // Likes only when isLogined returns true. An isGood of 0 asks to like, and
                // anything else to unlike, with the result sent to onMyboardLikeChanged.
                if (isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
                    AppUtils.setLiked(getActivity(), "myboard", board.isGood == 0, board.id,
                            liked -> onMyboardLikeChanged(board, liked));
                }
                break;
            case R.id.hideable_iconView:
                MyApplication.putMyboardLike(board.id, board.isGood, board.goodCount);
                nextFragment(MyboardDetailFragment.newInstanceWithFocus(board));
                break;
            case R.id.userName_textView:
                nextFragment(UserDetailFragment.newInstance(board.userId));
                break;
            case R.id.delete_button:
                // Deletes only after confirmation. A successful delete reloads the page if the
                // fragment is still added, and a failure changes nothing.
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                    @Override
                    public void onClickRightButton() {
                        new MyboardDeleteTask(getActivity(), true, "", board.id, new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(String result, String tag) {
                                if (isAdded())
                                    loadData(true);
                            }

                            @Override
                            public void postFailedExcute(String resultStr, String tag, int code) {

                            }
                        }).excute();
                    }

                    @Override
                    public void onClickLeftButton() {

                    }
                });
                showDoubleButtonDialog(getString(R.string.common_alert), getString(R.string.mypage_delete_reconfirm), getString(R.string.common_cancel), "OK", confirmDialog);
                break;

        }
    }

    /**
     * Updates the cached and local like state, for example goodCount 4 liked becomes 5 with isGood
     * 1. It then rebuilds the preview rows.
     */
    void onMyboardLikeChanged(MyboardList.Myboard item, boolean liked) {
        if (isAdded()) {
            if (liked) {
                MyApplication.putMyboardLike(item.id, 1, item.goodCount + 1);
                item.isGood = 1;
                item.goodCount += 1;
            } else {
                MyApplication.putMyboardLike(item.id, 0, item.goodCount - 1);
                item.isGood = 0;
                item.goodCount -= 1;
            }
            bindMyboard();
        }
    }

    /**
     * Builds up to three request rows, like bindMyboard. The header and empty view depend on user
     * status, not on the number of requests.
     */
    private void bindRequestBoard() {
        mRequestBoard.removeAllViews();
        RequestBoardAdapter adapter =
                new RequestBoardAdapter(getActivity(),
                                        user.requestBoard,
                                        RequestBoardTask.RequestBoardType.REQUEST,
                                        this);
        adapter.imageTheme = CCUserImageView.Theme.WHITE;

        mRequestBoard.removeAllViews();
        int count = Math.min(user.requestBoard.size(), 3);
        for (int i = 0; i < count; i++) {
            mRequestBoard.addView(adapter.getView(i, null, null));
            View divider = LayoutInflater.from(getActivity()).inflate(R.layout.divider_horizontal_grey, null);
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, NumberUtil.dpToPx(1f)));
            mRequestBoard.addView(divider);
        }

        // Non-creators get the empty view and no header. Creators get the header and no empty
        // view.
        boolean notCreator = !"creator".equals(user.userStatus);

        mRequestBoardHeader.setVisibility(notCreator ? View.GONE : View.VISIBLE);
        mRequestBoardHeaderDivider.setVisibility(notCreator ? View.GONE : View.VISIBLE);
        mRequestBoardEmpty.setVisibility(notCreator ? View.VISIBLE : View.GONE);
        mRequestBoardReadmoreButton.setVisibility(user.requestBoard.size() >= 4 ? View.VISIBLE : View.GONE);
        mRequestBoardReadmoreButtonDivider.setVisibility(user.requestBoard.size() < 4 ? View.GONE : View.VISIBLE);
        mRequestBoardReadmoreButton.setOnClickListener(this::openRequestBoardList);
    }

    /**
     * Request likes are recorded through the same putMyboardLike cache before the rows are
     * rebuilt.
     */
    void onRequestLikeChanged(RequestSearchList.RequestSearch item, boolean liked) {
        if (isAdded()) {
            if (liked) {
                MyApplication.putMyboardLike(item.id, 1, item.goodCount + 1);
                item.isGood = 1;
                item.goodCount += 1;
            } else {
                MyApplication.putMyboardLike(item.id, 0, item.goodCount - 1);
                item.isGood = 0;
                item.goodCount -= 1;
            }
            bindRequestBoard();
        }
    }

    void openRequestBoardList(View v) {
        nextFragment(RequestBoardListFragment.newRequestInstance(user.id, user.image, user.name));
    }

    /**
     * Hides all six account icons, then shows each listed account whose type is a map key other
     * than "cocoppa" and whose isOpen is 1. For example, an open "twitter" account shows
     * avatar_twitter; an unknown type is skipped.
     */
    private void bindAccountIcons() {
        for (Integer viewId : avatarViewIdMap.values()) {
            rootView.findViewById(viewId).setVisibility(View.GONE);
        }
        if (user.accounts != null && user.accounts.list != null) {
            for (Accounts.Account account : user.accounts.list) {
                if (account.type.equals("google")) {
                    // google accounts need no special handling here
                }

                if (!account.type.equals("cocoppa") && account.isOpen == 1
                        && avatarViewIdMap.containsKey(account.type))
                    rootView.findViewById(avatarViewIdMap.get(account.type)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the comment list for row taps and the hideable icon, and handles likes like
     * onMyboardAction. position indexes user.requestBoard.
     */
    @Override
    public void onItemAction(View v, int position) {

        // Views without an id (-1, View.NO_ID) are ignored before the list lookup.
        if (v.getId() == -1) return;

        RequestSearchList.RequestSearch item = user.requestBoard.get(position);

        switch (v.getId()) {
            case R.id.root_item:
            case R.id.comment_count_textView:
                nextFragment(RequestBoardListFragment.newCommentInstance(item.id, user.name, user.id, item.user.id));
                break;

            case R.id.good_iconView:
                if (isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
                    AppUtils.setLiked(getActivity(), "request", item.isGood == 0,
                            item.id, liked -> onRequestLikeChanged(item, liked));
                }
                break;

            case R.id.hideable_iconView:
                nextFragment(RequestBoardListFragment.newCommentInstance(item.id, user.name, user.id, item.user.id));
                break;

        }

    }

    /**
     * Reloads without the progress dialog. bindUserData or onRefreshFailed then end the refresh
     * animation.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadData(false);
    }
}
