/*
 * Shows one user's profile page and routes taps from it to other screens. loadData fetches the
 * taste list, the favorite list and, unless preview JSON was supplied, the user detail in
 * parallel; onDataLoaded parses them into fields, and showUserDetail then fills the header and
 * builds content sections inside sectionContainer. Which sections are built depends on the isCp,
 * isTieup and isFamily flags that onDataLoaded sets from userStatus. The fragment is retained, so
 * a populated userDetail lets onActivityCreated redraw without a network round trip. Later taps
 * and API callbacks change userDetail in place and repaint only the affected views.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.FeedStore;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.extra.alert.Alert;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.Accounts;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavorite;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentMyFavoriteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTasteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser.Item;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.UserUnblockTask;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.page.TranslateHelper;
import jp.obtenor.app.cocoppa.page.folder.FolderSearchFragment;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.list.MypageDownloadFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyBoardFragmentFactory;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardListFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.ContentPartnerFragment;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.CircleTransform;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.PicassoProvider;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCTranslateImageView;
import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;
import jp.obtenor.app.cocoppa.widget.CustomToast;
import jp.obtenor.app.customviews.ScaleImageView;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class UserDetailFragment extends BaseNavigationFragment implements
		View.OnClickListener, BaseNavigationFragment.ReloadListener,
		CCHorizontalMaterialView.OnMaterialClickListener {

	/**
	 * Bundle keys written by newInstance and read back in onCreate and onActivityCreated.
	 */
	private static String ARG_USER_ID = "_args_user_id_";
	private static String ARG_IS_PREVIEW = "_args_is_preview_";
	private static String ARG_RESULT_JSON = "_args_result_json_";

	/**
	 * Cover backgrounds used when the user has no cover image. showUserDetail picks one by user id
	 * modulo the array length, so a given user always gets the same one.
	 */
	private static final int[] COVER_PLACEHOLDERS = { R.drawable.bg_cover_01,
			R.drawable.bg_cover_02, R.drawable.bg_cover_03, R.drawable.bg_cover_04,
			R.drawable.bg_cover_05 };

	private long userId;
	private boolean isPreview;
	private String userJson;
	private DetailUser userDetail;
	private ContentUserTasteList tasteList;
	private ContentMyFavoriteList favoriteList;

	private View rootView;
	private ScrollView scrollView;
	private ScaleImageView coverImageView;
	private ImageView headerImageView;
	private ImageView sideImageView;
	private LinearLayout popupLayout;

	private ImageView blockImageView;
	private LinearLayout followLayout;
	private LinearLayout playLayout;

	private TextView followText;
	private ImageView avatarImageView;
	private ImageView countryImageView;
	private ImageView genderImageView;

	private TextView nameText;
	private TextView screenNameText;
	private TextView descriptionText;
	private TextView middleMessageText;
	private LinearLayout followCountLayout;
	private LinearLayout followerCountLayout;
	private TextView followCountText;
	private TextView followerCountText;
	private Button scrollButton;
	private ScaleImageView playImageView;

	private View tasteSection;
	private View tasteLayout;
	private CCUserTastesLayout tastesLayout;

	private View favoriteSection;
	private View favoriteLayout;
	private TextView favoriteNameText;
	private TextView favoriteContentText;

	private LinearLayout sectionContainer;

	private LayoutInflater inflater;

	private final int goodsSectionId = 401;

	/**
	 * View holder for grid cells in addMaterialGrid. It is stored as the cell view's tag, so a
	 * recycled cell skips findViewById.
	 */
	private static class ItemHolder {
		ScaleImageView imageView;
	}

	/**
	 * Opens a normal, non-preview page with no JSON, so loadData fetches the user detail from the
	 * API.
	 */
	public static final UserDetailFragment newInstance(final long userId) {
		return newInstance(userId, false, null);
	}

	/**
	 * When isPreview is true and json is not null, loadData skips the user request and
	 * onDataLoaded parses this JSON instead. Preview mode also hides the block icon and the header
	 * buttons, and shows the public material lists.
	 */
	public static final UserDetailFragment newInstance(final long userId,
			boolean isPreview, String json) {
		Bundle bundle = new Bundle();
		bundle.putLong(ARG_USER_ID, userId);
		bundle.putBoolean(ARG_IS_PREVIEW, isPreview);
		bundle.putString(ARG_RESULT_JSON, json);
		UserDetailFragment f = new UserDetailFragment();
		f.setArguments(bundle);
		return f;
	}

	public UserDetailFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Arguments are read here and again in onActivityCreated. The page view is tracked only when
	 * arguments exist. setRetainInstance keeps userDetail and the lists across configuration
	 * changes, so the view can be rebuilt from memory.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			userId = bundle.getLong(ARG_USER_ID);
			isPreview = bundle.getBoolean(ARG_IS_PREVIEW);
			userJson = bundle.getString(ARG_RESULT_JSON);
			
			AppPrefs.trackPageView("pv_userpage_top");
		}
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated without a parent because the FrameLayout params below are set explicitly on
		// each child.
		rootView = inflater.inflate(R.layout.fragment_page_user_detail, null);

		// The cover, helmet, tail and popup layers all share half the display width as their
		// height, a 2:1 band. For example, a 1080 px wide display gives 540 px. The tieup branch
		// of showUserDetail later replaces this height.
		int height = MyApplication.getDisplayWidth(getActivity()) / 2;
		coverImageView = (ScaleImageView) rootView
				.findViewById(R.id.image_cover);
		coverImageView.setOnTouchListener(null);
		// -1 is MATCH_PARENT, so each layer spans the full width.
		coverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, height));
		headerImageView = (ImageView) rootView.findViewById(R.id.image_helmet);
		headerImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, height));
		sideImageView = (ImageView) rootView.findViewById(R.id.image_tail);
		sideImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, height));
		popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_popup);
		popupLayout
				.setLayoutParams(new FrameLayout.LayoutParams(-1, height));
		// The popup layer covers the header, so a tap anywhere on it opens UserPopupDialogFragment
		// through onClick.
		popupLayout.setOnClickListener(this);

		scrollView = (ScrollView) rootView
				.findViewById(R.id.scroll_container);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		avatarImageView = (ImageView) rootView.findViewById(R.id.image_avatar);
		avatarImageView.setOnClickListener(this);
		countryImageView = (ImageView) rootView.findViewById(R.id.image_country);
		genderImageView = (ImageView) rootView.findViewById(R.id.image_gender);

		nameText = (TextView) rootView.findViewById(R.id.text_name);
		screenNameText = (TextView) rootView.findViewById(R.id.text_screen_name);

		blockImageView = (ImageView) rootView.findViewById(R.id.image_block);

		followLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_follow);
		followText = (TextView) rootView.findViewById(R.id.text_follow);

		sectionContainer = (LinearLayout) rootView
				.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
		
		playLayout = (LinearLayout) rootView.findViewById(R.id.layout_play);

		scrollButton = (Button) rootView
				.findViewById(R.id.text_detail_scroll_button);
		scrollButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToSection();
			}
		});

		middleMessageText = (TextView) rootView
				.findViewById(R.id.text_message);

		descriptionText = (TextView) rootView
				.findViewById(R.id.text_description);

		tasteLayout = rootView.findViewById(R.id.layout_taste);
		tastesLayout = (CCUserTastesLayout) rootView
				.findViewById(R.id.layout_tastes);
		favoriteLayout = rootView.findViewById(R.id.layout_favorite);
		favoriteNameText = (TextView) rootView
				.findViewById(R.id.text_favorite_name);
		favoriteContentText = (TextView) rootView
				.findViewById(R.id.text_favorite_content);

		tasteSection = rootView.findViewById(R.id.pane_tastes);
		favoriteSection = rootView.findViewById(R.id.pane_favorite);
		tasteSection.setOnClickListener(this);

		this.inflater = inflater;

		// Hidden until showUserDetail has filled every view. showUserDetail makes it visible as
		// its last step, which avoids showing empty fields while loading.
		scrollView.setVisibility(View.INVISIBLE);
		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance already holds userDetail, so the page is redrawn at once without the
		// entry animation and without a request. Otherwise the id is read again from the arguments
		// and the data is fetched.
		if (userDetail != null) {
			showUserDetail(false);
		} else {
			Bundle bundle = getArguments();
			if (bundle != null) {
				userId = bundle.getLong(ARG_USER_ID);
				loadData();
			}
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// updateHeaderButtons dereferences userDetail, so it only runs once data has arrived. It
		// runs on every resume so the header reflects the current request flags.
		if (null != userDetail) {
			updateHeaderButtons();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Scrolls to the first material row that exists, trying home screens, then icons, then
	 * wallpapers. The rows are children of sectionContainer, so the container's top is added to
	 * the row's own top. Only the normal, non-status branch of showUserDetail assigns these ids,
	 * and the other branches hide scrollButton.
	 */
	private void scrollToSection() {
		int[] sectionIds = new int[] { hsSectionId, iconSectionId,
				wpSectionId };
		for (int id : sectionIds) {
			View section = rootView.findViewById(id);
			if (section != null) {
				scrollView.scrollTo(0,
						sectionContainer.getTop() + section.getTop());
				break;
			}
		}
	}

	private void loadData() {
		// The dialog is dismissed in onLoadFinished, which the promise runs whether loading
		// succeeds or fails.
		showLoadingDialog();

		// the user detail is only requested when no preview JSON was passed in
		final boolean loadUser = !isPreview || userJson == null;
		// The order here fixes the result indexes read in onDataLoaded: tastes at 0, favorites at
		// 1, and the user at 2, which is appended last only when loadUser is true.
		List<Callable> list = new ArrayList<Callable>(
				Arrays.asList(new Callable[] {
						UserDetailFragment::fetchTastesList,
						UserDetailFragment::fetchFavoriteList }));
		if (loadUser) {
			list.add(this::fetchUser);
		}

		// AndroidDeferredManager runs the callables in the background and delivers the callbacks
		// on the UI thread. fail fires on the first rejection, done receives all results in array
		// order, and always fires in either case.
		new AndroidDeferredManager()
				.when(list.toArray(new Callable[0]))
				.fail(this::onLoadFailed)
				.done(results -> onDataLoaded(loadUser, results))
				.always(this::onLoadFinished);

	}

	/**
	 * checkResponse is applied to the raw response. Any exception it or the request throws rejects
	 * the whole combined promise and leads to onLoadFailed.
	 */
	static Object fetchTastesList() throws Exception {
		String response = ApiClient2.getUserTaste();
		return ApiClient2.checkResponse(response);
	}

	static Object fetchFavoriteList() throws Exception {
		String response = ApiClient2.getMyFavorite();
		return ApiClient2.checkResponse(response);
	}

	/**
	 * Instance method because it needs userId. The second argument is passed through to ApiClient2
	 * unchanged.
	 */
	final Object fetchUser() throws Exception {
		String response = ApiClient2
				.getUserDetail(
						userId,
						5);
		return ApiClient2.checkResponse(response);
	}

	/**
	 * Passes the failing callable's exception to processApiException, with ensureNetwork as the
	 * follow-up action.
	 */
	void onLoadFailed(OneReject reject) {
		processApiException((Throwable) reject.getReject(),
				this::ensureNetwork);
	}

	final void ensureNetwork() {
		// The network error dialog is shown only when FeedStore.getMyPage() is empty. Its retry
		// action runs reload, which starts the whole load again.
		if (TextUtils.isEmpty(FeedStore.getMyPage())) {
			showNetworkErrorDialog(this::reload);
		}
	}

	final void reload() {
		loadData();
	}

	/**
	 * The fragment may have been detached while the requests ran; touching views or resources
	 * after that would fail, so it returns early.
	 */
	void onDataLoaded(boolean loadUser, MultipleResults results) {
		if (!isAdded()) {
			return;
		}
		if (loadUser) {
			// The user JSON is stored in userJson as well as parsed, so the raw result is kept
			// together with the DetailUser.
			userJson = JsonUtil.getResult((String) results.get(2).getResult());
			Logger.logError("-----UserDetail:" + userJson);
			userDetail = JsonUtil.parseJson(userJson, DetailUser.class);
			// At most one of the three flags is set per status value. Nothing in this class sets
			// them back to false, so they persist for the fragment's lifetime.
			if (!TextUtils.isEmpty(userDetail.userStatus)) {
				if (userDetail.userStatus.equals("cp")) {
					isCp = true;
				} else if (userDetail.userStatus.equals("family")) {
					isFamily = true;
				} else if (userDetail.userStatus.equals("tieup")) {
					isTieup = true;
				}
			}
			showUserDetail(true);
		} else {
			// Preview path: parses the JSON supplied through the arguments instead of a fetched
			// result.
			userDetail = JsonUtil.parseJson(userJson, DetailUser.class);
			showUserDetail(true);
		}

		// The user is parsed and drawn before the tastes and favorites, because updateFavorites
		// reads userDetail.favorites. updateFavorites is then called after each list is parsed. On
		// the first call favoriteList can still be null, so that call only sets section
		// visibility.
		tasteList = JsonUtil.parseJson(
				JsonUtil.getResult((String) results.get(0).getResult()),
				ContentUserTasteList.class);
		updateFavorites();
		favoriteList = JsonUtil.parseJson(
				JsonUtil.getResult((String) results.get(1).getResult()),
				ContentMyFavoriteList.class);
		updateFavorites();
	}

	/**
	 * Runs after both success and failure, so the loading dialog from loadData is always
	 * dismissed.
	 */
	void onLoadFinished(Promise.State state, MultipleResults list,
			OneReject reject) {
		hideLoadingDialog();
	}
	
	/**
	 * Ids given to the home screen, icon and wallpaper rows so that scrollToSection can find them
	 * with findViewById.
	 */
	private final int iconSectionId = 1001;
	private final int hsSectionId = 1002;
	private final int wpSectionId = 1003;
	/**
	 * Set from userStatus in onDataLoaded. They choose the layout branch in showUserDetail and the
	 * myboard fragment variant opened in addMyboardSection.
	 */
	private boolean isCp = false;
	private boolean isTieup = false;
	private boolean isFamily = false;

	/**
	 * Rebuilds the whole page from userDetail. needRedraw selects the entry animation: true after
	 * a load, false when a retained instance redraws.
	 */
	private void showUserDetail(boolean needRedraw) {
		updateHeaderButtons();

		setUpActionBar(userDetail.name, true);

		followLayout.setVisibility(View.VISIBLE);

		// Block is offered only to a logged-in viewer outside preview mode. The tieup branch below
		// hides it again.
		if (!UserPrefs.isLoggedIn() || isPreview) {
			blockImageView.setVisibility(View.GONE);
		} else {
			blockImageView.setVisibility(View.VISIBLE);
		}

		scrollButton.setVisibility(View.VISIBLE);

		// A remote avatar is cropped to a circle, with the default avatar shown as placeholder and
		// on error. A blank URL shows the default avatar uncropped.
		if (!StringUtil.isBlank(userDetail.image))
			PicassoProvider.getInstance(getActivity())
					.load(userDetail.image)
					.placeholder(R.drawable.request_default_avatar)
					.error(R.drawable.request_default_avatar)
					.transform(new CircleTransform()).into(avatarImageView);
		else {
			Bitmap avatar = BitmapFactory.decodeResource(getResources(),
					R.drawable.request_default_avatar);
			avatarImageView.setImageBitmap(avatar);
		}

		nameText.setText(userDetail.name);
		if (TextUtils.isEmpty(userDetail.pName)) {
			screenNameText.setText("");
		} else {
			screenNameText.setText("@" + userDetail.pName);
		}

		if (StringUtil.isBlank(userDetail.description)) {
			descriptionText.setVisibility(View.GONE);
		} else {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(userDetail.description);
		}

		Bitmap flag = FlagImageCache.loadFlagImage(userDetail.country);
		countryImageView.setImageBitmap(flag);

		
		// genderStatus 1 shows the male icon and 2 the female icon. Any other value makes the icon
		// INVISIBLE rather than GONE, so the header layout keeps its spacing.
		switch (userDetail.genderStatus) {
		case 1:
			genderImageView.setVisibility(View.VISIBLE);
			genderImageView.setImageResource(R.drawable.ic_male);
			break;
		case 2:
			genderImageView.setVisibility(View.VISIBLE);
			genderImageView.setImageResource(R.drawable.ic_female);
			break;
		default:
			genderImageView.setVisibility(View.INVISIBLE);
			break;
		}

		View card = rootView.findViewById(R.id.card);
		card.setVisibility(TextUtils.isEmpty(userDetail.url) ? View.GONE
				: View.VISIBLE);

		
		// The request divider appears when either request flag equals 1. It becomes INVISIBLE, not
		// GONE, when both are off.
		boolean creatorButton = userDetail.iconRequest == 1
				|| userDetail.wpRequest == 1;

		View requestDivider = rootView.findViewById(R.id.layout_request_divider);
		requestDivider.setVisibility(creatorButton ? View.VISIBLE
				: View.INVISIBLE);
		
		// Clearing first stops a second call, such as after reload, from appending duplicate
		// sections.
		if (sectionContainer.getChildCount() > 0) {
			sectionContainer.removeAllViews();
		}
		
		updateFollowButton();
		updateAccountIcons();

		followLayout.setOnClickListener(this);
		blockImageView.setOnClickListener(this);

		if (TextUtils.isEmpty(userDetail.coverImage)) {
			// The cast applies to id before the modulo. For example, id 12 gives 12 % 5 = 2, which
			// is bg_cover_03.
			int p = (int) userDetail.id % COVER_PLACEHOLDERS.length;
			coverImageView.setBackgroundResource(COVER_PLACEHOLDERS[p]);
		} else {
			BitmapUtil.loadImage(getActivity(), 0, userDetail.coverImage,
					coverImageView);
		}

		// playLayout is refilled on every redraw, so any earlier block is removed first.
		if (playLayout.getChildCount() > 0) {
			playLayout.removeAllViews();
		}
		View view;
		String url = null;
		// Falls back to defaultLargeImage when largeImage is empty.
		if (userDetail.cocoppaplay != null) {
			url = userDetail.cocoppaplay.largeImage;
			if (TextUtils.isEmpty(url)) {
				url = userDetail.cocoppaplay.defaultLargeImage;
			}
		}
		// The play variant needs all three: a cocoppaplay object, a non-empty image URL, and
		// showPlayAvatar equal to 1. Otherwise the plain block layout is used and the container's
		// margins are zeroed.
		boolean showPlayImage = userDetail.cocoppaplay != null
				&& !TextUtils.isEmpty(url)
				&& userDetail.cocoppaplay.showPlayAvatar == 1;
		if (!showPlayImage) {
			view = inflater.inflate(R.layout.list_main_user_block, null);
			LayoutParams params = (LayoutParams) playLayout.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			playLayout.setLayoutParams(params);
		} else {
			view = inflater.inflate(R.layout.list_main_user_play, null);
			playImageView = (ScaleImageView) view
					.findViewById(R.id.image_play);
			playImageView.setOnClickListener(null);
			BitmapUtil.loadImage(getActivity(),
					R.drawable.image_placeholder_cell, url, playImageView);
			// Shared by the image and the button. When registedUrl can be opened it is launched in
			// a new task and tracked. Otherwise unregistUrl is opened.
			OnClickListener l = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AppUtils.canOpenUrl(getActivity(),
							userDetail.cocoppaplay.registedUrl)) {
						AppPrefs.trackEvent("launch_ccplay", "userpage");
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(userDetail.cocoppaplay.registedUrl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(userDetail.cocoppaplay.unregistUrl));
						startActivity(intent);
					}
				}
			};
			playImageView.setOnClickListener(l);
			Button playButton = (Button) view
					.findViewById(R.id.button_play);
			playButton
					.setText(getResources().getString(R.string.button_goto_ccp));
			playButton.setOnClickListener(l);

		}
		// The count views are looked up in whichever layout was just inflated, so they can be
		// null. The code below checks each one before use.
		followCountLayout = (LinearLayout) view.findViewById(R.id.layout_follow);
		followerCountLayout = (LinearLayout) view
				.findViewById(R.id.text_follower);
		followCountText = (TextView) view.findViewById(R.id.count_follow);
		followerCountText = (TextView) view.findViewById(R.id.count_follower);
		playLayout.addView(view);
		playLayout.setVisibility(View.VISIBLE);

		if (isCp || isTieup || isFamily) {
			if (isTieup) {
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_offical_big, 0);
				descriptionText.setPadding(0, NumberUtil.dpToPx(12), 0, NumberUtil.dpToPx(12));
				
				// The cover ratio changes to 448:640. The multiplication happens before the
				// integer division: a 1080 px display gives 1080 * 448 / 640 = 756 px.
				int mCoverHeight = 448;
				int mCoverWidth = 640;
				int mHeight = MyApplication.getDisplayWidth(getActivity())
						* mCoverHeight / mCoverWidth;
				
				// 设置封面、头套imageView
				coverImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, mHeight));
				headerImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, mHeight));
				sideImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, mHeight));
				popupLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, mHeight));
				
				// Repeats the touch-listener reset done in onCreateView after the cover gets new
				// layout params.
				coverImageView.setOnTouchListener(null);
				// 设置userDescription
				descriptionText.setMaxLines(5);
				descriptionText.setSingleLine(false);
				// 不显示user的Block功能
				blockImageView.setVisibility(View.GONE);
				// 不显示CCPlay
				playLayout.setVisibility(View.GONE);
				scrollButton.setVisibility(View.GONE);
				// middle Message
				if (TextUtils.isEmpty(userDetail.middleMessage)) {
					middleMessageText.setVisibility(View.GONE);
				} else {
					middleMessageText.setVisibility(View.VISIBLE);
					middleMessageText.setText(userDetail.middleMessage);
				}
				// add item
				// 添加HS
				addMaterialGrid(userDetail.hss, userDetail.hsCount,
						getString(R.string.text_main_hs_new), 0);
				// 添加WP
				addMaterialGrid(userDetail.wps, userDetail.wpCount,
						getString(R.string.text_main_wp_new), 2);
				// 添加Icon
				addMaterialGrid(userDetail.icons, userDetail.iconCount,
						getString(R.string.text_main_icon_new), 1);

			} else {
				// Family
				playLayout.setVisibility(View.GONE);
				scrollButton.setVisibility(View.GONE);
				// Each item's type is rewritten to "kisekae" before the row is built. Tag 5 then
				// makes onItemClick open openKisekaeSection, and makes onMoreClick open the
				// partner list.
				if (userDetail.kisekaes != null) {
					for (Item item : userDetail.kisekaes) {
						item.type = "kisekae";
					}
				}
				addMaterialRow(getString(R.string.text_main_kisekae_new),
						userDetail.kisekaes, "hs", 5);
			}
		} else {
			// Normal profile: the counts are shown with thousands separators, and each count opens
			// its list only when it is above zero.
			if (null != followCountText) {
				followCountText
						.setText(NumberUtil.formatWithCommas(userDetail.followCount));
			}
			if (null != followerCountText) {
				followerCountText
						.setText(NumberUtil.formatWithCommas(userDetail.followerCount));
			}
			if (null != followCountLayout) {
				if (userDetail.followCount > 0) {
					followCountLayout.setOnClickListener(this);
				} else {
					followCountLayout.setClickable(false);
				}
			}
			if (null != followerCountLayout) {
				if (userDetail.followerCount > 0) {
					followerCountLayout.setOnClickListener(this);
				} else {
					followerCountLayout.setClickable(false);
				}
			}

			updateFavorites();

			addMyboardSection(userDetail.myboard);
			addRequestSection();
			// In preview mode only the public lists are shown. addMaterialRow returns null for an
			// empty list, so an id is set only on rows that were actually added.
			view = addMaterialRow(getString(R.string.text_main_hs),
					isPreview ? userDetail.publicHss : userDetail.hss,
					"hs", 0);
			if (null != view) {
				view.setId(hsSectionId);
			}
			view = addMaterialRow(getString(R.string.text_main_icon),
					isPreview ? userDetail.publicIcons : userDetail.icons,
					"icon", 1);
			if (null != view) {
				view.setId(iconSectionId);
			}
			view = addMaterialRow(getString(R.string.text_main_wp),
					isPreview ? userDetail.publicWps : userDetail.wps,
					"wp", 2);
			if (null != view) {
				view.setId(wpSectionId);
			}
			// Goods use cellType 3. With that tag, onMoreClick opens FolderSearchFragment.
			addMaterialRow(getString(R.string.text_main_good_item),
					userDetail.goodMaterial, "material", 3);
		}

		scrollView.setVisibility(View.VISIBLE);
		if (needRedraw) {
			setInAnimation(scrollView);
		}
	}

	/**
	 * kisekaeFlg equal to 1 opens the store detail; any other value opens the regular icon detail.
	 * openWpSection follows the same rule.
	 */
	private void openIconSection(final long id, final int kisekaeFlg) {
		if (kisekaeFlg == 1) {
			nextFragment(StoreDetailFragment.newInstance("icon",
					id, true));
		} else {
			nextFragment(IconDetailFragment.openItemPage(id));
		}
	}

	private void openWpSection(final long id, final int kisekaeFlg) {
		if (kisekaeFlg == 1) {
			nextFragment(StoreDetailFragment
					.newInstance("wp", id, true));
		} else {
			nextFragment(WallpaperDetailFragment.openItemPage(id));
		}
	}

	private void openHomescreenSection(final long id) {
		nextFragment(HsDetailFragment.openItemPage(id));
	}

	private void openKisekaeSection(final long id) {
		nextFragment(KisekaeDetailFragment.newInstance(
				"kisekae", id, UserPrefs.getUserId(),
				true));
	}

	/**
	 * Maps a cellType tag to a full list screen: 0 home screens, 1 icons, 2 wallpapers, 3 folder
	 * search, 4 downloads, 5 partner content. Any other value does nothing. The list flags are "1"
	 * or 1 only when userId is the logged-in user's own id.
	 */
	private void openSectionList(int type) {

		switch (type) {
		case 0:

			nextFragment(BaseListFragment.initHs(new SearchContent(), "custom",
					userId, -1L, -1L,
					userId == UserPrefs.getUserId() ? "1" : "0",
					"approved", userId == UserPrefs.getUserId() ? 1
							: 0, getString(R.string.text_user_goods), true,
					false, false, ""));
			break;
		case 1:
			nextFragment(BaseListFragment.initIcon(new SearchContent(),
					userId, -1L, -1L, -1L, -1, "all", -1, "approved", userId == UserPrefs
							.getUserId() ? 1 : 0,
					getString(R.string.text_user_goods), true, false, false));
			break;
		case 2:
			// 添加Wp数据
			nextFragment(BaseListFragment.initWp(new SearchContent(),
					userId, -1L, -1L, -1L, -1, "all", -1, "approved", userId == UserPrefs
							.getUserId() ? 1 : 0,
					getString(R.string.text_user_goods), true, false, false));
			break;
		case 3:
			nextFragment(FolderSearchFragment.init(userId));
			break;
		case 4:
			nextFragment(MypageDownloadFragment.newInstance(userId,
					"icon"));
			break;
		case 5:
			// Kisekae list
			nextFragment(ContentPartnerFragment.newInstance(userId, true));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == blockImageView) {
			// The Alert is built with the current block state. On success the local flag is
			// flipped between 0 and 1, and the follow button is repainted because it shows the
			// blocked style.
			if (UserPrefs.isLoggedIn()) {
				new Alert(getActivity(), "user", userId,
						userDetail.isBlock == 1,
						new Alert.ResultListener() {

							@Override
							public void onResult(Boolean isSuccess) {
								if (isSuccess) {
									userDetail.isBlock = userDetail.isBlock == 1 ? 0
											: 1;
									updateFollowButton();
								}
							}
						});
			}
		} else if (v == followLayout) {
			// isLogined returns false when nobody is signed in; its name suggests it also prompts
			// sign-in with the FOLLOW reason. Nothing is toggled in that case.
			if (isLogined(UrgeSigninDialogFragment.Reason.FOLLOW)) {
				toggleFollow();
			}
		} else if (v == followCountLayout) {

			nextFragment(UserSearchFragment.newFollowListInstance(userId));

		} else if (v == followerCountLayout) {

			nextFragment(UserSearchFragment.newFollowerListInstance(userId));

		} else if (v == avatarImageView) {

			UserImageDialogFragment userImageDialogFragment = new UserImageDialogFragment(
					userDetail);
			userImageDialogFragment.show(getFragmentManager(), "");

		} else if (v == popupLayout || v == tasteSection) {

			UserPopupDialogFragment dialog = new UserPopupDialogFragment(
					userDetail, tasteList, favoriteList);
			dialog.show(getFragmentManager(), "");

		}
	}

	private void toggleFollow() {
		// Disabled so repeated taps cannot start a second request. updateFollowButton re-enables
		// it after success, and the failure callback re-enables it directly.
		followLayout.setEnabled(false);
		// A blocked user is first unblocked through UserUnblockTask instead of being followed. On
		// success only the block flag is cleared.
		if (userDetail.isBlock == 1) {
			new UserUnblockTask(getActivity(), true, "", userDetail.id, new ApiCallback() {

				@Override
				public void postSuccessExecute(String arg0, String arg1) {
					if (isAdded()) {
						userDetail.isBlock = 0;
						updateFollowButton();
					}
				}

				@Override
				public void postFailedExcute(String result, String api, int errorNo) {
					// The layout is re-enabled only while the fragment is attached. A connection
					// error also shows the dialog.
					if (isAdded()) {
						followLayout.setEnabled(true);
						if (errorNo == ApiTask.ERROR_CONNECT_API) {
							showConnectErrorDialog();
						}
					}
				}
			}).excute();
		} else {
			doFollowUnfollow(userDetail.isFollow == 1, userDetail.id, new FollowListener() {

				@Override
				public void onFollowChanged(int isFollow) {
					// The follower count is adjusted locally by one instead of being fetched
					// again. For example, 99 followers becomes 100 after a follow.
					userDetail.isFollow = isFollow;
					updateFollowButton();
					if (isFollow == 1) {
						userDetail.followerCount++;
					} else {
						userDetail.followerCount--;
					}
					if (null != followerCountText) {
						followerCountText
								.setText(NumberUtil.formatWithCommas(userDetail.followerCount));
					}
					CustomToast.show(isFollow == 1 ? CustomToast.ToastType.FOLLOW_ON
							: CustomToast.ToastType.FOLLOW_OFF);
				}
			}, "userpage");
		}
	}

	/**
	 * Adds a horizontal row of items and returns it, or returns null when items is null or empty.
	 * cellType is stored as the view's tag, and onItemClick and onMoreClick later read it back.
	 */
	private CCHorizontalMaterialView addMaterialRow(final String title,
			final ArrayList<Item> items, final String type, final int cellType) {
		if (items == null || items.size() == 0) {
			return null;
		}
		CCHorizontalMaterialView view = new CCHorizontalMaterialView(
				getActivity());

		List<CCHorizontalMaterialView.MaterialItem> materials = new ArrayList<CCHorizontalMaterialView.MaterialItem>();
		for (Item item : items) {
			materials.add(CCHorizontalMaterialView.MaterialItem.fromDetailItem(item));
		}
		// The arrow appears for icons (cellType 1) at 5 or more items, and for home screens and
		// wallpapers (0 and 2) at 4 or more. Other types always show it. For example, 3 wallpapers
		// show no arrow.
		boolean showMore = true;
		switch (cellType) {
		case 1:
			showMore = items.size() >= 5;
			break;
		case 0:
		case 2:
			showMore = items.size() >= 4;
			break;
		}
		String titleString = title;
		// Goods (cellType 3) always reach here with showMore true, so their title is always
		// replaced with the show-all text.
		if (showMore && cellType == 3) {
			titleString = getResources().getString(
					R.string.text_user_goods_show_all);
		}
		view.setBuilder(new CCHorizontalMaterialView.MaterialBuilder().setItems(materials).setKind(type)
				.setTitle(titleString)
				.setTag(cellType).setArrow(showMore).setListener(this));
		// Request links are added only for "creator" users and only to the icon or wallpaper row
		// whose matching request flag is 1.
		if ("creator".equals(userDetail.userStatus)) {
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.layout_request);
			if (cellType == 1 && userDetail.iconRequest == 1) {
				layout.setVisibility(View.VISIBLE);
				addRequestLink(layout, RequestMaterialActivity.MaterialType.ICON);
			} else if (cellType == 2 && userDetail.wpRequest == 1) {
				layout.setVisibility(View.VISIBLE);
				addRequestLink(layout, RequestMaterialActivity.MaterialType.WP);
			}
		}
		sectionContainer.addView(view);
		return view;
	}

	private void addRequestLink(LinearLayout layout,
			final RequestMaterialActivity.MaterialType type) {
		// Inflates the link and underlines its text with HTML. A tap requires sign-in and opens
		// the request screen with the material type preset.
		View linkView = inflater.inflate(R.layout.item_materiql_rq, null);
		TextView request = (TextView) linkView
				.findViewById(R.id.text_request_link);
		request.setText(Html.fromHtml("<u>"
				+ getResources().getString(
						type.equals(RequestMaterialActivity.MaterialType.ICON) ? R.string.text_user_icon_request
								: R.string.text_user_wp_request) + "</u>"));
		request.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
					startActivity(new RequestMaterialActivity.IntentBuilder(userDetail.id)
							.setCountry(userDetail.country)
							.setName(userDetail.name)
							.setImageUrl(userDetail.image)
							.setMaterialType(type)
							.setFollow(userDetail.isFollow == 1)
							.setIconRequest(userDetail.iconRequest == 1)
							.setWpRequest(userDetail.wpRequest == 1)
							.toIntent(getActivity()));
				}
			}
		});
		layout.addView(linkView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setVisibility(View.VISIBLE);
	}

	private void addMyboardSection(ArrayList<MyboardList.Myboard> myboards) {
		// Only the first myboard entry is shown. userId is written onto it so the detail fragments
		// opened from here know the owner.
		if (myboards != null && myboards.size() != 0) {
			final MyboardList.Myboard myboard = myboards.get(0);
			myboard.userId = userId;

			LinearLayout section = (LinearLayout) inflater.inflate(
					R.layout.item_section_white, null);

			// bar
			TextView titleText = (TextView) section
					.findViewById(R.id.item_layout);
			titleText.setText(getString(R.string.text_user_myboard));
			LinearLayout titlePane = (LinearLayout) section
					.findViewById(R.id.layout_title);
			titlePane.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title opens the first-post screen when there is no myboard entry or its
					// comment is empty. Otherwise it opens the no-comment variant for the status
					// users, or the regular board.
					if (userDetail.myboard == null
							|| userDetail.myboard.size() == 0
							|| TextUtils
									.isEmpty(userDetail.myboard.get(0).comment)) {
						nextFragment(MyBoardFragmentFactory.newFirstInstance(userId,
								userDetail.image));
					} else {
						if (isCp || isTieup || isFamily) {
							nextFragment(MyBoardFragmentFactory
									.newInstanceNoComment(userId));
						} else {
							nextFragment(MyBoardFragmentFactory
									.newInstance(userId));
						}
					}
				}
			});

			LinearLayout pane = (LinearLayout) section
					.findViewById(R.id.user_detail_fragment);
			pane.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					nextFragment(MyboardDetailFragment.newInstance(myboard));
				}
			});
			View view = inflater.inflate(R.layout.item_myboard, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			((TextView) view.findViewById(R.id.text_comment))
					.setText(myboard.comment);
			((TextView) view.findViewById(R.id.text_date))
					.setText(DateUtil.formatRelativeTime(myboard.date));
			final TextView goodCountText = (TextView) view
					.findViewById(R.id.count_good);
			goodCountText.setText(NumberUtil
					.formatWithCommas(myboard.goodCount));
			// The count is highlighted and enabled only when above zero. The click handler also
			// checks the count, so a zero count never opens the likers list.
			if (myboard.goodCount > 0) {
				goodCountText.setTextColor(getResources().getColor(
						R.color.theme_main_text));
				goodCountText.setEnabled(true);
			}
			goodCountText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (myboard.goodCount > 0) {
						nextFragment(UserSearchFragment.newInstance("myboard",
								myboard.id));
					}
				}
			});
			final TextView commentCountText = (TextView) view
					.findViewById(R.id.count_comment);
			commentCountText.setText(NumberUtil
					.formatWithCommas(myboard.commentCount));
			if (myboard.commentCount > 0) {
				commentCountText.setTextColor(getResources().getColor(
						R.color.theme_main_text));
				commentCountText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						nextFragment(MyboardDetailFragment.newInstance(myboard));
					}
				});
			}

			CCMaterialImageView materialView = (CCMaterialImageView) view
					.findViewById(R.id.image_material);

			// The material preview is shown only when the entry has a material image. Otherwise it
			// keeps its layout default.
			if (!TextUtils.isEmpty(myboard.materialImage)) {
				materialView.setVisibility(View.VISIBLE);
				materialView
						.setBuilder(new CCMaterialImageView.MaterialBuilder(
								CCMaterialImageView.MaterialType.fromValue(myboard.materialType),
								myboard.materialId, myboard.materialImage)
								.setMode(myboard.kisekaeFlg));
			}

			final ImageView likeImage = (ImageView) view
					.findViewById(R.id.image_like);
			likeImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Toggles the like using isGood: 0 creates a like and any other value deletes
					// it. Failures are ignored, so the view keeps its current state.
					if (isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
						if (myboard.isGood == 0) {
							new LikeCreateTask(getActivity(), "Like/Create",
									"myboard", myboard.id, new ApiCallback() {

										@Override
										public void postSuccessExecute(
												String result, String api) {

											// The shared like state is updated before the isAdded
											// check, so it is recorded even if the fragment has
											// already been detached.
											MyApplication.updateLikeState(myboard.id, 1,
													myboard.goodCount + 1);
											if (isAdded()) {
												myboard.isGood = 1;
												myboard.goodCount += 1;

												likeImage
														.setImageResource(R.drawable.ic_like_on);
												goodCountText.setText(NumberUtil
														.formatWithCommas(myboard.goodCount));
												goodCountText
														.setTextColor(getResources()
																.getColor(
																		R.color.theme_main_text));
												goodCountText.setEnabled(true);
												CustomToast
														.show(CustomToast.ToastType.LIKE_ON);
											}
										}

										@Override
										public void postFailedExcute(
												String arg0, String arg1,
												int arg2) {
										}
									}).excute();

						} else {
							ArrayList<NameValue> list = new ArrayList<NameValue>();
							list.add(new NameValue("myboard", myboard.id));
							new LikeDeleteTask(getActivity(), "Like/Delete",
									list, new ApiCallback() {

										@Override
										public void postSuccessExecute(
												String result, String api) {

											MyApplication.updateLikeState(myboard.id, 0,
													myboard.goodCount - 1);
											if (isAdded()) {
												myboard.isGood = 0;
												myboard.goodCount -= 1;
												likeImage
														.setImageResource(R.drawable.ic_like_off);

												goodCountText.setText(NumberUtil
														.formatWithCommas(myboard.goodCount));
												// When the count drops back to zero, the text
												// returns to the sub color and is disabled, matching
												// the initial state set above.
												if (myboard.goodCount == 0) {
													goodCountText
															.setTextColor(getResources()
																	.getColor(
																			R.color.theme_sub_text));
													goodCountText
															.setEnabled(false);
												}
												CustomToast
														.show(CustomToast.ToastType.LIKE_OFF);
											}
										}

										@Override
										public void postFailedExcute(
												String arg0, String arg1,
												int arg2) {
										}
									}).excute();

						}
					}
				}
			});
			// The initial icon comes from isGood. The like handlers above swap it after each
			// successful request.
			if (myboard.isGood == 1) {
				likeImage.setImageResource(R.drawable.ic_like_on);
			} else {
				likeImage.setImageResource(R.drawable.ic_like_off);
			}

			ImageView translateImageView = (ImageView) view
					.findViewById(R.id.kisekaeIconView);
			translateImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TranslateHelper.translate(getActivity(), myboard.comment);
				}
			});

			ImageView commentImage = (ImageView) view
					.findViewById(R.id.image_comment);
			commentImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					nextFragment(MyboardDetailFragment
							.newInstanceWithFocus(myboard));
				}
			});
			pane.addView(view);
			sectionContainer.addView(section);
		}
	}

	private void addRequestSection() {
		// The section appears when the sum of both request flags and requestCount is non-zero. For
		// example, flags 0 and 0 with 3 past requests still show it.
		if (null != userDetail
				&& userDetail.iconRequest + userDetail.wpRequest
						+ userDetail.requestCount != 0) {

			LinearLayout sectionLayout = (LinearLayout) inflater.inflate(
					R.layout.item_section_white, null);

			// bar
			TextView titleText = (TextView) sectionLayout
					.findViewById(R.id.item_layout);
			titleText.setText(getString(R.string.section_title_request));

			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					nextFragment(RequestBoardListFragment.newRequestInstance(
							userId, userDetail.image, userDetail.name));
				}
			};
			LinearLayout title = (LinearLayout) sectionLayout
					.findViewById(R.id.layout_title);
			title.setOnClickListener(listener);

			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.item_request, null);
			layout.setOnClickListener(listener);

			TextView header = (TextView) layout
					.findViewById(R.id.text_header);
			header.setText(userDetail.requestHeader);

			CCTranslateImageView translateImage = (CCTranslateImageView) layout
					.findViewById(R.id.image_translate);
			translateImage
					.setBuilder(new CCTranslateImageView.TranslateSource(userDetail.requestHeader));

			TextView count = (TextView) layout
					.findViewById(R.id.count_comment);
			count.setText(Integer.toString(userDetail.requestCount));
			// The count text is filled in but left INVISIBLE.
			count.setVisibility(View.INVISIBLE);
			((LinearLayout) sectionLayout.findViewById(R.id.user_detail_fragment))
					.addView(layout);
			sectionContainer.addView(sectionLayout);
		}
	}

	// 根据用户信息，显示图标，或者不显示
	private void updateAccountIcons() {
		// Every known icon is hidden first, so icons from an earlier draw do not linger. Then each
		// open account of a mapped type other than "cocoppa" is shown.
		for (Integer id : accountIconIds.values()) {
			rootView.findViewById(id).setVisibility(View.GONE);
		}
		if (userDetail.accounts != null
				&& userDetail.accounts.list != null) {
			for (Accounts.Account account : userDetail.accounts.list) {
				if (account.type.equals("google")) {
				}
				if (!account.type.equals("cocoppa") && account.isOpen == 1
						&& accountIconIds.containsKey(account.type)) {
					rootView.findViewById(accountIconIds.get(account.type))
							.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Does nothing for a viewer who is not logged in. A follow state held by MyApplication (any
	 * value above -1) overrides the value from the API, which keeps this page consistent with
	 * follows made on other screens.
	 */
	private void updateFollowButton() {
		if (UserPrefs.isLoggedIn()) {
			if (MyApplication.getFollowState(userDetail.id) > -1) {
				userDetail.isFollow = MyApplication.getFollowState(userDetail.id);
			}
			followLayout.setEnabled(true);
			// A blocked user gets the orange ban style, and tapping it unblocks through
			// toggleFollow. Otherwise the tab style reflects isFollow.
			if (userDetail.isBlock == 1) {
				followLayout
						.setBackgroundResource(R.drawable.boder_btn_orange);
				followText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_ban,
								0, 0, 0);
				followText.setTextColor(getResources().getColor(
						R.color.app_bg_tab_follow_follow));
				followText.setText(getString(R.string.follow_text_ban));
			} else {
				ViewHelpers.applyTabStyle(userDetail.isFollow == 1,
						followLayout, followText);
			}
		}
	}

	/**
	 * Adds a titled grid section, or returns without adding anything when items is empty or null.
	 * totalCount decides whether the title opens the full list.
	 */
	private void addMaterialGrid(final ArrayList<Item> items,
			final int totalCount, final String title, final int cellType) {
		if (items == null || items.size() == 0) {
			return;
		}

		LinearLayout section = (LinearLayout) inflater.inflate(
				R.layout.item_section_grid, null);
		TextView titleText = (TextView) section
				.findViewById(R.id.item_layout);
		titleText.setText(title);

		// Icons become a link above 16 in total, home screens and wallpapers above 4. For example,
		// 20 icons give an arrow and link; 12 icons hide the arrow.
		if ((cellType == 1 && totalCount > 16)
				|| ((cellType == 2 || cellType == 0) && totalCount > 4)) {
			View unitPane = section.findViewById(R.id.layout_title);
			unitPane.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					openSectionList(cellType);
				}
			});
		} else {
			section.findViewById(R.id.image_arrow)
					.setVisibility(View.GONE);
		}

		GridView pane = (GridView) section
				.findViewById(R.id.grid_materials);

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This is the icons' row count, size divided by 4 and rounded up. For example, 9 items give 3
		// rows.
		int num = items.size() % 4 == 0 ? items.size() / 4
				: items.size() / 4 + 1;

		// Four icon columns. Height equals cell width times rows plus 8 dp gaps above, between and
		// below the rows. For example, 9 items give 3 rows, so 3 cell widths plus 4 gaps of 8 dp.
		if (cellType == 1) {
			pane.setNumColumns(4);
			int colum = getResources().getDimensionPixelSize(
					R.dimen.main_ball_cell_width);
			params.height = colum
					* num
					+ (num + 1)
					* NumberUtil.dpToPx(8);
		} else if (cellType == 2 || cellType == 0) {
			// The row height is scaled from the first item's imgHeight. level is 640 unless the
			// height is 2000, which uses 2000. For example, a cell width of 300 px and imgHeight
			// 1136 give 300 * 1136 / 640 = 532 px.
			int height = items.get(0).imgHeight;

			int level = 640;
			switch (height) {
			case 960:
				level = 640;
				break;
			case 1136:
				level = 640;
				break;
			case 2000:
				level = 2000;
				break;

			}

			int colum = getResources().getDimensionPixelSize(
					R.dimen.main_band_cell_width);
			int mHeight = colum * height / level;
			pane.setNumColumns(2);
			// Two to a row, so 5 items give 3 rows.
			num = (items.size() + 1) / 2;
			// Height equals the row heights plus 16 dp padding plus 8 dp between rows. For
			// example, 3 rows give 3 row heights, 16 dp, and 16 dp of gaps.
			params.height = mHeight * num
					+ NumberUtil.dpToPx(16)
					+ (num - 1) * NumberUtil.dpToPx(8);
		}

		params.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.list_margin);
		params.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.list_margin);
		params.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.list_margin);
		pane.setLayoutParams(params);

		// Resource id 0 is passed because getView inflates its own cell layout. A recycled view
		// reuses the holder stored in its tag.
		ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(getActivity(), 0,
				items) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ItemHolder holder;
				if (view == null) {
					holder = new ItemHolder();
					if (cellType == 1) {
						view = (LinearLayout) getActivity().getLayoutInflater()
								.inflate(R.layout.cell_ball, null);
						holder.imageView = (ScaleImageView) view
								.findViewById(R.id.cell_image);
						view.setTag(holder);
					} else if (cellType == 2 || cellType == 0) {
						view = (LinearLayout) getActivity().getLayoutInflater()
								.inflate(R.layout.cell_band, null);
						holder.imageView = (ScaleImageView) view
								.findViewById(R.id.image_id_2);
						view.setTag(holder);
					}
				} else {
					holder = (ItemHolder) view.getTag();
				}

				final Item item = getItem(position);
				// A null item leaves an invisible cell instead of loading an image. For icon cells
				// the more overlay is hidden too.
				if (item == null) {
					holder.imageView.setVisibility(View.INVISIBLE);
					if (cellType == 1) {
						view.findViewById(R.id.layout_more).setVisibility(
								View.INVISIBLE);
					}
				} else {
					BitmapUtil.loadImage(
							getActivity(), R.drawable.image_placeholder_cell,
							item.image, holder.imageView);
					holder.imageView
							.setBackgroundResource(R.drawable.bg_cell_border);
					holder.imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cell taps follow the same cellType mapping as openSectionList: 0
							// home screen, 1 icon, 2 wallpaper.
							switch (cellType) {
							case 0:
								openHomescreenSection(item.id);
								break;
							case 1:
								openIconSection(item.id, item.kisekaeFlg);
								break;
							case 2:
								openWpSection(item.id, item.kisekaeFlg);
								break;
							default:
								break;
							}
						}
					});

					// Band cells get a fixed width and a wrapped height and are centered in their
					// column, so the image keeps its aspect ratio.
					if (cellType == 2 || cellType == 0) {
						holder.imageView
								.setLayoutParams(new RelativeLayout.LayoutParams(
										getResources()
												.getDimensionPixelSize(
														R.dimen.main_band_cell_width),
										LayoutParams.WRAP_CONTENT));
						((LinearLayout) view).setGravity(Gravity.CENTER);
					}
				}
				return view;
			}
		};
		pane.setAdapter(adapter);
		sectionContainer.addView(section);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Posted so the scroll runs after the ScrollView has been laid out, since scrolling before
		// layout would have no effect.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollBy(0, scrollTarget);
			}
		});
	}

	@Override
	public void onReloadBtnClick(String json) {
		loadData();
	}

	private int scrollTarget = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void updateHeaderButtons() {
		LinearLayout headerLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_buttons);
		View backActionbar = rootView
				.findViewById(R.id.back_actionbar);
		// Preview mode hides both the button bar and the back action bar. A normal page shows
		// both.
		headerLayout.setVisibility(isPreview ? View.GONE : View.VISIBLE);
		backActionbar.setVisibility(!isPreview ? View.VISIBLE : View.GONE);

		Button header_request_button = (Button) rootView
				.findViewById(R.id.header_request_button);
		// The request button is shown when either request flag is set, but it is never hidden
		// here. It launches the request screen without a preset material type, unlike
		// addRequestLink.
		if (userDetail.iconRequest + userDetail.wpRequest > 0) {
			header_request_button.setVisibility(View.VISIBLE);
			header_request_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
						startActivity(new RequestMaterialActivity.IntentBuilder(userDetail.id)
								.setCountry(userDetail.country)
								.setName(userDetail.name)
								.setImageUrl(userDetail.image)
								.setFollow(userDetail.isFollow == 1)
								.setIconRequest(userDetail.iconRequest == 1)
								.setWpRequest(userDetail.wpRequest == 1)
								.toIntent(getActivity()));
					}
				}
			});
		}
	}

	/**
	 * Maps account type strings from the API to their header icon view ids. updateAccountIcons
	 * hides and shows these.
	 */
	private final Map<String, Integer> accountIconIds = new HashMap<String, Integer>();

	{
		// Runs in the instance initializer during construction, so the map is filled before any
		// view code reads it.
		accountIconIds.put("twitter", R.id.icon_account_twitter);
		accountIconIds.put("facebook", R.id.icon_account_facebook);
		accountIconIds.put("tencent", R.id.icon_account_tencent);
		accountIconIds.put("google", R.id.icon_account_google);
		accountIconIds.put("play", R.id.icon_account_cocoppaplay);
		accountIconIds.put("amazon", R.id.icon_account_amazon);
	}

	private void updateFavorites() {
		// Needs both the loaded favorite catalogue and at least one user favorite. The name comes
		// from the catalogue entry with a matching id; if none matches, the name text is left
		// unchanged.
		if (null != favoriteList && userDetail.favorites.size() > 0) {
			ContentMyFavorite userFavorite = userDetail.favorites.get(0);
			favoriteLayout.setVisibility(View.VISIBLE);
			for (ContentMyFavorite f : favoriteList.list) {
				if (userFavorite.id == f.id) {
					favoriteNameText.setText(String.format(getResources()
							.getString(R.string.full_screen_favorite_content),
							f.name));
				}
			}
			favoriteContentText.setText(userFavorite.content);
		}
		// Both panes are shown when either the taste or the favorite layout is visible, and both
		// are hidden otherwise.
		if (tasteLayout.getVisibility() != View.VISIBLE
				&& favoriteLayout.getVisibility() != View.VISIBLE) {
			tasteSection.setVisibility(View.GONE);
			favoriteSection.setVisibility(View.GONE);
		} else {
			tasteSection.setVisibility(View.VISIBLE);
			favoriteSection.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(Object tag, String kind, long id,
			int isKisekaeSelected) {
		// Tag 5 marks the kisekae row and is checked before kind. Other rows dispatch on the kind
		// string given to addMaterialRow.
		if ((Integer) tag == 5) {
			openKisekaeSection(id);
		} else if (kind.equals("icon")) {
			openIconSection(id, isKisekaeSelected);
		} else if (kind.equals("wp")) {
			openWpSection(id, isKisekaeSelected);
		} else if (kind.equals("hs")) {
			openHomescreenSection(id);
		}
	}

	@Override
	public void onMoreClick(Object tag, String kind) {
		// The tag is the cellType from addMaterialRow, so the arrow opens the matching list.
		openSectionList((Integer) tag);
	}

}
