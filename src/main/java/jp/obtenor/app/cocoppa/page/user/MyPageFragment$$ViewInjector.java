/*
 * Looks up each view that MyPageFragment needs inside a source view by resource id, casts it to
 * the field's declared type and stores it on the fragment. It also attaches click listeners that
 * forward taps to fragment methods. inject runs once per created view: onCreateView passes the
 * fragment and its inflated root through ButterKnife.inject. reset clears the stored references
 * again. The order of lookups matters only on failure, because the first missing id stops
 * injection and leaves every later field unassigned.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

/**
 * Holds only static methods. ButterKnife finds this class by adding the "$$ViewInjector" suffix to
 * the target class name when inject(target, source) is called for a MyPageFragment.
 */
public class MyPageFragment$$ViewInjector {
	/**
	 * The finder decides how ids are resolved inside source, which here is the fragment's root
	 * view. findRequiredView throws when an id is absent and puts the quoted description in the
	 * message. Fields assigned before that point stay set; later ones stay null.
	 */
	public static void inject(final ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.user.MyPageFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.layout_login, "field 'mNoLoginLayout'");
		target.mNoLoginLayout = view;
		view = finder.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'login'");
		// Each cast must match the view class in the layout. A mismatch throws ClassCastException
		// at that line and stops the remaining bindings.
		target.mLoginButton = (android.widget.TextView) view;
		// The anonymous listener captures the final target and ignores the clicked view, so login
		// takes no argument.
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.login();
				}
			});
		// One lookup serves both the field and the click binding, so the stored view and the
		// clickable view are the same instance.
		view = finder.findRequiredView(source, R.id.user_image, "field 'mUserImageView' and method 'showUserImage'");
		target.mUserImageView = (android.widget.ImageView) view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.showUserImage();
				}
			});
		view = finder.findRequiredView(source, R.id.user_imageview_country, "field 'mUserCountryImageView'");
		target.mUserCountryImageView = (android.widget.ImageView) view;
		view = finder.findRequiredView(source, R.id.user_imageview_gender, "field 'mUserGenderImageView'");
		target.mUserGenderImageView = (android.widget.ImageView) view;
		view = finder.findRequiredView(source, R.id.user_name, "field 'mUserNameView'");
		target.mUserNameView = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.user_id, "field 'mUserIdView'");
		target.mUserIdView = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.web, "field 'mWeb'");
		target.mWeb = view;
		view = finder.findRequiredView(source, R.id.user_description, "field 'mDescriptionView'");
		target.mDescriptionView = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.large_image, "field 'mCoverImageView'");
		target.mCoverImageView = (jp.obtenor.app.customviews.ScaleImageView) view;
		view = finder.findRequiredView(source, R.id.large_image2, "field 'mCover2ImageView'");
		target.mCover2ImageView = (android.widget.ImageView) view;
		view = finder.findRequiredView(source, R.id.opacity, "field 'mCoverShadowView'");
		target.mCoverShadowView = (android.widget.ImageView) view;
		// Tapping anywhere on the profile box opens the user popup through showUserPopup.
		view = finder.findRequiredView(source, R.id.box, "field 'mUserDataLayout' and method 'showUserPopup'");
		target.mUserDataLayout = (android.widget.LinearLayout) view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.showUserPopup();
				}
			});
		view = finder.findRequiredView(source, R.id.text_follow, "field 'mTextFollowCount'");
		target.mTextFollowCount = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.text_follower, "field 'mTextFollowerCount'");
		target.mTextFollowerCount = (android.widget.TextView) view;
		view = finder.findRequiredView(source, R.id.layout_main, "field 'mMainLayout'");
		target.mMainLayout = (android.widget.LinearLayout) view;
		view = finder.findRequiredView(source, R.id.refresh_detail_scroll, "field 'mScrollView'");
		// Stored as the library wrapper type so the fragment can register itself as the refresh
		// listener and reach the inner ScrollView.
		target.mScrollView = (com.handmark.pulltorefresh.library.PullToRefreshScrollView) view;
		view = finder.findRequiredView(source, R.id.layout_cocoppa_play, "field 'mCCPlayLayout'");
		target.mCCPlayLayout = view;
		view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
		target.mAvatar = (jp.obtenor.app.customviews.ScaleImageView) view;
		view = finder.findRequiredView(source, R.id.banner_image, "field 'mPlayBannerImage'");
		target.mPlayBannerImage = (jp.obtenor.app.customviews.ScaleImageView) view;
		view = finder.findRequiredView(source, R.id.banner_title, "field 'mPlayBannerText'");
		target.mPlayBannerText = (android.widget.TextView) view;
		// avaterClicked receives the clicked view p0 and branches on its id. The same method is
		// bound to two more views further down, so the banner case is picked by
		// R.id.layout_banner.
		view = finder.findRequiredView(source, R.id.layout_banner, "field 'mPlayBanner' and method 'avaterClicked'");
		target.mPlayBanner = view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.avaterClicked(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.avatar_actual, "field 'mOfficialAvatarArea'");
		target.mOfficialAvatarArea = view;
		view = finder.findRequiredView(source, R.id.avatar_dummy, "field 'mDummyAvatarArea'");
		target.mDummyAvatarArea = view;
		view = finder.findRequiredView(source, R.id.material_like_button, "field 'mToLikeButton'");
		target.mToLikeButton = (jp.obtenor.app.customviews.ScaleImageView) view;
		view = finder.findRequiredView(source, R.id.material_download_button, "field 'mToDownloadButton'");
		target.mToDownloadButton = (jp.obtenor.app.customviews.ScaleImageView) view;
		view = finder.findRequiredView(source, R.id.material_works_button, "field 'mToWorksButton'");
		target.mToWorksButton = (jp.obtenor.app.customviews.ScaleImageView) view;
		view = finder.findRequiredView(source, R.id.layout_request, "field 'mRequestLayout'");
		target.mRequestLayout = view;
		view = finder.findRequiredView(source, R.id.request_leave, "field 'mRequestBoardHeader'");
		target.mRequestBoardHeader = view;
		view = finder.findRequiredView(source, R.id.request_leave_divider, "field 'mRequestBoardHeaderDivider'");
		target.mRequestBoardHeaderDivider = view;
		view = finder.findRequiredView(source, R.id.title_edito, "field 'mPostEdit'");
		target.mPostEdit = (android.widget.EditText) view;
		view = finder.findRequiredView(source, R.id.title_myboard, "field 'mMyboardTab'");
		// Both board tabs are CCMypageTab views, and the fragment's onTabSelected compares the
		// clicked view against these two fields.
		target.mMyboardTab = (jp.obtenor.app.cocoppa.widget.CCMypageTab) view;
		view = finder.findRequiredView(source, R.id.layout_myboard_tab, "field 'mMyboardLayout'");
		target.mMyboardLayout = view;
		view = finder.findRequiredView(source, R.id.myboard, "field 'mMyboard'");
		target.mMyboard = (android.widget.LinearLayout) view;
		view = finder.findRequiredView(source, R.id.btn_myboard_all, "field 'mMyboardReadmoreButton'");
		target.mMyboardReadmoreButton = (android.widget.Button) view;
		view = finder.findRequiredView(source, R.id.btn_myboard_all_ldivider, "field 'mMyboardReadmoreButtonDivider'");
		target.mMyboardReadmoreButtonDivider = view;
		view = finder.findRequiredView(source, R.id.title_request_board, "field 'mRequestBoardTab'");
		target.mRequestBoardTab = (jp.obtenor.app.cocoppa.widget.CCMypageTab) view;
		view = finder.findRequiredView(source, R.id.layout_request_board_tab, "field 'mRequestBoardLayout'");
		target.mRequestBoardLayout = view;
		view = finder.findRequiredView(source, R.id.request_board, "field 'mRequestBoard'");
		target.mRequestBoard = (android.widget.LinearLayout) view;
		view = finder.findRequiredView(source, R.id.btn_request_board, "field 'mRequestBoardReadmoreButton'");
		target.mRequestBoardReadmoreButton = (android.widget.Button) view;
		view = finder.findRequiredView(source, R.id.btn_request_board_divider, "field 'mRequestBoardReadmoreButtonDivider'");
		target.mRequestBoardReadmoreButtonDivider = view;
		view = finder.findRequiredView(source, R.id.myboard_empty, "field 'mMyboardEmpty'");
		target.mMyboardEmpty = view;
		view = finder.findRequiredView(source, R.id.request_board_empty, "field 'mRequestBoardEmpty'");
		target.mRequestBoardEmpty = view;
		view = finder.findRequiredView(source, R.id.layout_material, "field 'mHssArea'");
		target.mHssArea = view;
		view = finder.findRequiredView(source, R.id.hs, "field 'mHss'");
		// The three material strips share one widget class and differ only in the builder that
		// bindUserData gives them.
		target.mHss = (jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView) view;
		view = finder.findRequiredView(source, R.id.icon, "field 'mIcons'");
		target.mIcons = (jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView) view;
		view = finder.findRequiredView(source, R.id.wp, "field 'mWps'");
		target.mWps = (jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView) view;
		// The four news buttons are kept as fields because their right-side badge drawables are
		// updated after every bind.
		view = finder.findRequiredView(source, R.id.button_like, "field 'mLikeButton' and method 'goLike'");
		target.mLikeButton = (android.widget.Button) view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.goLike();
				}
			});
		view = finder.findRequiredView(source, R.id.button_comment, "field 'mCommentButton' and method 'goComment'");
		target.mCommentButton = (android.widget.Button) view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.goComment();
				}
			});
		view = finder.findRequiredView(source, R.id.button_follow, "field 'mFollowButton' and method 'goFollows'");
		target.mFollowButton = (android.widget.Button) view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.goFollows();
				}
			});
		view = finder.findRequiredView(source, R.id.button_exam, "field 'mExamButton' and method 'goExam'");
		target.mExamButton = (android.widget.Button) view;
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.goExam();
				}
			});
		// Views bound only for a click method get no field, so reset below does not touch them and
		// their listeners stay attached.
		view = finder.findRequiredView(source, R.id.btn_edit, "method 'editProfile'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.editProfile();
				}
			});
		// The follow and follower labels both call goFollowFollower with the tapped view, which
		// chooses the list to open by that view's id.
		view = finder.findRequiredView(source, R.id.txt_follows, "method 'goFollowFollower'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.goFollowFollower(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.txt_follower, "method 'goFollowFollower'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.goFollowFollower(p0);
				}
			});
		// The view with this numeric id is a third trigger for avaterClicked, again with the
		// clicked view passed through. Like every other lookup, it throws if the id is absent.
		view = finder.findRequiredView(source, 2131625605, "method 'avaterClicked'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.avaterClicked(p0);
				}
			});
		// This button reaches the same avaterClicked method, where its own id case records an
		// analytics label before following the URL.
		view = finder.findRequiredView(source, R.id.button_go_squareup, "method 'avaterClicked'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.avaterClicked(p0);
				}
			});
		// The post button hands the typed board text to the post screen through the fragment's
		// post method.
		view = finder.findRequiredView(source, R.id.title_button_post, "method 'post'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.post();
				}
			});
		view = finder.findRequiredView(source, R.id.btn_request_board_help, "method 'requestBoardHelp'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.requestBoardHelp();
				}
			});
		// The registration link and the login link both start their screen with the same request
		// code.
		view = finder.findRequiredView(source, R.id.btn_entry, "method 'entry'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.entry();
				}
			});
	}

	/**
	 * Sets each field that inject assigns back to null, in the same order. Listeners stay on the
	 * views, and views bound only for methods are not referenced here.
	 */
	public static void reset(jp.obtenor.app.cocoppa.page.user.MyPageFragment target) {
		target.mNoLoginLayout = null;
		target.mLoginButton = null;
		target.mUserImageView = null;
		target.mUserCountryImageView = null;
		target.mUserGenderImageView = null;
		target.mUserNameView = null;
		target.mUserIdView = null;
		target.mWeb = null;
		target.mDescriptionView = null;
		target.mCoverImageView = null;
		target.mCover2ImageView = null;
		target.mCoverShadowView = null;
		target.mUserDataLayout = null;
		target.mTextFollowCount = null;
		target.mTextFollowerCount = null;
		target.mMainLayout = null;
		target.mScrollView = null;
		target.mCCPlayLayout = null;
		target.mAvatar = null;
		target.mPlayBannerImage = null;
		target.mPlayBannerText = null;
		target.mPlayBanner = null;
		target.mOfficialAvatarArea = null;
		target.mDummyAvatarArea = null;
		target.mToLikeButton = null;
		target.mToDownloadButton = null;
		target.mToWorksButton = null;
		target.mRequestLayout = null;
		target.mRequestBoardHeader = null;
		target.mRequestBoardHeaderDivider = null;
		target.mPostEdit = null;
		target.mMyboardTab = null;
		target.mMyboardLayout = null;
		target.mMyboard = null;
		target.mMyboardReadmoreButton = null;
		target.mMyboardReadmoreButtonDivider = null;
		target.mRequestBoardTab = null;
		target.mRequestBoardLayout = null;
		target.mRequestBoard = null;
		target.mRequestBoardReadmoreButton = null;
		target.mRequestBoardReadmoreButtonDivider = null;
		target.mMyboardEmpty = null;
		target.mRequestBoardEmpty = null;
		target.mHssArea = null;
		target.mHss = null;
		target.mIcons = null;
		target.mWps = null;
		target.mLikeButton = null;
		target.mCommentButton = null;
		target.mFollowButton = null;
		target.mExamButton = null;
	}
}
