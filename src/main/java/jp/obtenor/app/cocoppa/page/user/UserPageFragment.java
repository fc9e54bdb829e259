/*
 * Shows one user's profile page, either the signed-in user's own page or another user's, and
 * rebuilds it from a DetailUser whenever new data arrives. newInstance stores the user id in the
 * arguments. onActivityCreated then rebinds a retained DetailUser, or binds the cached own-page
 * JSON and calls loadUserDetail. That method fetches user detail, the taste catalogue and the
 * favorites catalogue together, then drives bindUserDetail and bindTastesAndFavorites.
 * bindUserDetail fills the header and clears and refills sectionContainer and profileContainer,
 * choosing sections by account status and by whether the page is the viewer's own. Taps flow
 * through onClick, the MaterialListener callbacks and openSearchList to other screens, and
 * UserPopupDialogFragment reads the same fields to show the full profile.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtenor.app.cocoppa.BaseFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AnalyticsTracker;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.dialog.ProfileDialogs;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.extra.alert.Alert;
import jp.obtenor.app.cocoppa.extra.news.NewsActivity;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.Api;
import jp.obtenor.app.cocoppa.network.gsonmodel.Accounts;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentFollowee;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavorite;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavoriteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTaste;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTasteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.network.request.UnblockUserRequest;
import jp.obtenor.app.cocoppa.page.expand.UserImageExpansionActivity;
import jp.obtenor.app.cocoppa.page.folder.FolderSearchFragment;
import jp.obtenor.app.cocoppa.page.hs.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.list.DownloadListFragment;
import jp.obtenor.app.cocoppa.page.request.RequestCheckListener;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.KisekaeListFragment;
import jp.obtenor.app.cocoppa.store.KisekaePartsFragment;
import jp.obtenor.app.cocoppa.util.AppUtil;
import jp.obtenor.app.cocoppa.util.DateFormatUtil;
import jp.obtenor.app.cocoppa.util.FormatUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCTranslateImageView;
import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;
import jp.obtenor.app.cocoppa.widget.CoachMarkDialog;
import jp.obtenor.app.cocoppa.widget.CocoPPaAccordionView;
import jp.obtenor.app.cocoppa.widget.PopupImageDialog;
import jp.obtenor.app.customviews.DefaultScaleImageView;
import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.app.customviews.WrapLayout;

import jp.obtenor.library.ccphlibrary.CcpUtils;

import org.jdeferred.android.AndroidDeferredManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザページ
 * 
 */
public final class UserPageFragment extends BaseFragment implements
        OnClickListener, BaseFragment.FragmentEventListener, CCHorizontalMaterialView.MaterialListener {
    /**
     * Bundle key under which newInstance stores the user id; onCreate and onActivityCreated read
     * the id back with it.
     */
    private static String argUserId = "_args_user_id_";

    /**
     * Fallback cover drawables for users without a cover image. bindUserDetail picks one by user
     * id modulo 5, so a given user always gets the same background.
     */
    private static final int[] coverBackgrounds = {R.drawable.user_page_fragment_cover_backgrounds, R.drawable.user_page_fragment_cover_backgrounds_2, R.drawable.user_page_fragment_cover_backgrounds_3, R.drawable.user_page_fragment_cover_backgrounds_4, R.drawable.user_page_fragment_cover_backgrounds_5};

    /**
     * Id of the profile being shown. It comes from the arguments and is replaced by the signed-in
     * id when the entry screen returns with a session.
     */
    long userId;

    /**
     * Parsed profile currently on screen; null until cached JSON or a network result is parsed.
     * The instance is retained, so the profile survives configuration changes and
     * onActivityCreated can rebind without fetching.
     */
    DetailUser userDetail;
    /**
     * Catalogues of every taste and favorite category, used to turn the user's selected ids into
     * names. Each stays null until loadUserDetail succeeds, and a null catalogue skips that part
     * of the binding.
     */
    ContentUserTasteList userTasteList;
    ContentMyFavoriteList favoriteList;

    private View rootView;
    private ScaleImageView coverImageView;
    private ImageView secondCoverImageView;
    private ImageView thirdCoverImageView;
    private LinearLayout headerLayout;
    private ScrollView scrollView;
    private ImageView userImageView;
    private ImageView countryImageView;
    private ImageView genderImageView;
    private ImageView blockMenuButton;
    private TextView nameView;
    private TextView idView;
    /**
     * Follow or unblock button. onClick identifies it by reference, and it is disabled while a
     * follow or unblock request is running.
     */
    LinearLayout followLayout;
    /**
     * These four views are looked up in the profile layout that bindUserDetail inflates, so they
     * are replaced on every bind and are null before the first one.
     */
    private LinearLayout followListLayout;
    private LinearLayout followerListLayout;
    private TextView followCountView;
    TextView followerCountView;
    private TextView followText;
    private LinearLayout sectionContainer;
    private LinearLayout profileContainer;
    private TextView middleMessageView;
    /**
     * Sign-in panel; shown only while no session exists and the page is the viewer's own.
     */
    private LinearLayout signinLayout;
    private Button editButton;
    private Button scrollButton;
    private Button entryButton;

    /**
     * True when userId equals the signed-in user's id; it chooses between own-page and other-user
     * layouts throughout. The three flags below are set from userStatus in loadUserDetail and
     * select the special layouts in bindUserDetail.
     */
    Boolean isMyPage = false;
    boolean isCp = false;
    boolean isTieup = false;
    boolean isFamily = false;

    private TextView descriptionView;
    private View tastesLayout;
    private CCUserTastesLayout tastesView;
    private View favoritesLayout;
    private TextView favoriteNameView;
    private TextView favoriteContentView;
    private View tastesFavoritesLayout;
    private View tastesFavoritesDivider;

    /**
     * Inflater kept from onCreateView for building section views later; the popup dialog also uses
     * it for its SNS rows.
     */
    private LayoutInflater inflater;
    private AvatarViewPager avatarPager;

    /**
     * Raw JSON handed to UserEditActivity. userDetailJson is the extracted response body and
     * userDataJson the response's user_data member. openUserEdit does nothing until loadUserDetail
     * has filled both.
     */
    String userDetailJson;
    String userDataJson;

    private int scrollOffset = 0;

    // SNS account type -> icon view id in the page header
    private final Map<String, Integer> snsViewIds = new HashMap<>();

    /**
     * Maps the six SNS account types to header icon view ids. bindSnsAccounts hides all six and
     * reveals those of open accounts, and onClick treats a tap on any of them as a request for the
     * profile popup.
     */
    public UserPageFragment() {
        MyApplication.updateScreenState();
        snsViewIds.put("twitter", 2131362658);
        snsViewIds.put("facebook", 2131362660);
        snsViewIds.put("tencent", 2131362662);
        snsViewIds.put("google", 2131362661);
        snsViewIds.put("play", 2131362659);
        snsViewIds.put("amazon", 2131362663);
    }

    /**
     * Builds the page for one user id and passes it through the arguments so the id survives
     * fragment recreation. The page counts as the own page when the id equals the signed-in user's
     * id.
     */
    public static final UserPageFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(argUserId, id);
        UserPageFragment df = new UserPageFragment();
        df.setArguments(args);
        return df;
    }

    /**
     * Resolves the section titles, decides own page versus another user's page, records the page
     * view, bumps the own-page visit counter and retains the instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows are the hs, icon and wallpaper sections, matching the indexes 0, 1 and 2 passed to
        // addMaterialSection. Column 0 holds the own-page title and column 1 the title for another
        // user's page. The table is static, so every instance rewrites the same array here.
        sectionTitles[0][0] = getString(2131493781);
        sectionTitles[0][1] = getString(2131493115);

        sectionTitles[1][0] = getString(2131493782);
        sectionTitles[1][1] = getString(2131493116);

        sectionTitles[2][0] = getString(2131493785);
        sectionTitles[2][1] = getString(2131493215);

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong(argUserId);
            isMyPage = userId == CcpUtils.getUserId();
            if (isMyPage) {
                // Only the own page asks for an options menu here, and its title depends on
                // whether other fragments sit below it in the back stack.
                hasMenu = true;
                setUpActionBar(getString(R.string.mypage),
                        getFragmentManager().getBackStackEntryCount() != 0);
                setHasOptionsMenu(true);
                AnalyticsTracker.sendPageView("pv_mypage_top");
            } else {
                AnalyticsTracker.sendPageView("pv_userpage_top&user_id=" + userId);
            }
        }
        if (isMyPage) {
            // Adds one to the own-page visit count and saves it with commit, which writes
            // synchronously. onActivityCreated checks the count against 3 for the play popup and
            // against multiples of 5 below 16 for the profile prompt.
            long visitedCount = UserPageUtil.getMyPageVisitedCount() + 1;
            MyApplication.getPreferences().edit().putLong("mypage_visited_count", visitedCount).commit();
        }
        // Keeps userDetail, the catalogues and the JSON strings across configuration changes, so
        // onActivityCreated rebinds from memory instead of fetching again.
        setRetainInstance(true);
    }

    /**
     * Finds, sizes and wires the fixed header views. Content is bound later, so the scroll view
     * starts invisible and bindUserDetail makes it visible at its end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_page, null);
        rootView = root;
        // Header height is half the screen width, and a quarter on a tablet in landscape. A 1080
        // px wide phone gives 540 px; a 2560 px tablet in landscape gives 640 px. The three cover
        // views and the header layout all take this height so they stack exactly.
        int h = MyApplication.getScreenWidth(getActivity())/2;
        if(MyApplication.isTablet() && MyApplication.isLandscape()){
            h = h/2;
        }

        MyApplication.updateScreenState();
        coverImageView = (ScaleImageView)root.findViewById(R.id.user_page_cover_image);
        coverImageView.setOnTouchListener(null);
        coverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
        secondCoverImageView = (ImageView)root.findViewById(R.id.user_page_cover_image2);
        secondCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
        thirdCoverImageView = (ImageView)root.findViewById(R.id.user_page_cover_image3);
        thirdCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
        headerLayout = (LinearLayout)root.findViewById(R.id.user_page_header);
        headerLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
        scrollView = (ScrollView)root.findViewById(R.id.user_page_scroll_view);
        scrollView.setOverScrollMode(2);
        userImageView = (ImageView)root.findViewById(R.id.user_profile_image);
        userImageView.setOnClickListener(this);
        countryImageView = (ImageView)root.findViewById(R.id.user_country_image);
        genderImageView = (ImageView)root.findViewById(R.id.user_gender_image);
        nameView = (TextView)root.findViewById(R.id.user_name);
        idView = (TextView)root.findViewById(R.id.user_id);
        blockMenuButton = (ImageView)root.findViewById(R.id.user_block_menu);
        followLayout = (LinearLayout)root.findViewById(R.id.user_follow_button);
        followText = (TextView)root.findViewById(R.id.user_follow_text);
        sectionContainer = (LinearLayout)root.findViewById(R.id.user_page_section_container);
        profileContainer = (LinearLayout)root.findViewById(R.id.user_purofile_container);
        signinLayout = (LinearLayout)root.findViewById(R.id.mypage_signin_layout);
        entryButton = (Button)root.findViewById(R.id.mypage_entry_button);
        // Opens the entry screen with request code 901. onActivityResult switches to the signed-in
        // user's own page when it returns with a session.
        entryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent entry = new Intent(getActivity(), EntryActivity.class);
                startActivityForResult(entry, 901);
            }
        });
        
        // Edit button shown only on the own page; it opens the edit screen only after
        // loadUserDetail has stored the JSON it needs.
        editButton = (Button)root.findViewById(R.id.user_edit_button);
        editButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openUserEdit();
            }
        });
        scrollButton = (Button)root.findViewById(R.id.user_scroll_button);
        // Jumps to the first material section present, trying hs (id 1002), then icon (1001), then
        // wallpaper (1003). bindUserDetail assigns these ids. The container's top is added because
        // each section's top is measured inside sectionContainer. With no section present the
        // button does nothing.
        scrollButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                View[] anchors = {rootView.findViewById(1002), rootView.findViewById(1001), rootView.findViewById(1003)};
                
                for (int i = 0; i < 3; i++) {
                    View anchor = anchors[i];
                    if (anchor != null) {
                        scrollView.scrollTo(0, sectionContainer.getTop() + anchor.getTop());
                        break;
                    }
                }
            }
        });
        
        middleMessageView = (TextView)root.findViewById(R.id.user_middle_message);

        descriptionView = (TextView)root.findViewById(R.id.description);
        // A tap on the description, the tastes and favorites block, the authorized badge or a
        // header SNS icon opens the profile popup through onClick.
        descriptionView.setOnClickListener(this);
        tastesLayout = root.findViewById(R.id.layout_user_tastes);
        tastesView = (CCUserTastesLayout)root.findViewById(R.id.my_tastes);
        favoritesLayout = root.findViewById(R.id.layout_user_favorites);
        favoriteNameView = (TextView)root.findViewById(R.id.my_favorite_name);
        favoriteContentView = (TextView)root.findViewById(R.id.my_favorite_content);
        tastesFavoritesLayout = root.findViewById(R.id.layout_user_tastes_favorites);
        tastesFavoritesDivider = root.findViewById(R.id.tastes_favorite_top_divider);
        
        root.findViewById(R.id.layout_user_tastes_favorites).setOnClickListener(this);

        this.inflater = inflater;
        scrollView.setVisibility(View.INVISIBLE);
        
        // Adds the ad view from BaseFragment to the freshly inflated page before it is returned.
        setAd(rootView);
        return root;
    }

    /**
     * Picks where the first data comes from. A retained userDetail is rebound directly. Otherwise,
     * on the own page, cached JSON is bound at once and a fresh fetch starts afterwards.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (userDetail != null) {
            bindUserDetail(false);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                userId = args.getLong(argUserId);
                isMyPage = userId == CcpUtils.getUserId();
                if (isMyPage) {
                    String json = UserPageUtil.getMyDetailJson();
                    if (!TextUtils.isEmpty(json)) {
                        userDetail = JsonUtil.fromJson(json, DetailUser.class);
                        boolean showLocks = false;
                        boolean showPopup = false;
                        if (userDetail != null && userDetail.cocoppaplay != null) {
                            // The play popup needs both conditions: no large avatar image yet on
                            // exactly the third visit, and both a popup image and its click URL
                            // present. If either is false, the profile prompt check below runs
                            // instead.
                            showLocks = TextUtils.isEmpty(userDetail.cocoppaplay.largeImage) && UserPageUtil.getMyPageVisitedCount() == 3;
                            showPopup = !TextUtils.isEmpty(userDetail.cocoppaplay.popupImage) && !TextUtils.isEmpty(userDetail.cocoppaplay.popupClickUrl);
                        }

                        if (showLocks && showPopup) {
                            int scW = MyApplication.getScreenWidth(getActivity());
                            int scH = MyApplication.getScreenHeight(getActivity());
                            int w = scW;
                            int h = scH;
                            // The popup is given the full screen width and height and is anchored
                            // to the upper right.
                            PopupImageDialog popup = new PopupImageDialog(getActivity(), userDetail.cocoppaplay.popupImage, w, h);
                            popup.setPosition(PopupImageDialog.PopupPosition.UPPER_RIGHT);
                            popup.setPopupListener(new PopupImageDialog.PopupListener() {

                                @Override
                                public void onClickImage() {
                                    Uri uri = Uri.parse(userDetail.cocoppaplay.popupClickUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // NEW_TASK together with MULTIPLE_TASK starts the link in a
                                    // task of its own rather than on top of this page.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    // The popup can be tapped after the fragment has left its
                                    // activity, and then nothing is started.
                                    if (getActivity() != null) {
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onClose() {
                                }
                            });
                            popup.show();
                        } else if (UserPageUtil.getMyPageVisitedCount() % 5 == 0 && UserPageUtil.getMyPageVisitedCount() < 16) {
                            boolean f = userDetail.userTastes == null || userDetail.userTastes.size() == 0;
                            if (TextUtils.isEmpty(userDetail.image) || TextUtils.isEmpty(userDetail.description) || f) {
                                ProfileDialogs.show(getFragmentManager(), this);
                            }
                        }
                        bindUserDetail(false);
                    }
                }
                // Fetches when signed in, or when a positive user id was given, so other users'
                // pages load without a session. Otherwise only the sign-in panel and the own-page
                // title are shown.
                if (CcpUtils.isLoggedIn() || userId > 0) {
                    signinLayout.setVisibility(View.GONE);
                    loadUserDetail();
                } else {
                    signinLayout.setVisibility(View.VISIBLE);
                    setUpActionBar(getString(R.string.mypage),
                            getFragmentManager().getBackStackEntryCount() != 0);
                }
            }
        }
        
        // Runs after both branches, so a signed-out viewer of the own page is urged to sign in
        // even after a retained rebind.
        if (!CcpUtils.isLoggedIn() && isMyPage) {
            showUrgeSigninDialog();
        }
        
        setHasOptionsMenu(true);
    }

    /**
     * Recomputes the sign-in panel from the current session. It also redraws the own-page news
     * buttons, so their markers follow the current counters when the user comes back from another
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if (!CcpUtils.isLoggedIn() && isMyPage) {
            signinLayout.setVisibility(View.VISIBLE);
        } else {
            signinLayout.setVisibility(View.GONE);
        }
        
        if (userDetail != null) {
            bindMyPageButtons();
        }
    }

    /**
     * Releases the inflated view tree through AppUtil. The retained fragment keeps its data, and
     * onCreateView builds fresh views the next time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtil.releaseView(rootView);
    }

    /**
     * Dispatches on the request code. 901 returns from the entry screen, 401 from the edit screen,
     * 999 reloads when signed in, and 333 reopens the edit screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 901) {
            if (CcpUtils.isLoggedIn()) {
                signinLayout.setVisibility(View.GONE);
                // After sign-in the page becomes the signed-in user's own page, so isMyPage is
                // true here. Cached own-page JSON, when present, is shown at once while
                // loadUserDetail fetches fresh data.
                userId = CcpUtils.getUserId();
                isMyPage = userId == CcpUtils.getUserId();
                if (isMyPage) {
                    String json = UserPageUtil.getMyDetailJson();
                    if (!TextUtils.isEmpty(json)) {
                        userDetail = JsonUtil.fromJson(json, DetailUser.class);
                        bindUserDetail(true);
                    }
                }
                loadUserDetail();
            } else {
                signinLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK from the edit screen reloads; a cancelled edit leaves the page as
            // it is.
            loadUserDetail();
        } else if (requestCode == 999 && CcpUtils.isLoggedIn()) {
            // On the own page the id is re-read from the session before reloading; another user's
            // page keeps its id.
            if (isMyPage) {
                userId = CcpUtils.getUserId();
            }
            loadUserDetail();
        } else if (requestCode == 333) {
            openUserEdit();
        }
    }

    /**
     * Opens the edit screen with both raw JSON strings under request code 401. It does nothing
     * before loadUserDetail has stored them, when user_data could not be read from the response,
     * or when the fragment is detached.
     */
    private void openUserEdit() {
        if (!TextUtils.isEmpty(userDetailJson) && !TextUtils.isEmpty(userDataJson)) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), UserEditActivity.class);
                intent.putExtra("key_json", userDetailJson);
                intent.putExtra("key_user_json", userDataJson);
                startActivityForResult(intent, 401);
            }
        }
    }

    /**
     * Runs the user-detail, taste-catalogue and favorites-catalogue requests together through
     * jdeferred, with the loading dialog shown until all of them settle. Results keep the order
     * given to when: index 0 is the user detail, 1 the tastes and 2 the favorites. The user-detail
     * call gets 5 as its second argument on phones and 4 on tablets.
     */
    final void loadUserDetail() {
        showLoadingDialog();
        new AndroidDeferredManager()
        .when(() -> UserPageUtil.fetch(Api.userDetail(userId, !MyApplication.isTablet() ? 5 : 4)),
                () -> UserPageUtil.fetch(Api.userTastes()),
                () -> UserPageUtil.fetch(Api.myFavorites()))
        .fail(reject -> {
            // A failure on the own page stays silent when cached JSON exists, because
            // onActivityCreated has already bound that profile. Otherwise the error dialog offers
            // a retry that calls this method again.
            if (!isMyPage || TextUtils.isEmpty(UserPageUtil.getMyDetailJson())) {
                showNetworkErrorDialog(() -> loadUserDetail());
            }
        })
        .done(results -> {
            // Skips all binding if the fragment was detached while the requests ran; the always
            // handler still hides the loading dialog.
            if (isAdded()) {
                String result = (String) results.get(0).getResult();
                try {
                    // user_data is kept apart for the edit screen. If the member is missing, the
                    // exception leaves userDataJson as it was, so openUserEdit stays a no-op if it
                    // was never set.
                    userDataJson = new JSONObject(result).getString("user_data");
                } catch (JSONException e) {
                    // the edit screen stays unavailable without user data
                }
                String json = JsonUtil.extractResponse(result);
                userDetailJson = json;
                // Only the own page refreshes the cache that onActivityCreated and the failure
                // handler read.
                if (isMyPage) {
                    UserPageUtil.saveMyDetailJson(json);
                }
                userDetail = JsonUtil.fromJson(json, DetailUser.class);
                // userStatus sets at most one special flag: cp, family or tieup. Any other value,
                // such as creator, leaves all three as they were.
                if (!TextUtils.isEmpty(userDetail.userStatus)) {
                    if (userDetail.userStatus.equals("cp")) {
                        isCp = true;
                    } else if (userDetail.userStatus.equals("family")) {
                        isFamily = true;
                    } else if (userDetail.userStatus.equals("tieup")) {
                        isTieup = true;
                    }
                }
                // true lets bindUserDetail animate the scroll view in on another user's page; the
                // own page never animates.
                bindUserDetail(true);
                userTasteList = JsonUtil.fromJson(JsonUtil.extractResponse((String) results.get(1).getResult()),
                        ContentUserTasteList.class);
                // Called once after each catalogue is parsed. The first call binds tastes with
                // whatever favoriteList holds at that moment, and the second call, after
                // favoriteList is replaced, binds the new favorites.
                bindTastesAndFavorites();
                favoriteList = JsonUtil.fromJson(JsonUtil.extractResponse((String) results.get(2).getResult()),
                        ContentMyFavoriteList.class);
                bindTastesAndFavorites();
            }
        })
        .always((state, resolved, rejected) -> hideLoadingDialog());
    }

    /**
     * Rebuilds the whole visible page from userDetail. It can run many times: from the cache,
     * after a fetch, after sign-in and on tablet rotation. It therefore clears sectionContainer
     * and profileContainer before refilling them. toUser only decides whether the scroll view
     * animates in on another user's page.
     */
    private void bindUserDetail(boolean toUser) {
        bindMyPageButtons();
        if (isMyPage) {
            setUpActionBar(getString(R.string.mypage),
                    getFragmentManager().getBackStackEntryCount() != 0);
            followLayout.setVisibility(View.GONE);
            blockMenuButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            scrollButton.setVisibility(View.GONE);
        } else {
            setUpActionBar(userDetail.name, true);
            followLayout.setVisibility(View.VISIBLE);
            blockMenuButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            scrollButton.setVisibility(View.VISIBLE);
        }
        
        // Blocking needs a session, so signed-out viewers never see the block menu, whichever page
        // they are on.
        if(!CcpUtils.isLoggedIn()) {
            blockMenuButton.setVisibility(View.GONE);
        }
        
        // Loads the avatar through the shared Volley ImageLoader. A null bitmap, as the immediate
        // first callback can deliver before the download finishes, is replaced by the default user
        // icon. The bitmap is then shaped by UserPageUtil.toUserIcon to the header size. The
        // isAdded check skips callbacks that arrive after the fragment has left.
        MyApplication.getImageLoader().get(userDetail.image, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isAdded()) {
                    Bitmap bipmap = response.getBitmap();
                    if (bipmap == null) {
                        bipmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_icon);
                    }
                    bipmap = UserPageUtil.toUserIcon(bipmap, getResources().getDimensionPixelSize(R.dimen.home_top_user_image_size));
                    userImageView.setImageBitmap(bipmap);
                }
            }
        });
        nameView.setText(userDetail.name);
        // A non-empty pName is shown with an @ prefix, so "coco" becomes "@coco"; an empty one
        // clears the field.
        if (TextUtils.isEmpty(userDetail.pName)) {
            idView.setText("");
        } else {
            idView.setText("@" + userDetail.pName);
        }

        if (UserPageUtil.isEmptyText(userDetail.description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(userDetail.description);
        }
        
        countryImageView.setImageBitmap(UserPageUtil.getCountryFlag(userDetail.country));
        int genderStatus = userDetail.genderStatus;
        // genderStatus 1 shows the male icon and 2 the female icon. Any other value hides the icon
        // with INVISIBLE, which keeps its space in the row.
        if (genderStatus == 1) {
            genderImageView.setVisibility(View.VISIBLE);
            genderImageView.setImageResource(R.drawable.ic_gender_male);
        } else if (genderStatus == 2) {
            genderImageView.setVisibility(View.VISIBLE);
            genderImageView.setImageResource(R.drawable.ic_gender_female);
        } else {
            genderImageView.setVisibility(View.INVISIBLE);
        }

        View authorizedIcon = rootView.findViewById(R.id.user_authorize);
        // The authorized badge appears only when the user has a website url; tapping it opens the
        // profile popup.
        if(TextUtils.isEmpty(userDetail.url)){
            authorizedIcon.setVisibility(View.GONE);
        }else{
            authorizedIcon.setVisibility(View.VISIBLE);
        }
        authorizedIcon.setOnClickListener(this);
        
        // The request marker appears only on another user's page whose owner accepts icon or
        // wallpaper requests; INVISIBLE keeps its space.
        boolean showRequest = false;
        if (!isMyPage) {
            if (userDetail.iconRequest == 1 || userDetail.wpRequest == 1) {
                showRequest = true;
            }
        }

        rootView.findViewById(R.id.user_request_do_flag).setVisibility(showRequest ? View.VISIBLE : View.INVISIBLE);
        // Clearing first keeps repeated binds from stacking duplicate sections.
        if (sectionContainer.getChildCount() > 0) sectionContainer.removeAllViews();
        updateFollowButton();
        bindSnsAccounts();
        followLayout.setOnClickListener(this);
        blockMenuButton.setOnClickListener(this);
        // Without a cover image, the fallback background is picked by id modulo 5. User id 12
        // gives index 2, the third drawable.
        if (TextUtils.isEmpty(userDetail.coverImage)) {
            coverImageView.setBackgroundResource(coverBackgrounds[(int) userDetail.id % 5]);
        } else {
            coverImageView.setImageUrl(userDetail.coverImage, MyApplication.getImageLoader());
        }
        
        if (profileContainer.getChildCount() > 0) profileContainer.removeAllViews();
        // showUnlockAvatars is true when cocoppaplay has a large image, and showTapText when
        // androidIsReleased is 1. The full profile layout with the avatar pager is used when the
        // large image exists or this is the own page; every other case gets the simple layout.
        boolean showUnlockAvatars = userDetail.cocoppaplay != null && !TextUtils.isEmpty(userDetail.cocoppaplay.largeImage);
        boolean showTapText = userDetail.cocoppaplay != null && userDetail.cocoppaplay.androidIsReleased == 1;
        LinearLayout profileLayout;
        if (showUnlockAvatars || isMyPage) {
            profileLayout = (LinearLayout)inflater.inflate(R.layout.user_profile, null);
            View tapTextView = profileLayout.findViewById(R.id.user_change_profile_to_play_text);
            View tapIconView = profileLayout.findViewById(R.id.user_change_profile_to_play_icon);
            
            // The tap hint and its icon show only when there is no large image and
            // androidIsReleased is 1.
            if(showUnlockAvatars || !showTapText) {
                tapTextView.setVisibility(View.GONE);
                tapIconView.setVisibility(View.GONE);
            } else {
                // Moves the hint 10 px down and back. CycleInterpolator(3) makes three bobs in
                // each 1200 ms run, and the run repeats without end after a 400 ms offset.
                TranslateAnimation ant = new TranslateAnimation(0,0,0,10);
                ant.setDuration(1200);
                ant.setRepeatMode(Animation.RESTART);
                ant.setRepeatCount(Animation.INFINITE);
                ant.setStartTime(400);
                ant.setStartOffset(400);
                ant.setInterpolator(new CycleInterpolator(3));
                
                tapTextView.startAnimation(ant);
            }
            
            avatarPager = (AvatarViewPager)profileLayout.findViewById(R.id.manager_with_coco_pager);
            // With a large image, the pager shows the user's own avatar; otherwise it shows dummy
            // avatars and gets a null image.
            if(showUnlockAvatars)
                avatarPager.setAdapter(new AvatarPagerAdapter(getActivity(), avatarPager, AvatarPagerAdapter.AvatarMode.SHOW_USER_AVATAR, userDetail.cocoppaplay.largeImage));
            else
                avatarPager.setAdapter(new AvatarPagerAdapter(getActivity(), avatarPager, AvatarPagerAdapter.AvatarMode.SHOW_DUMMY_AVATARS, null));

            // The icon next to the hint forwards taps to the pager, so both reach the pager's
            // click handler below.
            View changeCocoPlayIcon = profileLayout.findViewById(R.id.user_change_profile_to_play_icon);
            changeCocoPlayIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    avatarPager.performClick();
                }
            });
            // Opens registedUrl in a separate task when some app handles its scheme, and otherwise
            // opens unregistUrl in the browser. The pager and the go-play button share this
            // handler.
            OnClickListener onClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isSchemeAvailable(getActivity(), userDetail.cocoppaplay.registedUrl)) {
                        Uri uri = Uri.parse(userDetail.cocoppaplay.registedUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userDetail.cocoppaplay.unregistUrl));
                        startActivity(intent);
                    }
                }
            };

            avatarPager.setOnClickListener(onClick);
            Button goPlayButton = (Button)profileLayout.findViewById(R.id.go_play_button);
            
            // On the own page with androidIsReleased 1, the label depends on whether a large image
            // exists. Every other case uses the generic play text.
            if(isMyPage && showTapText) {
                goPlayButton.setText(getResources().getString(showUnlockAvatars ? R.string.icon : R.string.set_as_profile_image));
            } else 
                goPlayButton.setText(getResources().getString(R.string.apoppa_go_with_play_text));
            goPlayButton.setOnClickListener(onClick);
        } else {
            profileLayout = (LinearLayout)inflater.inflate(R.layout.user_profile_simple, null);
        }

        // Looked up again on each bind in whichever profile layout was inflated; the null checks
        // further down allow a layout that lacks them.
        followListLayout = (LinearLayout)profileLayout.findViewById(R.id.user_follow_info);
        followerListLayout = (LinearLayout)profileLayout.findViewById(R.id.user_follower_info);
        followCountView = (TextView)profileLayout.findViewById(R.id.user_follow_count);
        followerCountView = (TextView)profileLayout.findViewById(R.id.user_follower_count);
        profileContainer.addView(profileLayout);
        profileContainer.setVisibility(View.VISIBLE);
        
        // Special accounts skip the regular sections. tieup gets a taller cover, a middle message
        // and plain grids, while cp and family get only a kisekae section.
        if(isCp || isTieup || isFamily) {
            if(isTieup) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_urge_info, 0);
                descriptionView.setPadding(0, FormatUtil.dpToPx(12), 0, FormatUtil.dpToPx(12));
                
                // set cover image height
                int h = MyApplication.getScreenWidth(getActivity()) * 448 / 640;
                coverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
                secondCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
                thirdCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
                headerLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
                
                coverImageView.setOnTouchListener(null);
                
                descriptionView.setMaxLines(5);
                descriptionView.setSingleLine(false);
                
                blockMenuButton.setVisibility(View.GONE);
                profileContainer.setVisibility(View.GONE);
                scrollButton.setVisibility(View.GONE);
                
                // The middle message appears only for tieup accounts and only when the text is
                // non-empty.
                if (TextUtils.isEmpty(userDetail.middleMessage)) {
                    middleMessageView.setVisibility(View.GONE);
                } else {
                    middleMessageView.setVisibility(View.VISIBLE);
                    middleMessageView.setText(userDetail.middleMessage);
                }
                
                // Grids are added in the order hs, wallpaper, icons. The last argument is the type
                // code that addMaterialGrid and openSearchList share: 0 hs, 2 wallpaper, 1 icon.
                addMaterialGrid(userDetail.hss, userDetail.hsCount, getString(R.string.coco_message_hs), 0);
                addMaterialGrid(userDetail.wps, userDetail.wpCount, getString(R.string.coco_message_wallpaper), 2);
                addMaterialGrid(userDetail.icons, userDetail.iconCount, getString(R.string.coco_message_icon), 1);
            } else {
                profileContainer.setVisibility(View.GONE);
                scrollButton.setVisibility(View.GONE);
                // Each item is tagged kisekae before the section copies it. Index 5 makes the more
                // link open KisekaeListFragment and makes a tapped item open
                // KisekaeDetailFragment.
                if(userDetail.kisekaes!=null) {
                    for(DetailUser.Item item : userDetail.kisekaes) {
                        item.type = "kisekae";
                    }
                }
                addMaterialSection(getString(R.string.li_my_kisekae), userDetail.kisekaes, "hs", 5);
            }
        } else {
            if(followCountView != null){
                followCountView.setText(FormatUtil.formatCount(userDetail.followCount));
            }
            if(followerCountView != null){
                followerCountView.setText(FormatUtil.formatCount(userDetail.followerCount));
            }
            // The follow and follower lists open only when their count is above zero; with zero
            // the layout is made non-clickable.
            if (followListLayout != null) {
                if(userDetail.followCount > 0){
                    followListLayout.setOnClickListener(this);
                }else{
                    followListLayout.setClickable(false);
                }
            }
            if (followerListLayout != null) {
                if(userDetail.followerCount > 0){
                    followerListLayout.setOnClickListener(this);
                }else{
                    followerListLayout.setClickable(false);
                }
            }
            bindTastesAndFavorites();
            // Only the first myboard entry is shown. The title row, the action area and the
            // counters all open the full MyBoardListActivity list, with no id on the own page and
            // with userId otherwise.
            ArrayList<MyboardList.Myboard> myboard = userDetail.myboard;
            if (myboard != null && myboard.size() != 0) {
                final MyboardList.Myboard myboardDetail = myboard.get(0);
                // The entry is stamped with this page's user id before it goes to the comment
                // fragment.
                myboardDetail.userId = userId;
                LinearLayout myBoardSectionHeader = (LinearLayout)inflater.inflate(R.layout.user_profile_section_header, null);
                ((TextView)myBoardSectionHeader.findViewById(R.id.user_page_section_title)).setText(getString(R.string.my_board));
                ((LinearLayout)myBoardSectionHeader.findViewById(R.id.user_page_section_title_roller)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMyPage) {
                            startActivity(MyBoardListActivity.init());
                        } else {
                            startActivity(MyBoardListActivity.init(userId));
                        }
                    }
                });
                LinearLayout mySectionContainer = (LinearLayout)myBoardSectionHeader.findViewById(R.id.user_page_section_action_container);
                mySectionContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMyPage) {
                            startActivity(MyBoardListActivity.init());
                        } else {
                            startActivity(MyBoardListActivity.init(userId));
                        }
                    }
                });
                LinearLayout info = (LinearLayout)inflater.inflate(R.layout.myboard_item, null);
                info.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                ((TextView) info.findViewById(R.id.user_board_text)).setText(myboardDetail.comment);
                ((TextView) info.findViewById(R.id.user_board_date)).setText(DateFormatUtil.format(myboardDetail.date));

                final TextView goodCountView = (TextView)info.findViewById(R.id.user_board_good_button);
                goodCountView.setText(FormatUtil.formatCount(myboardDetail.goodCount));
                // A good count above zero turns the counter red and enables it.
                if (myboardDetail.goodCount > 0) {
                    goodCountView.setTextColor(getResources().getColor(R.color.text_red));
                    goodCountView.setEnabled(true);
                }
                goodCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMyPage) {
                            startActivity(MyBoardListActivity.init());
                        } else {
                            startActivity(MyBoardListActivity.init(userId));
                        }
                    }
                });
                
                TextView commentCountView = (TextView)info.findViewById(R.id.user_board_comment_button);
                commentCountView.setText(FormatUtil.formatCount(myboardDetail.commentCount));
                // The comment counter opens the list only when there are comments; with zero it
                // gets no listener.
                if (myboardDetail.commentCount > 0) {
                    commentCountView.setTextColor(getResources().getColor(R.color.text_red));
                    commentCountView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMyPage) {
                                startActivity(MyBoardListActivity.init());
                            } else {
                                startActivity(MyBoardListActivity.init(userId));
                            }
                        }
                    });
                }
                CCMaterialImageView materialImage = (CCMaterialImageView)info.findViewById(R.id.user_board_material_image);
                // The material thumbnail appears only when the entry names a material image, and
                // its builder carries the type, id and kisekae flag.
                if (!TextUtils.isEmpty(myboardDetail.materialImage)) {
                    materialImage.setVisibility(View.VISIBLE);
                    CCMaterialImageView.Builder materialInfo = new CCMaterialImageView.Builder(CCMaterialImageView.MaterialType.of(myboardDetail.materialType), myboardDetail.materialId, myboardDetail.materialImage);
                    materialInfo.kisekaeFlg = myboardDetail.kisekaeFlg;
                    materialImage.setBuilder(materialInfo);
                }
                
                final ImageView infoGoodButton = (ImageView)info.findViewById(R.id.user_board_good_image);
                infoGoodButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Needs a session. Each tap flips isGood and moves goodCount by one on the
                        // local entry: a not-good entry with 4 becomes good with 5, and the next
                        // tap goes back to 4. The icon and the shared counter view are redrawn.
                        if (!isLogined()) {
                            return;
                        }
                        boolean good = myboardDetail.isGood != 1;
                        myboardDetail.isGood = good ? 1 : 0;
                        myboardDetail.goodCount += good ? 1 : -1;
                        infoGoodButton.setImageResource(good ? R.drawable.ic_news_good_on : R.drawable.ic_news_good_off);
                        goodCountView.setText(FormatUtil.formatCount(myboardDetail.goodCount));
                    }
                });
                if (myboardDetail.isGood == 1) {
                    infoGoodButton.setImageResource(R.drawable.ic_news_good_on);
                } else {
                    infoGoodButton.setImageResource(R.drawable.ic_news_good_off);
                }

                ((ImageView)info.findViewById(R.id.user_board_comment_image)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextFragment(MyBoardCommentFragment.init(myboardDetail));
                    }
                });

                ((ImageView)info.findViewById(R.id.share_image)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the entry's comment as plain text through the system chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, myboardDetail.comment);
                        startActivity(Intent.createChooser(intent, null));
                    }
                });
                
                mySectionContainer.addView(info);
                sectionContainer.addView(myBoardSectionHeader);
            } else if (isMyPage) {
                CocoPPaAccordionView accordion = new CocoPPaAccordionView(getActivity());
                accordion.setDefaultContent(getString(R.string.my_coco_message), getString(R.string.no_reg_coco_message), getString(R.string.want_coco_message_urge), "",
                    new CocoPPaAccordionView.HeaderListener() {

                        @Override
                        public void onClickAnchor(int mode) {
                            startActivity(MyBoardListActivity.init());
                        }

                    });
                accordion.setAccordionEnaled(false);
                sectionContainer.addView(accordion);
                LinearLayout divider = new LinearLayout(getActivity());
                divider.setLayoutParams(new LinearLayout.LayoutParams(-1, FormatUtil.dpToPx(1)));
                divider.setBackgroundColor(getResources().getColor(R.color.divider));
                sectionContainer.addView(divider);
            }

            if (userDetail != null) {
                // The request section appears when any of iconRequest, wpRequest or requestCount
                // is nonzero. The title row and the request block share one listener that opens
                // RequestMaterialActivity. The count is visible only on the own page.
                if (userDetail.iconRequest + userDetail.wpRequest + userDetail.requestCount != 0) {
                    LinearLayout parentLayout = (LinearLayout)inflater.inflate(R.layout.user_profile_section_header, null);
                    ((TextView)parentLayout.findViewById(R.id.user_page_section_title)).setText(getString(R.string.material_request_title));
    
                    OnClickListener listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = RequestMaterialActivity.init(getActivity(), userDetail, isMyPage);
                            startActivity(intent);
                        }
                    };
    
                    LinearLayout parent = (LinearLayout)parentLayout.findViewById(R.id.user_page_section_title_roller);
                    parent.setOnClickListener(listener);
    
                    RelativeLayout requestLayout = (RelativeLayout)inflater.inflate(R.layout.user_request_header, null);
                    requestLayout.setOnClickListener(listener);
                    TextView headerTitle = (TextView)requestLayout.findViewById(R.id.user_request_header);
                    headerTitle.setText(userDetail.requestHeader);
                    ((CCTranslateImageView)requestLayout.findViewById(R.id.my_board_translate_button)).setBuilder(new CCTranslateImageView.Builder(userDetail.requestHeader));
                    TextView requestCountView = (TextView)requestLayout.findViewById(R.id.user_board_comment_button);
                    requestCountView.setText(Integer.toString(userDetail.requestCount));
                    requestCountView.setVisibility(isMyPage ? View.VISIBLE : View.INVISIBLE);
                    ((LinearLayout)parentLayout.findViewById(R.id.user_page_section_action_container)).addView(requestLayout);
                    sectionContainer.addView(parentLayout);
                }
            }
            // Creators see checkboxes on their own page for accepting icon and wallpaper requests.
            // Each RequestCheckListener is keyed by icon or wp and starts from the current flags.
            if(isMyPage && "creator".equals(userDetail.userStatus)) {
                View meterialReqeust = inflater.inflate(R.layout.meterial_request_layout, null);
                sectionContainer.addView(meterialReqeust);
                
                CheckBox iconRequestCheck = (CheckBox)meterialReqeust.findViewById(R.id.cb_icon_req);
                iconRequestCheck.setChecked(userDetail.iconRequest == 1);
                iconRequestCheck.setOnCheckedChangeListener(new RequestCheckListener(getActivity(), "icon"));
                
                CheckBox wpRequestCheck = (CheckBox)meterialReqeust.findViewById(R.id.cb_wp_req);
                wpRequestCheck.setChecked(userDetail.wpRequest == 1);
                wpRequestCheck.setOnCheckedChangeListener(new RequestCheckListener(getActivity(), "wp"));

                meterialReqeust.findViewById(R.id.btn_conditions_detail).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = RequestConditionActivity.init(getActivity(), userDetail, isMyPage);
                        startActivity(intent);
                    }
                });
            }

            // hs
            View hsSectionView = addMaterialSection(sectionTitles[0][isMyPage ? 0 : 1], userDetail.hss, "hs", 0);
            // These ids are the anchors the scroll button searches. addMaterialSection returns
            // null when it built no material strip, so an id is only set on a real section.
            if(hsSectionView != null) hsSectionView.setId(1002);
            // icon
            View iconSectionView = addMaterialSection(sectionTitles[1][isMyPage ? 0 : 1], userDetail.icons, "icon", 1);
            if(iconSectionView != null) iconSectionView.setId(1001);
            // Wallpaper
            View wallpaperSectionView = addMaterialSection(sectionTitles[2][isMyPage ? 0 : 1], userDetail.wps, "wp", 2);
            if(wallpaperSectionView != null) wallpaperSectionView.setId(1003);

            // Likes appear on any page that has some, and as a prompt on an empty own page.
            // Downloads are added only on the own page.
            addMaterialSection(getString(R.string.li_my_like), userDetail.goodMaterial, "material", 3);
            if (isMyPage) {
                addMaterialSection(getString(R.string.li_my_download), userDetail.downloadMaterial, "material", 4);
            }
        }

        // The page is shown only now, after every section has been added.
        scrollView.setVisibility(View.VISIBLE);
        if (toUser && !isMyPage)
            setInAnimation(scrollView);
        if (CcpUtils.isLoggedIn()) {
            // The mypage coach mark shows for a signed-in own page until its flag is set. The flag
            // is stored only in portrait, so a showing in landscape repeats on the next bind. Any
            // exception from showing the dialog is ignored.
            if (!MyApplication.getPreferences().getBoolean("v7_coach_mypage", false) && isMyPage) {
                try {
                    new CoachMarkDialog(getActivity(), R.layout.overlay_coach_mypage).show();
                    if (!MyApplication.isLandscape()) {
                        MyApplication.getPreferences().edit().putBoolean("v7_coach_mypage", true).commit();
                    }
                } catch (Exception e) {
                    // the coach mark is optional
                }
            }
        }
    }
    
    /**
     * Static title table filled in onCreate and shared by every instance of the page.
     */
    private static String[][] sectionTitles = new String[3][2];
    
    /**
     * On another user's page, phones clear the menu and tablets leave it as it is. The own page
     * uses the base fragment's menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(!isMyPage) {
            if (!MyApplication.isTablet()) {
                menu.clear();
            }
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * A kisekae flag of 1 routes to the kisekae parts screen for an icon; any other value opens
     * the icon detail.
     */
    private void openMaterialPage(long materialId, int kisekaeFlg) {
        if(kisekaeFlg == 1){ //kisekae
            nextFragment(KisekaePartsFragment.newInstance("icon", materialId, true));
        } else {
            nextFragment(IconDetailFragment.newInstance(materialId));
        }
    }

    /**
     * Same routing as openMaterialPage, for wallpapers.
     */
    void openWallpaperPage(long materialId, int kisekaeFlg) {
        if(kisekaeFlg == 1){ //kisekae
            nextFragment(KisekaePartsFragment.newInstance("wp", materialId, true));
        } else {
            nextFragment(WallpaperDetailFragment.newInstance(materialId));
        }
    }

    void openHsPage(long materialId) {
        nextFragment(HsDetailFragment.newInstance(materialId));
    }

    /**
     * Maps a section type code to its full list: 0 hs, 1 icons, 2 wallpapers, 3
     * FolderSearchFragment, 4 downloads and 5 kisekae. Other codes do nothing. The own-page
     * arguments become "1" or 1 when userId is the signed-in user, and "0" or 0 otherwise.
     */
    private void openSearchList(int type) {
        switch (type) {
            case 0:
                SearchContent content = new SearchContent();
                nextFragment(BaseListFragment
                        .initHs(content, "custom",
                                userId, -1, -1, userId == CcpUtils.getUserId() ? "1" : "0", "approved",
                                userId == CcpUtils.getUserId() ? 1:0, getString(R.string.li_title_list_all),
                                true, false, false, ""));
                break;
            case 1:
                content = new SearchContent();
                nextFragment(BaseListFragment
                        .initIcon(content, userId, -1,
                                -1, -1, -1,
                                "all", -1, "approved",
                                userId == CcpUtils.getUserId() ? 1:0, getString(R.string.li_title_list_all),
                                true, false, false));
                break;
            case 2:
                content = new SearchContent();
                nextFragment(BaseListFragment
                        .initWp(content, userId, -1,
                                -1, -1, -1,
                                "all", -1, "approved",
                                userId == CcpUtils.getUserId() ? 1:0, getString(R.string.li_title_list_all),
                                true, false, false));
                break;
            case 3:
                nextFragment(FolderSearchFragment.init(userId));
                break;
            case 4:
                nextFragment(DownloadListFragment.newInstance(userId, "icon"));
                break;
            case 5:
                nextFragment(KisekaeListFragment.newInstance(userId, true));
                break;
            default:
                break;
        }
    }

    /**
     * One handler for the header and profile views. Views are told apart by reference, except the
     * popup branch, which matches by view id so any header SNS icon counts.
     */
    @Override
    public void onClick(View v) {
        if(v == blockMenuButton){
            if (CcpUtils.isLoggedIn()) {
                // Alert receives the current block state. On success the state is flipped locally
                // and the follow button switches between follow and unblock.
                new Alert(getActivity(), "user", userId, userDetail.isBlock == 1, new Alert.ResultListener() {

                    @Override
                    public void onResult(Boolean isSuccess) {
                        if (isSuccess) {
                            userDetail.isBlock = userDetail.isBlock == 1 ? 0 : 1;
                            updateFollowButton();
                        }
                    }

                });
            }
        }else if(v == followLayout){
            if(isLogined()){
                // Disabled until a response arrives, so a second tap cannot send another request.
                // updateFollowButton re-enables it after a response, and the unblock error
                // callback also re-enables it.
                followLayout.setEnabled(false);
                if(userDetail.isBlock == 1){
                    new UnblockUserRequest(getActivity(), true, "", userDetail.id, new UnblockUserRequest.UnblockResponseListener(){
                        @Override
                        public void onRegResponse(ContentFollowee followee) {
                            // Unblocking sets isBlock to 0 even if the fragment has left; the
                            // button is redrawn only while the fragment is attached.
                            userDetail.isBlock = 0;
                            if (isAdded()) {
                                updateFollowButton();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            followLayout.setEnabled(true);
                        }

                    }).excute();
                }else{
                    // doFollowUnfollow receives the current state. The callback stores the new
                    // state and moves followerCount by one only while the follower counter is on
                    // screen: 10 becomes 11 after a follow and 9 after an unfollow.
                    doFollowUnfollow(userDetail.isFollow == 1, userDetail.id, new FollowClickListener() {
                        @Override
                        public void onResponse(Boolean isFollow) {
                            userDetail.isFollow = isFollow?1:0;
                            if(followerCountView != null) {
                                if (isFollow) {
                                    userDetail.followerCount++;
                                } else {
                                    userDetail.followerCount--;
                                }
                                followerCountView.setText(FormatUtil.formatCount(userDetail.followerCount));
                            }
                            updateFollowButton();
                        }
                    }, "userpage");
                }
            }
        }else if(v == followListLayout){
            // Opens FollowListFragment with target type follow and this page's id; the page-view
            // name depends on whether the id is the signed-in user's.
            long userId = this.userId;
            Bundle args = new Bundle();
            args.putString("_args_target_type_", "follow");
            args.putLong("_args_target_id_", userId);
            FollowListFragment df = new FollowListFragment();
            df.setArguments(args);
            
            if (CcpUtils.getUserId() == userId) {
                AnalyticsTracker.sendPageView("pv_mypage_followlist");
            } else {
                AnalyticsTracker.sendPageView("pv_userpage_followlist");
            }
            
            nextFragment(df);
        }else if(v == followerListLayout){
            // Same as the follow list, with target type follower.
            long userId = this.userId;
            Bundle args = new Bundle();
            args.putString("_args_target_type_", "follower");
            args.putLong("_args_target_id_", userId);
            FollowListFragment df = new FollowListFragment();
            df.setArguments(args);
            
            if (CcpUtils.getUserId() == userId) {
                AnalyticsTracker.sendPageView("pv_mypage_followerlist");
            } else {
                AnalyticsTracker.sendPageView("pv_userpage_followerlist");
            }
            
            nextFragment(df);
        } else if (v == userImageView) {
            // Opens the enlarged avatar with the image url, name and pName.
            startActivity(UserImageExpansionActivity.init(getActivity(), userDetail.image, userDetail.name, userDetail.pName));
        } else if (v == descriptionView || v.getId() == R.id.layout_user_tastes_favorites 
        		|| v.getId() == R.id.user_authorize || snsViewIds.containsValue(v.getId())) {
            // Shows the full profile popup, which reads this page's current data.
            new UserPopupDialogFragment().show(getFragmentManager(), "");
        }
    }
    
    /**
     * Dialog with the full profile: description with a translate button, every favorite, tastes,
     * and each open SNS account plus the website as links. As an inner class it reads the
     * enclosing page's userDetail, userTasteList, favoriteList and inflater directly, so it must
     * only be shown after userDetail is bound.
     */
    class UserPopupDialogFragment extends BaseDialogFragment {

        @InjectView(R.id.user_profile_image)
        ImageView mUserImageView;
        @InjectView(R.id.user_name)
        TextView mUserNameView;
        @InjectView(R.id.user_id)
        TextView mUserIdView;
        @InjectView(R.id.user_country_image)
        ImageView mUserCountryImageView;
        @InjectView(R.id.user_gender_image)
        ImageView mUserGenderImageView;
        @InjectView(R.id.description)
        TextView mDescriptionView;
        @InjectView(R.id.user_datas_divider)
        View mUserDataDivider;
        @InjectView(R.id.layout_user_tastes_favorites)
        View mTastesFavoritesLayout;
        @InjectView(R.id.layout_user_tastes)
        View mUserTastesLayout;
        @InjectView(R.id.my_tastes)
        CCUserTastesLayout mUserTastesView;
        @InjectView(R.id.layout_user_favorites)
        View mMyFavoritesLayout;
        @InjectViews({R.id.my_favorite1_name, R.id.my_favorite2_name, R.id.my_favorite3_name})
        TextView[] mMyFavoritesLabels;
        @InjectViews({R.id.my_favorite1_content, R.id.my_favorite2_content, R.id.my_favorite3_content})
        TextView[] mMyFavoritesContents;
        @InjectView(R.id.tastes_favorite_top_divider)
        View mTastesFavoritesDivider;
        @InjectView(R.id.user_page_sns_container)
        WrapLayout mSnsLayout;
        @InjectView(R.id.my_board_translate_button)
        CCTranslateImageView mCCcTranslateImageView;

        @Override
        public int setLayoutFile() {
            return R.layout.dialog_user_data;
        }

        /**
         * The dialog's button simply closes it.
         */
        @OnClick(R.id.user_data_reg_do_button)
        void onClickDelete() {
            dismiss();
        }
        @Override
        public void onCreateDialogMain(Dialog dialog) {
            // Binds the annotated fields from the dialog's views; this must run before any of them
            // is touched.
            ButterKnife.inject(this, dialog);

            final UserPopupDialogFragment popup = UserPopupDialogFragment.this;
            // Loads the avatar the same way the page header does, checking the dialog's own
            // isAdded before using its resources.
            MyApplication.getImageLoader().get(userDetail.image, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (popup.isAdded()) {
                        Bitmap bipmap = response.getBitmap();
                        if (bipmap == null) {
                            bipmap = BitmapFactory.decodeResource(popup.getResources(), R.drawable.user_icon);
                        }
                        bipmap = UserPageUtil.toUserIcon(bipmap, popup.getResources().getDimensionPixelSize(R.dimen.home_top_user_image_size));
                        mUserImageView.setImageBitmap(bipmap);
                    }
                }
            });
            mUserNameView.setText(userDetail.name);
            if (TextUtils.isEmpty(userDetail.pName)) {
                mUserIdView.setText("");
            } else {
                mUserIdView.setText("@" + userDetail.pName);
            }

            // Without a description, both the text and its translate button are hidden.
            if (UserPageUtil.isEmptyText(userDetail.description)) {
                mDescriptionView.setVisibility(View.GONE);
                mCCcTranslateImageView.setVisibility(View.GONE);
            } else {
                mDescriptionView.setText(userDetail.description);
                mCCcTranslateImageView.setBuilder(new CCTranslateImageView.Builder(userDetail.description));
            }
            
            mUserCountryImageView.setImageBitmap(UserPageUtil.getCountryFlag(userDetail.country));
            int genderStatus = userDetail.genderStatus;
            if (genderStatus == 1) {
                mUserGenderImageView.setVisibility(View.VISIBLE);
                mUserGenderImageView.setImageResource(R.drawable.ic_gender_male);
            } else if (genderStatus == 2) {
                mUserGenderImageView.setVisibility(View.VISIBLE);
                mUserGenderImageView.setImageResource(R.drawable.ic_gender_female);
            } else {
                mUserGenderImageView.setVisibility(View.INVISIBLE);
            }

            // Builds the selected tastes exactly as bindTastesAndFavorites does for the page,
            // three per row and not selectable.
            List<CCUserTastesLayout.Taste> userTastes = new ArrayList<CCUserTastesLayout.Taste>();
            if (userTasteList != null) {
                for (final ContentUserTaste taste : userTasteList.list) {
                    final boolean selected = userDetail.userTastes.contains(taste.id);
                    if (selected) {
                        userTastes.add(new CCUserTastesLayout.Taste() {
                            {
                                id = taste.id;
                                name = taste.name;
                                checked = selected;
                            }
                        });
                    }
                }
            }
            
            if (userTastes.size() > 0) {
                mUserTastesLayout.setVisibility(View.VISIBLE);
                CCUserTastesLayout.Builder builder = new CCUserTastesLayout.Builder(userTastes).setColumnCount(3).setSelectable(false).setCompact(true);
                mUserTastesView.setBuilder(builder);
            }
            // The page shows only the first favorite, but the dialog fills one label and content
            // slot per favorite. Each label is named from the catalogue entry with the same id.
            if (favoriteList != null) {
                if (userDetail.favorites.size() > 0) {
                    mMyFavoritesLayout.setVisibility(View.VISIBLE);
                }
                int num = userDetail.favorites.size();
                for (int i = 0; i < num; i++) {
                    ContentMyFavorite f = userDetail.favorites.get(i);
                    
                    mMyFavoritesLabels[i].setVisibility(View.VISIBLE);
                    for (ContentMyFavorite tf : favoriteList.list) {
                        if (f.id == tf.id) {
                            mMyFavoritesLabels[i].setText(String.format(getResources().getString(R.string.my_favorite_name), tf.name));
                        }
                    }
                    mMyFavoritesContents[i].setVisibility(View.VISIBLE);
                    mMyFavoritesContents[i].setText(f.content);
                }
            }
            // The tastes and favorites block and its divider are shown when either part is
            // visible.
            if (mUserTastesLayout.getVisibility() == View.VISIBLE || mMyFavoritesLayout.getVisibility() == View.VISIBLE) {
                mTastesFavoritesLayout.setVisibility(View.VISIBLE);
                mTastesFavoritesDivider.setVisibility(View.VISIBLE);
            } else {
                mTastesFavoritesLayout.setVisibility(View.GONE);
                mTastesFavoritesDivider.setVisibility(View.GONE);
            }
            
            // SNS rows get ids counting up from 1, continuing for the website row below. Only
            // accounts with isOpen 1 are listed.
            int id = 1;
            if (userDetail.accounts != null && userDetail.accounts.list != null) {
                for (final Accounts.Account account : userDetail.accounts.list) {
                    account.type.equals("google");
                    if (account.isOpen == 1) {
                        View accountView = inflater.inflate(R.layout.user_profile_sns_item, null);
                        ImageView itemIcon = (ImageView)accountView.findViewById(R.id.user_page_sns_icon);
                        // The row icon is picked by account type; an unlisted type keeps the
                        // layout's default icon.
                        switch (account.type) {
                        case "twitter":
                            itemIcon.setImageResource(R.drawable.sns_twitter);
                            break;
                        case "facebook":
                            itemIcon.setImageResource(R.drawable.sns_facebook);
                            break;
                        case "tencent":
                            itemIcon.setImageResource(R.drawable.sns_tencent);
                            break;
                        case "google":
                            itemIcon.setImageResource(R.drawable.sns_google);
                            break;
                        case "play":
                            itemIcon.setImageResource(R.drawable.sns_gp);
                            break;
                        case "amazon":
                            itemIcon.setImageResource(R.drawable.sns_amazon);
                            break;
                        default:
                            break;
                        }
                        ((TextView)accountView.findViewById(R.id.user_page_sns_name)).setText(account.snsName);
                        accountView.setId(id++);
                        mSnsLayout.addView(accountView);
                        accountView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For the facebook type, the app profile opens when getPackageInfo
                                // finds the app, and the site's home page opens when the lookup
                                // throws. twitter and tencent build a web URL from snsName, google
                                // from snsId, and play uses the same registedUrl or unregistUrl
                                // choice as the profile pager, without the task flags.
                                if (account.type.equals("facebook")) {
                                    try {
                                        getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + account.snsId)));
                                    } catch (Exception e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
                                    }
                                } else if(account.type.equals("twitter")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + account.snsName)));
                                } else if(account.type.equals("tencent")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.qq.com/" + account.snsName)));
                                } else if(account.type.equals("google")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/" + account.snsId + "/about")));
                                } else if(account.type.equals("play")) {
                                    if (AppUtil.isSchemeAvailable(getActivity(), getUserPage().userDetail.cocoppaplay.registedUrl)) {
                                        Uri uri = Uri.parse(getUserPage().userDetail.cocoppaplay.registedUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUserPage().userDetail.cocoppaplay.unregistUrl));
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                }
            }
            
            // A website url adds one more row with its own icon, opening the url when tapped.
            if (!TextUtils.isEmpty(userDetail.url)) {
                View accountView = inflater.inflate(R.layout.user_profile_sns_item, null);
                ImageView itemIcon = (ImageView)accountView.findViewById(R.id.user_page_sns_icon);
                itemIcon.setImageResource(R.drawable.ico_allow);
                ((TextView)accountView.findViewById(R.id.user_page_sns_name)).setText(userDetail.url);
                accountView.setId(id++);
                mSnsLayout.addView(accountView);
                accountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no activity can open the url, startActivity throws and the tap is
                        // ignored.
                        try {
                            Uri uri = Uri.parse(getUserPage().userDetail.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            // no activity can open the link
                        }
                    }
                });
            }

            // With no SNS rows, one divider is hidden: the tastes and favorites divider when that
            // block is shown, otherwise the user data divider.
            if(mSnsLayout.getChildCount() == 0) {
                if (mTastesFavoritesLayout.getVisibility() == View.VISIBLE) {
                    mTastesFavoritesDivider.setVisibility(View.GONE);
                } else {
                    mUserDataDivider.setVisibility(View.GONE);
                }
            }
        }
        
        /**
         * Gives the dialog's listeners the enclosing page.
         */
        final UserPageFragment getUserPage() {
            return UserPageFragment.this;
        }
    }

    /**
     * Hides all six header SNS icons, then shows and wires those whose account has isOpen 1. Each
     * open account's type must be a key of snsViewIds for its view to be found.
     */
    private void bindSnsAccounts() {
        for (Integer viewId : snsViewIds.values()) {
            rootView.findViewById(viewId).setVisibility(View.GONE);
        }
        if (userDetail.accounts != null && userDetail.accounts.list != null) {
            for (Accounts.Account account : userDetail.accounts.list) {
                account.type.equals("google");
                if (account.isOpen == 1) {
                    View snsView = rootView.findViewById(snsViewIds.get(account.type));
                    snsView.setVisibility(View.VISIBLE);
                    snsView.setOnClickListener(this);
                }
            }
        }
    }
    
    /**
     * Does nothing when signed out. A follow state held by MyApplication that is zero or more
     * overrides the server's isFollow; a negative value leaves it unchanged. A blocked user gets
     * an unblock button instead of follow or unfollow.
     */
    final void updateFollowButton() {
        if(CcpUtils.isLoggedIn()) {
            if (MyApplication.getFollowState(userDetail.id) >= 0) {
                userDetail.isFollow = MyApplication.getFollowState(userDetail.id);
            }
            followLayout.setEnabled(true);
            if (userDetail.isBlock == 1) {
                followLayout.setBackgroundResource(R.drawable.btn_unregister_on);
                followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_arrows, 0, 0, 0);
                followText.setTextColor(getResources().getColor(R.color.comment_user_name_text));
                followText.setText(getString(R.string.title_unblock));
            } else {
                AppUtil.setFollowButtonState(userDetail.isFollow == 1, followLayout, followText);
            }
        }
    }

    /**
     * Binds the page's tastes and first favorite, then shows the shared block and divider when
     * either part is visible. Safe to call repeatedly; each call rebuilds from the current
     * catalogues.
     */
    final void bindTastesAndFavorites() {
        if (userTasteList != null) {
            List<CCUserTastesLayout.Taste> userTastes = new ArrayList<CCUserTastesLayout.Taste>();
            for (final ContentUserTaste taste : userTasteList.list) {
                // userTastes holds the ids the user picked. Only catalogue entries with those ids
                // are shown, in catalogue order, three per row and not selectable.
                final boolean selected = userDetail.userTastes.contains(taste.id);
                if (selected) {
                    userTastes.add(new CCUserTastesLayout.Taste() {
                        {
                            id = taste.id;
                            name = taste.name;
                            checked = selected;
                        }
                    });
                }
            }
            if (userTastes.size() > 0) {
                tastesLayout.setVisibility(View.VISIBLE);
                CCUserTastesLayout.Builder builder = new CCUserTastesLayout.Builder(userTastes).setColumnCount(3).setSelectable(false).setCompact(true);
                tastesView.setBuilder(builder);
            }
        }
        
        // The page shows only the first favorite. Its label comes from the catalogue entry with
        // the same id and keeps its previous text if none matches.
        if (favoriteList != null && userDetail.favorites.size() > 0) {
            ContentMyFavorite userFavorite = userDetail.favorites.get(0);
            favoritesLayout.setVisibility(View.VISIBLE);
            for (ContentMyFavorite f : favoriteList.list) {
                if (userFavorite.id == f.id) {
                    favoriteNameView.setText(String.format(getResources().getString(R.string.my_favorite_name), f.name));
                }
            }
            favoriteContentView.setText(userFavorite.content);
        }
        
        // Visibility is only ever set to VISIBLE above, so once shown the block stays shown on
        // later calls.
        if (tastesLayout.getVisibility() == View.VISIBLE || favoritesLayout.getVisibility() == View.VISIBLE) {
            tastesFavoritesLayout.setVisibility(View.VISIBLE);
            tastesFavoritesDivider.setVisibility(View.VISIBLE);
        } else {
            tastesFavoritesLayout.setVisibility(View.GONE);
            tastesFavoritesDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a titled grid section for tieup pages and does nothing for a null or empty list. The
     * grid's height is set explicitly from the row count, so all rows are laid out inside the
     * page's scroll view.
     */
    private void addMaterialGrid(ArrayList<DetailUser.Item> materials, int materialCount, String tv, final int type) {
        if (materials == null || materials.size() == 0)
            return;
        LinearLayout materialSection = (LinearLayout)inflater.inflate(R.layout.section_material_part, null);

        ((TextView)materialSection.findViewById(R.id.user_page_section_title)).setText(tv);
        // The list link is active when the total count is over 16 for icons (type 1), or over 4
        // for hs (0) and wallpapers (2); otherwise the link button is hidden.
        if ((type==1&&materialCount>16)||((type==2||type==0)&&materialCount>4)) {
            materialSection.findViewById(R.id.user_page_section_title_roller).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchList(type);
                }
            });
        } else {
            materialSection.findViewById(R.id.to_list_button).setVisibility(View.GONE);
        }
        GridView materialGrid = (GridView)materialSection.findViewById(R.id.material_grid_view);
        LinearLayout.LayoutParams gLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows for four per row for icons and two otherwise, rounded up. For example, 9 icons give
        // 2 + 1 = 3 rows.
        int perRow = type == 1 ? 4 : 2;
        int rCount = materials.size() / perRow + (materials.size() % perRow == 0 ? 0 : 1);
        if (type == 1) {
            materialGrid.setNumColumns(4);
            // Icon grid height is the row count times the icon row height, plus 8 dp above,
            // between and below the rows. Three rows give three row heights plus four 8 dp gaps.
            gLayoutParams.height = getResources().getDimensionPixelSize(
            		R.dimen.icon_grid_height) * rCount + FormatUtil.dpToPx(8) * (rCount + 1);
        } else if (type == 2 || type == 0) {
        	// The first item's image height sets the tile height for the whole grid. 2000 keeps a
        	// 1:1 ratio with media_grid_default_height, while 960, 1136 and every other value are
        	// divided by 640. With a 100 px default, a 1136 item gives 100 * 1136 / 640 = 177 px
        	// after integer division.
        	int ih = materials.get(0).imgHeight;
            switch (ih) {
            case 960:
                ih = 640;
                break;
            case 2000:
                ih = 2000;
                break;
            case 1136:
                ih = 640;
                break;
            default:
                ih = 640;
                break;
            }
            int h = getResources().getDimensionPixelSize(R.dimen.media_grid_default_height) * materials.get(0).imgHeight / ih;
            
            materialGrid.setNumColumns(2);
            
            // Hs and wallpaper grid height is rows times tile height, plus 16 dp, plus 8 dp
            // between rows. Three rows of 177 px give 531 px plus 16 dp plus 16 dp.
            gLayoutParams.height = h * rCount + FormatUtil.dpToPx(16) + FormatUtil.dpToPx(8) * (rCount - 1);
        }
        
        gLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.user_data_side_margin);
        gLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.user_data_side_margin);
        gLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.user_data_side_margin);
        
        materialGrid.setLayoutParams(gLayoutParams);
        
        // Each cell is a bare ScaleImageView; the holder stored in its tag lets recycled cells
        // skip building a new view.
        materialGrid.setAdapter(new ArrayAdapter<DetailUser.Item>(getActivity(), 0, materials) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    holder.imageView = new ScaleImageView(getContext());
                    convertView = holder.imageView;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final DetailUser.Item item = getItem(position);
                // The image and click listener are replaced on every call, so a recycled cell
                // always shows and opens the item now at this position.
                holder.imageView.setImageUrl(item.image, MyApplication.getImageLoader());
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 opens icons, type 2 wallpapers, and every other type, including
                        // 0, opens an hs detail.
                        if (type == 1) {
                            openMaterialPage(item.id, item.kisekaeFlg);
                        } else if (type == 2) {
                            openWallpaperPage(item.id, item.kisekaeFlg);
                        } else {
                            openHsPage(item.id);
                        }
                    }
                });
                return convertView;
            }
        });
        sectionContainer.addView(materialSection);
    }

    /**
     * Posts a zero-distance scroll on the scroll view, so it runs on the UI thread after the view
     * is attached.
     */
    @Override
    public void onStart() {
        super.onStart();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(0, 0);
            }
        });
    }

    /**
     * The reload button refetches all three requests.
     */
    @Override
    public void onReloadBtnClick(String TAG){
        loadUserDetail();
    }

    /**
     * Only tablets resize here. The header height is recomputed as half the width, or a quarter in
     * landscape, and the page is rebound so sections follow the new orientation. Phones keep the
     * height from onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (MyApplication.isTablet()) {
            int h = MyApplication.getScreenWidth(getActivity()) / 2;
            if (MyApplication.isLandscape()) {
                h = h / 2;
            }
            coverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
            secondCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
            thirdCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
            headerLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, h));
            MyApplication.updateScreenState();
            if (userDetail != null) {
                bindUserDetail(false);
            }
        }
    }

    /**
     * The tag is the section index set in addMaterialSection, so the more link opens the matching
     * list.
     */
    @Override
    public void onTargetClick(Object tag, final String label){
        int type = (Integer) tag;
        openSearchList(type);
    }

    /**
     * Index 5 (kisekae) always opens kisekae detail with the signed-in user's id. Other sections
     * route by the view tag icon, wp or hs, and any other tag does nothing.
     */
    @Override
    public void onTargetSelected(Object tag, String viewTag, long id, int kisekaeFlg) {
        int type = (Integer) tag;
        if(type == 5) {
            nextFragment(KisekaeDetailFragment.newInstance("kisekae", id, CcpUtils.getUserId(), true));
        }else if (viewTag.equals("icon")) {
            openMaterialPage(id, kisekaeFlg);
        } else if (viewTag.equals("wp")) {
            openWallpaperPage(id, kisekaeFlg);
        } else if (viewTag.equals("hs")) {
            openHsPage(id);
        }
    }

    /**
     * Adds an underlined link for requesting icons or wallpapers from this creator and makes the
     * target container visible.
     */
    private void addMaterialRequestLink(LinearLayout sectionContainer,
            final RequestMaterialActivity.RequestType requestType) {
        View v = inflater.inflate(R.layout.meterial_request_link, null);
        TextView linkText = (TextView)v.findViewById(R.id.user_request_go_link);
        linkText.setText(Html.fromHtml("<u>" + getResources().getString(requestType.equals(RequestMaterialActivity.RequestType.ICON) ? R.string.req_icon_link : R.string.req_wp_link) + "</u>"));
        linkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogined()) {
                    // Needs a session. Builds the request screen's intent from the page user's id,
                    // country, name, image, follow state, request flags and the chosen request
                    // type.
                    startActivity(new CcpUtils(userDetail.id).setCountry(userDetail.country).setName(userDetail.name).setImage(userDetail.image).setRequestType(requestType).setFollow(userDetail.isFollow == 1).setIconRequest(userDetail.iconRequest == 1).setWpRequest(userDetail.wpRequest == 1).buildIntent(getActivity()));
                }
            }
        });
        sectionContainer.addView(v, new LinearLayout.LayoutParams(-1, -2));
        sectionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a horizontal material strip for a non-empty list and returns it. An empty list adds a
     * prompt on the own page only, and the method then returns null.
     */
    private CCHorizontalMaterialView addMaterialSection(String title,
            ArrayList<DetailUser.Item> materials, String type, final int index) {
        CCHorizontalMaterialView materialSection = null;
        if (materials != null && materials.size() != 0) {
            materialSection = new CCHorizontalMaterialView(getActivity());
            
            List<CCHorizontalMaterialView.Item> list = new ArrayList<CCHorizontalMaterialView.Item>();
            // Copies each item field by field, so the strip does not share objects with
            // userDetail.
            for (DetailUser.Item i : materials) {
                CCHorizontalMaterialView.Item item = new CCHorizontalMaterialView.Item();
                item.id = i.id;
                item.image = i.image;
                item.imgHeight = i.imgHeight;
                item.kisekaeFlg = i.kisekaeFlg;
                item.type = i.type;
                
                list.add(item);
            }
            // Hs and wallpapers (0 and 2) show the more link from 4 items, icons (1) from 5, and
            // every other index always. Index 3 therefore always has more, and its title is always
            // replaced by the like_more string.
            boolean moreBtn;
            switch (index) {
                case 0:
                case 2:
                    moreBtn = materials.size()>=4;
                    break;
                case 1:
                    moreBtn = materials.size()>=5;
                    break;
                default:
                    moreBtn = true;
                    break;
            }
            title = moreBtn && index == 3 ? getResources().getString(R.string.like_more) : title;
            CCHorizontalMaterialView.Builder builders = new CCHorizontalMaterialView.Builder().setItems(list).setType(type).setTitle(title).setTag(index).setShowMore(moreBtn).setListener(this);
            materialSection.setBuilder(builders);
            
            // On another creator's page, the icon strip gets a request link when iconRequest is 1
            // and the wallpaper strip when wpRequest is 1.
            if(!isMyPage && "creator".equals(userDetail.userStatus)) {
                LinearLayout materialLayout = (LinearLayout)materialSection.findViewById(R.id.share_materials_layout);
                if(index == 1 && userDetail.iconRequest == 1) {
                    materialLayout.setVisibility(View.VISIBLE);
                    addMaterialRequestLink(materialLayout, RequestMaterialActivity.RequestType.ICON);
                } else if(index == 2 && userDetail.wpRequest == 1) {
                    materialLayout.setVisibility(View.VISIBLE);
                    addMaterialRequestLink(materialLayout, RequestMaterialActivity.RequestType.WP);
                }
            }
            
            sectionContainer.addView(materialSection);
        } else if (isMyPage) {
            String subTitle = "";
            String subMessage = "";
            String preferenceStr = "";
            // An empty own hs section shows a guide instead of an accordion. Its button opens
            // MyboardActivity in Icon mode, and a second button opens it in AllIcon mode.
            if (index == 0) {
                View headerContent = inflater.inflate(R.layout.hs_section_content, null);
                final View easyInstallContainer = headerContent.findViewById(R.id.hs_easy_install_container);
                ((Button)headerContent.findViewById(R.id.hs_easy_install_chkbtn)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(MyboardActivity.init(MyboardActivity.Mode.Icon));
                    }
                    
                });
                TextView guideText = (TextView)headerContent.findViewById(2131362927);
                View thumbnailFrame = inflater.inflate(R.layout.user_page_fragment_thumbnail_frame, null);
                thumbnailFrame.setBackgroundColor(getResources().getColor(2131230822));
                thumbnailFrame.setPadding(1, 1, 1, 1);
                ((DefaultScaleImageView)headerContent.findViewById(2131362203)).setOnTouchListener(null);
                ((Button)headerContent.findViewById(2131362928)).setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        startActivity(MyboardActivity.init(MyboardActivity.Mode.AllIcon));
                    }
                });
                // The guide text toggles the easy install area, which starts visible only when
                // AnalyticsTracker enables easy install.
                guideText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        easyInstallContainer.setVisibility(easyInstallContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                });
                if (AnalyticsTracker.isEasyInstallEnabled())
                    easyInstallContainer.setVisibility(View.VISIBLE);
                else
                    easyInstallContainer.setVisibility(View.GONE);
                sectionContainer.addView(headerContent);
            } else {
                // Each remaining empty own section gets its own title, message and preference key
                // for the accordion; any other index leaves all three empty.
                switch (index) {
                    case 1:
                        subTitle = getString(R.string.no_reg_icon);
                        subMessage = getString(R.string.no_reg_icon_guidance);
                        preferenceStr = "pfkey_user_accordion_open_flg_icon";
                        break;
                    case 2:
                        subTitle = getString(R.string.no_reg_wp);
                        subMessage = getString(R.string.no_reg_wp_guidance);
                        preferenceStr = "pfkey_user_accordion_open_flg_wp";
                        break;
                    case 3:
                        subTitle = getString(R.string.no_reg_like);
                        subMessage = getString(R.string.icon_wallpaper);
                        preferenceStr = "pfkey_user_accordion_open_flg_like";
                        break;
                    case 4:
                        subTitle = getString(R.string.no_reg_dl);
                        subMessage = getString(R.string.icon_wallpaper);
                        preferenceStr = "pfkey_user_accordion_open_flg_dl";
                        break;
                    default:
                        break;
                }
                CocoPPaAccordionView accordion = new CocoPPaAccordionView(getActivity());
                accordion.setDefaultContent(title, subTitle, subMessage, preferenceStr, new CocoPPaAccordionView.HeaderListener() {

                    @Override
                    public void onClickAnchor(int mode) {
                        // Index 1 opens MyboardActivity in Icon mode and index 2 in Wallpaper
                        // mode. Other indexes go to openSearchList: 3 to folder search and 4 to
                        // the download list.
                        switch (index) {
                        case 1:
                            startActivity(MyboardActivity.init(MyboardActivity.Mode.Icon));
                            break;
                        case 2:
                            startActivity(MyboardActivity.init(MyboardActivity.Mode.Wallpaper));
                            break;
                        default:
                            openSearchList(index);
                            break;
                        }
                    }

                });
                sectionContainer.addView(accordion);
                LinearLayout divider = new LinearLayout(getActivity());
                divider.setLayoutParams(new LinearLayout.LayoutParams(-1, FormatUtil.dpToPx(1)));
                divider.setBackgroundColor(getResources().getColor(R.color.divider));
                sectionContainer.addView(divider);
            }
        }
        return materialSection;
    }

    /**
     * Decides by session and id, not by isMyPage. On the own page it shows the four news buttons;
     * each is marked with a triangle when its counter is above zero and opens NewsActivity with a
     * type under request code 998. Other pages show the myboard buttons and a requests button when
     * requests are accepted.
     */
    private void bindMyPageButtons() {
        LinearLayout myBoardNewsButtons = (LinearLayout)rootView.findViewById(R.id.layout_user_page_my_boards);
        LinearLayout myBoardDetailButtons = (LinearLayout)rootView.findViewById(R.id.layout_user_page_self_my_boards);
        LinearLayout myBoardButtons = (LinearLayout)rootView.findViewById(R.id.layout_user_page_my_board_buttons);
        if(CcpUtils.isLoggedIn() && userDetail.id == CcpUtils.getUserId()) {
            myBoardNewsButtons.setVisibility(View.VISIBLE);
            myBoardDetailButtons.setVisibility(View.VISIBLE);
            
            Button likeButton = (Button)rootView.findViewById(R.id.user_page_like_button);
            // The like marker is drawn from the counter, which is cleared only when the button is
            // tapped.
            if(UserPageUtil.getLikeNewsCount() > 0) {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_text_triangle, 0);
            }
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserPageUtil.getLikeNewsCount() > 0) {
                        UserPageUtil.clearLikeNewsCount();
                    }
                    Intent likeIntent = new Intent(getActivity(), NewsActivity.class);
                    likeIntent.putExtra("key_type", "like");
                    startActivityForResult(likeIntent, 998);
                    // Opens the news screen with a slide-up transition.
                    getActivity().overridePendingTransition(R.anim.slide_up_start, R.anim.slide_up_stop);
                }
            });

            Button commentButton = (Button)rootView.findViewById(R.id.user_page_comment_button);
            // The comment and info counters are cleared as soon as their markers are drawn, while
            // the like and actions counters are cleared only on tap.
            if(UserPageUtil.getCommentNewsCount() > 0) {
                UserPageUtil.clearCommentNewsCount();
                commentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_text_triangle, 0);
            }
            commentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserPageUtil.getCommentNewsCount() > 0) {
                        UserPageUtil.clearCommentNewsCount();
                    }
                    Intent commentIntent = new Intent(getActivity(), NewsActivity.class);
                    commentIntent.putExtra("key_type", "comment");
                    startActivityForResult(commentIntent, 998);
                    getActivity().overridePendingTransition(R.anim.slide_up_start, R.anim.slide_up_stop);
                }
            });

            Button actionsButton = (Button)rootView.findViewById(R.id.user_page_actions_button);
            if(UserPageUtil.getActionsNewsCount() > 0) {
                actionsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_text_triangle, 0);
            }
            actionsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserPageUtil.getActionsNewsCount() > 0) {
                        UserPageUtil.clearActionsNewsCount();
                    }
                    Intent actionIntent = new Intent(getActivity(), NewsActivity.class);
                    actionIntent.putExtra("key_type", "actions");
                    startActivityForResult(actionIntent, 998);
                    getActivity().overridePendingTransition(R.anim.slide_up_start, R.anim.slide_up_stop);
                }
            });
            
            Button infoButton = (Button)rootView.findViewById(R.id.user_page_info_button);
            if(UserPageUtil.getInfoNewsCount() > 0) {
                UserPageUtil.clearInfoNewsCount();
                infoButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_text_triangle, 0);
            }
            infoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserPageUtil.getInfoNewsCount() > 0) {
                        UserPageUtil.clearInfoNewsCount();
                    }
                    Intent actionIntent = new Intent(getActivity(), NewsActivity.class);
                    actionIntent.putExtra("key_type", "info");
                    startActivityForResult(actionIntent, 998);
                    getActivity().overridePendingTransition(R.anim.slide_up_start, R.anim.slide_up_stop);
                }
            });
        } else {
            myBoardNewsButtons.setVisibility(View.VISIBLE);
            myBoardButtons.setVisibility(View.VISIBLE);
            Button myRequestsButton = (Button)rootView.findViewById(R.id.user_page_my_request_button);
            // The requests button appears only when icon or wallpaper requests are accepted, and
            // tapping it needs a session.
            if(userDetail.iconRequest + userDetail.wpRequest > 0) {
                myRequestsButton.setVisibility(View.VISIBLE);
                myRequestsButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLogined()) {
                            startActivity(new CcpUtils(userDetail.id).setCountry(userDetail.country).setName(userDetail.name).setImage(userDetail.image).setFollow(userDetail.isFollow == 1).setIconRequest(userDetail.iconRequest == 1).setWpRequest(userDetail.wpRequest == 1).buildIntent(getActivity()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Cell holder for addMaterialGrid's adapter, attached as the tag of the cell's own image view.
     */
    static final class ViewHolder {
        ScaleImageView imageView;

        private ViewHolder() {}
    }
}
